/*
 * Renders elemental analysis results as one HTML text label per result molecule in a single-cell
 * grid. Each label lists the molecule's properties by type name, with digits after a letter or ']'
 * set as subscripts and digits after '[' set as superscripts. A "massspectrum" property is taken
 * out of that list and appended at the end as its raw text plus a bar chart. createMsChart parses
 * the peaks, createGraph draws them into a 380x250 image with a 0-100% y axis, and the image is
 * written to a temporary PNG and linked by file URI.
 */
package com.beldetia.calculations.gui.display;

import beldetia.marvin.calculations.ElementalAnalyserPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.MProp;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;

import com.beldetia.calculations.gui.CalculatorPluginDisplay;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Display for the elemental analyser plugin results.
 */
public class ElementalAnalyserPluginDisplay extends CalculatorPluginDisplay<ElementalAnalyserPlugin> {

  @Override
  public Component getResultComponent() throws PluginException {
    // When there are no results, no component is returned.
    if (resultMolList == null || resultMolList.isEmpty()) {
      return null;
    }

    Molecule[] resultMols = new Molecule[resultMolList.size()];
    resultMolList.toArray(resultMols);
    // Type 3 labels are set by the grid builder, then replaced cell by cell with the HTML built
    // below.
    ViewPanel viewPanel = createViewPanel(resultMols, 1, 1, 380, 3);
    for (int i = 0; i < resultMols.length; i++) {
      viewPanel.setT(i, createHtmlFromProperties(resultMols[i].properties()));
    }
    return viewPanel;
  }

  private String createHtmlFromProperties(MPropertyContainer propContainer) {
    //get and remove massspectrum from props, it is rendered as a chart at the end
    MProp massSpectrum = propContainer.get("massspectrum");
    // Taking the spectrum out keeps the key loop from printing it as plain text; it is appended
    // separately after all other properties.
    propContainer.remove(massSpectrum);

    StringBuilder sb = new StringBuilder("<html><body><b><font face='monospaced' size='4'>");
    for (String key : propContainer.getKeys()) {
      sb.append(getPlugin().getTypeString(key));
      sb.append(": ");
      String result = propContainer.get(key).getPropValue().toString();
      char[] chars = result.toCharArray();
      // The first character is copied as is, so chars[i - 1] always exists inside the loop.
      if (chars.length > 0) {
        sb.append(chars[0]);
      }
      //loop over char array and place text in sub/superscript tags
      boolean subscript = false;
      boolean superscript = false;
      for (int i = 1; i < chars.length; i++) {
        // Tags open only at the first digit of a run and close at its last digit. E.g. "C12" gives
        // C<sub>12</sub> and "[13]C" gives [<sup>13</sup>]C. At the '3' of "[13]C" the previous
        // character is a digit, so no second tag opens, and the following ']' closes the sup.
        if (Character.isDigit(chars[i])) {//add sub/superscript start tag
          if (Character.isLetter(chars[i - 1]) || chars[i - 1] == ']') {
            sb.append("<sub>");
            subscript = true;
          }
          if (chars[i - 1] == '[') {
            sb.append("<sup>");
            superscript = true;
          }
          sb.append(chars[i]);
          if (i == chars.length - 1
              || !Character.isDigit(chars[i + 1])) { //no more digits follow, add end tag
            if (subscript) {
              sb.append("</sub>");
              subscript = false;
            }
            if (superscript) {
              sb.append("</sup>");
              superscript = false;
            }
          }
        } else {  //append chars[i] only
          sb.append(chars[i]);
        }
      }
      if (subscript) {
        sb.append("</sub>");
      }
      sb.append("<br>");
    }
    if (massSpectrum != null) {
      try {
        sb.append(getPlugin().getTypeString("massspectrum"));
        sb.append(": <br>");
        sb.append(createMsChart(massSpectrum.getPropValue().toString()));
      } catch (IOException e) {
        sb.append("Mass spectrum generation failed!");
      }
      sb.append("<br>");
    }
    sb.append("</b></font></body></html>");
    return sb.toString();
  }
  
  /**
   * 
   * @param propString it should look like this:
   *                      :27.0: 0.945 28.0: 0.019 32.0: 0.020 70.0: 0.013 87.0: 0.356 ...
   * @return the propString and an embedded image if creating the image is successful
   */
  private String createMsChart(String propString) throws IOException{
    // Colons are removed, the text is split on whitespace, and consecutive tokens are paired as
    // (mass, intensity). E.g. "27.0: 0.945 28.0: 0.019" gives {27.0, 0.945} and {28.0, 0.019}. An
    // odd trailing token is dropped by s.length / 2.
    String[] s = propString.replaceAll(":", "").split("\\s+");
    List<double[]> r = new ArrayList<>();
    for (int i = 0; i < s.length / 2; i++) {
      r.add(new double[]{Double.parseDouble(s[2 * i]), 
        Double.parseDouble(s[2 * i + 1])});
    }
    BufferedImage bi = createGraph(r);
    // An IOException from creating or writing the file goes up to createHtmlFromProperties, which
    // prints a failure text in place of the chart.
    File f = File.createTempFile("msImage", "png");
    ImageIO.write(bi, "png", f);
    return propString + "<br><img src=\"" + f.toURI() + "\">";
  }
  
  private BufferedImage createGraph(List<double[]> r) {
    int width = 380;
    int height = 250;
    int margin = 25;

    BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = bi.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                       RenderingHints.VALUE_ANTIALIAS_ON);
    g.setRenderingHint(RenderingHints.KEY_RENDERING,
                       RenderingHints.VALUE_RENDER_QUALITY);
    
    g.setColor(Color.BLACK);
    drawXAxis(width, height, margin, g);
    drawYAxis(height, margin, g);
    
    // The plot is 200 px high. Masses are scaled by their span, with a floor of 20 so that close
    // masses still spread out. E.g. masses 27 to 87 give a span of 60, so mass 57 gives x = 0.5
    // and a line at 50 + (int)(0.5 * 280) = 190. Intensity is taken as a fraction: 0.945 puts the
    // line top at 250 - 25 - 189 = 36.
    int graphHeigth = height - 2 * margin;
    double massXmin = getMinMass(r);
    double massXmax = getMaxMass(r);
    double massSpan = massXmax - massXmin;
    massSpan = massSpan < 20. ? 20. : massSpan;
    int graphXmin = margin * 2; //0%
    int graphXmax = width - 4 * margin; //100%
    
    g.setColor(Color.RED);
    for (double[] b : r) {
      double mass = b[0];
      double x = (mass - massXmin) / massSpan;
      int shift = graphXmin + (int) (x * graphXmax);
      int plotHeigth = height - margin - (int) (graphHeigth * b[1]);
      g.drawLine(shift, plotHeigth, shift, height - margin);
      //print text vertically at the appropriate place
      g.setColor(Color.BLACK);
      Font f = g.getFont();
      g.setFont(new Font(f.getName(), Font.PLAIN, 10));
      AffineTransform fontAT = new AffineTransform();
      Font theFont = g.getFont();//rotate font
      //set the angle -90 degree
      fontAT.rotate(Math.toRadians(-90.0));
      Font theDerivedFont = theFont.deriveFont(fontAT);
      g.setFont(theDerivedFont);
      g.drawString(Integer.toString((int)b[0]), shift + 5, height - margin/10);
      g.setFont(theFont);//reset the font
      g.setColor(Color.RED);
    }
    g.dispose();
    return bi;
  }
  
  private void drawXAxis(int width, int height, int margin, Graphics2D g) {
    g.drawLine(margin, height - margin, width - margin, height - margin);
  }
  
  private void drawYAxis(int height, int margin, Graphics2D g) {
    int graphHeigth = height - 2 * margin;
    //y axis, 0-100%
    g.drawLine(margin, margin, margin, height - margin);
    Font f = g.getFont();
    g.setFont(new Font(f.getName(), Font.PLAIN, 8));
    FontMetrics fm = g.getFontMetrics();
    //draw strings and ticks at 0,10,...,100 %
    double step = 0.1;
    // Eleven ticks, 0 to 100 in steps of 10; tick i sits at y = 225 - i * 20. Each label is
    // shifted down by a third of the font height so it lines up with its tick, and each tick
    // reaches 3 px (margin/8) on both sides of the axis.
    for (int i = 0; i < 11; i++) {
      int tickHeight = height - margin - (int) (i * step * graphHeigth);
      g.drawString(Integer.toString(i*10), 0, tickHeight + fm.getHeight() / 3);
      g.drawLine(margin - margin/8, tickHeight, margin + margin/8, tickHeight);
    }
  }
  
  private double getMinMass(List<double[]> r){
    // Starts at 1e100 so any real mass replaces it. getMaxMass starts at 0, so it assumes masses
    // are not negative.
    double min = 1e100;
    for (double[] b : r) {
      if(b[0] < min){
        min = b[0];
      }
    }
    return min;
  }
  
  private double getMaxMass(List<double[]> r){
    double max = 0;
    for (double[] b : r) {
      if(b[0] > max){
        max = b[0];
      }
    }
    return max;    
  }

}

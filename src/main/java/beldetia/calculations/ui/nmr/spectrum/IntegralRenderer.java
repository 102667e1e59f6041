/*
 * Draws an integral curve as separate polylines. A new one starts after a zero value or a rise in
 * value, and each gets a horizontal tail of EMPTY_WIDTH pixels at both ends.
 */
package beldetia.calculations.ui.nmr.spectrum;

import com.beldetia.chart.dataset.DataSet;
import com.beldetia.chart.dataset.DataSetEntry;
import com.beldetia.chart.model.Transformer;
import com.beldetia.chart.renderer.LineRenderer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.util.Iterator;

public class IntegralRenderer extends LineRenderer {
  private final static int EMPTY_WIDTH = 10;
  
  /** {@inheritDoc} */
  @Override
  public void render(Graphics graphics, DataSet<?> source, Transformer transformer) {
    // Draws on a copy of the graphics, which is disposed at the end, so the caller's settings stay
    // unchanged.
    Graphics2D graphics2 = (Graphics2D) graphics.create();
    GeneralPath lines = null;
    double lastValue = 0.0;
    for (Iterator<?> iterator = source.iterator(); iterator.hasNext();) {
      DataSetEntry<?> entry = (DataSetEntry<?>) iterator.next();
      // A zero ends the current line, and so does a value above the previous nonzero one; that
      // entry itself is not drawn. While no line is open, such entries are skipped without
      // updating lastValue.
      if (entry.getValue() == 0 || ((lastValue != 0) && (lastValue < entry.getValue()))) {
        if (lines != null) {
          lines.lineTo(lines.getCurrentPoint().getX() - EMPTY_WIDTH, lines.getCurrentPoint().getY());
          graphics2.draw(lines);
          lines = null;
        }
        else {
          continue;
        }
      } else if (lines == null) {
        lines = new GeneralPath();
        // The line starts EMPTY_WIDTH pixels to the right of the first point. Closing it adds the
        // same width to the left of the last point.
        lines.moveTo(transformer.getHorizontalPixel(entry.getLocation()) + EMPTY_WIDTH,
            transformer.getVerticalPixel(entry.getValue()));
        lines.lineTo(transformer.getHorizontalPixel(entry.getLocation()),
            transformer.getVerticalPixel(entry.getValue()));
      } else {
        lines.lineTo(transformer.getHorizontalPixel(entry.getLocation()),
            transformer.getVerticalPixel(entry.getValue()));

      }
      lastValue = entry.getValue();
    }
    if (lines != null) {
      lines.lineTo(lines.getCurrentPoint().getX() - EMPTY_WIDTH, lines.getCurrentPoint().getY());
      graphics2.draw(lines);
    }
    graphics2.dispose();
  }

}

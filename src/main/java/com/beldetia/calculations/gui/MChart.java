/*
 * A Swing component that draws a line chart of sample series, with a highlight of the sample under
 * the mouse and an optional legend beside the plot. The setters only store references, so the
 * arrays should be set before the component paints. `paintComponent` derives the plot box from
 * `plotArea` and the value bounds from `getRange`, then draws the title, the grid, the sample
 * labels, the curves, the highlight and the legend, in that order. `sampleLabels` sets the x
 * positions of all curves. The mouse listener and painting share the `highlighted` index.
 */
package com.beldetia.calculations.gui;

import beldetia.marvin.MolPrinter;
import beldetia.struc.Molecule;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.JComponent;

/**
 * A line chart of sample series: one curve per series over the sample labels (e.g. pH values),
 * with a legend of labels, molecule images and texts. A range bound that is infinite (a minimum
 * of +infinity, a maximum of -infinity) is taken from the values. With sample highlight on, the
 * sample under the mouse is marked and its values are written.
 */
public class MChart extends JComponent {

    /**
     * Series without a colour in `seriesColors` (missing array, short array or null slot) take
     * these colours by index modulo 8, so series 9 reuses blue.
     */
    private static final Color[] DEFAULT_COLORS = {Color.blue, Color.red, new Color(0, 150, 0), Color.magenta,
            Color.orange.darker(), Color.cyan.darker(), Color.gray, Color.pink.darker()};
    /**
     * Height in pixels of each legend molecule image; its box is this plus 40 wide.
     */
    private static final int LEGEND_IMAGE = 70;

    private String title;
    private String[] sampleLabels = new String[0];
    private double[][] sampleValues = new double[0][];
    /**
     * These infinite defaults mean the bound is taken from the data in `getRange`.
     */
    private double rangeMin = Double.POSITIVE_INFINITY;
    private double rangeMax = Double.NEGATIVE_INFINITY;
    private Color[] seriesColors;
    private String[] legendLabels;
    private Molecule[] legendImages;
    private String[] legendTexts;
    private boolean sampleHighlightOn = true;
    private int rangeDecimalCount = 1;
    /**
     * Index of the highlighted sample, or -1 for none; the mouse listener writes it and
     * `paintComponent` reads it.
     */
    private int highlighted = -1;

    public MChart() {
        setBackground(Color.white);
        setOpaque(true);
        setPreferredSize(new Dimension(620, 320));
        MouseAdapter m = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                // Repaints only when the sample under the mouse changes, not on every move.
                int s = sampleHighlightOn ? sampleAt(e.getX()) : -1;
                if (s != highlighted) {
                    highlighted = s;
                    repaint();
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                highlighted = -1;
                repaint();
            }
        };
        addMouseListener(m);
        addMouseMotionListener(m);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSampleLabels(String[] labels) {
        sampleLabels = labels;
    }

    /**
     * Sets the series: values[series][sample].
     */
    public void setSampleValues(double[][] values) {
        sampleValues = values;
    }

    public void setRange(double min, double max) {
        rangeMin = min;
        rangeMax = max;
    }

    public void setSeriesColors(Color[] colors) {
        seriesColors = colors;
    }

    public void setLegendLabels(String[] labels) {
        legendLabels = labels;
    }

    public void setLegendImages(Molecule[] mols) {
        legendImages = mols;
    }

    public void setLegendTexts(String[] texts) {
        legendTexts = texts;
    }

    public void setSampleHighlightOn(boolean on) {
        sampleHighlightOn = on;
    }

    public void setRangeDecimalCount(int count) {
        rangeDecimalCount = count;
    }

    /**
     * Returns the lower and upper bound of the value axis.
     */
    double[] getRange() {
        double lo = rangeMin, hi = rangeMax;
        // Either infinity counts as automatic, so `setRange(0, Double.POSITIVE_INFINITY)` also
        // makes the upper bound automatic. Example: values {2, 5, NaN} with `rangeMax` 10 give lo
        // 2, hi 10.
        boolean autoLo = Double.isInfinite(lo), autoHi = Double.isInfinite(hi);
        if (autoLo || autoHi) {
            double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
            for (double[] series : sampleValues) {
                for (double v : series) {
                    if (!Double.isNaN(v) && !Double.isInfinite(v)) {
                        min = Math.min(min, v);
                        max = Math.max(max, v);
                    }
                }
            }
            // No finite value was found (no series or all NaN), so the automatic range falls back
            // to 0 to 1.
            if (min > max) {
                min = 0;
                max = 1;
            }
            if (autoLo) {
                lo = min;
            }
            if (autoHi) {
                hi = max;
            }
        }
        // A flat or inverted range would make `valueY` divide by zero or flip; e.g. all values 3.0
        // give 3 to 4.
        if (hi - lo < 1e-9) {
            hi = lo + 1;
        }
        return new double[] {lo, hi};
    }

    private Color color(int series) {
        if (seriesColors != null && series < seriesColors.length && seriesColors[series] != null) {
            return seriesColors[series];
        }
        return DEFAULT_COLORS[series % DEFAULT_COLORS.length];
    }

    private int seriesCount() {
        return sampleValues == null ? 0 : sampleValues.length;
    }

    private Rectangle plotArea() {
        // Only legend labels or images reserve the 150-pixel legend column; legend texts alone do
        // not.
        int legendWidth = seriesCount() > 0 && (legendLabels != null || legendImages != null) ? 150 : 0;
        // Margins are 60 left, 30 top, 20 right plus the legend, 40 bottom; width and height never
        // drop below 10.
        return new Rectangle(60, 30, Math.max(10, getWidth() - 80 - legendWidth), Math.max(10, getHeight() - 70));
    }

    private int sampleX(Rectangle plot, int i) {
        // Samples are spread over labels minus one gaps, so the first sits on the left edge and
        // the last on the right. Example: 5 labels on a 400-pixel plot give offsets 0, 100, 200,
        // 300, 400. With one label n is 1, keeping the division safe.
        int n = Math.max(1, sampleLabels.length - 1);
        return plot.x + (int) Math.round((double) i * plot.width / n);
    }

    private int sampleAt(int x) {
        Rectangle plot = plotArea();
        // A 5-pixel margin outside the plot still picks the edge samples.
        if (sampleLabels.length == 0 || x < plot.x - 5 || x > plot.x + plot.width + 5) {
            return -1;
        }
        int n = Math.max(1, sampleLabels.length - 1);
        // Inverts `sampleX` by rounding to the nearest sample, clamped to the label range.
        // Example: 140 pixels in, n 4, width 400 gives 1.4, so sample 1.
        return Math.max(0, Math.min(sampleLabels.length - 1, (int) Math.round((double) (x - plot.x) * n / plot.width)));
    }

    @Override
    protected void paintComponent(Graphics g0) {
        // Draws on a copy so the stroke and antialiasing hints set here do not leak to the
        // caller's graphics; it is disposed at the end.
        Graphics2D g = (Graphics2D) g0.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        FontMetrics fm = g.getFontMetrics();
        Rectangle plot = plotArea();
        double[] range = getRange();
        g.setColor(Color.black);
        if (title != null) {
            g.drawString(title, plot.x + (plot.width - fm.stringWidth(title)) / 2, 18);
        }
        g.drawRect(plot.x, plot.y, plot.width, plot.height);

        // value axis: 5 steps
        StringBuilder pattern = new StringBuilder("0");
        if (rangeDecimalCount > 0) {
            // With `rangeDecimalCount` 2 the pattern is "0.00"; 0 or less gives whole numbers. The
            // same format writes the highlighted values.
            pattern.append('.').append("0".repeat(rangeDecimalCount));
        }
        DecimalFormat f = new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        for (int k = 0; k <= 5; k++) {
            // Six grid lines at k = 0..5 split the range into five equal steps.
            double v = range[0] + (range[1] - range[0]) * k / 5;
            int y = valueY(plot, range, v);
            g.setColor(new Color(230, 230, 230));
            g.drawLine(plot.x + 1, y, plot.x + plot.width - 1, y);
            g.setColor(Color.black);
            String s = f.format(v);
            g.drawString(s, plot.x - 6 - fm.stringWidth(s), y + fm.getAscent() / 2);
        }

        // sample axis: labels that do not overlap
        int step = 1;
        if (sampleLabels.length > 1) {
            int widest = 0;
            for (String l : sampleLabels) {
                widest = Math.max(widest, fm.stringWidth(l) + 8);
            }
            double perSample = (double) plot.width / (sampleLabels.length - 1);
            // Skips labels so they do not overlap. Example: a widest label of 48 pixels with 20
            // pixels per sample gives ceil(2.4) = 3, so every third label is drawn.
            step = Math.max(1, (int) Math.ceil(widest / perSample));
        }
        for (int i = 0; i < sampleLabels.length; i += step) {
            int x = sampleX(plot, i);
            g.drawLine(x, plot.y + plot.height, x, plot.y + plot.height + 4);
            g.drawString(sampleLabels[i], x - fm.stringWidth(sampleLabels[i]) / 2, plot.y + plot.height + 6 + fm.getAscent());
        }

        // curves
        g.setStroke(new BasicStroke(2f));
        for (int s = 0; s < seriesCount(); s++) {
            double[] series = sampleValues[s];
            g.setColor(color(s));
            // Values past the last label have no x position and are not drawn; a shorter series
            // just stops early.
            int n = Math.min(series.length, sampleLabels.length);
            for (int i = 1; i < n; i++) {
                g.drawLine(sampleX(plot, i - 1), valueY(plot, range, series[i - 1]),
                        sampleX(plot, i), valueY(plot, range, series[i]));
            }
            // A single sample has no line segment, so it is drawn as a dot.
            if (n == 1) {
                g.fillOval(sampleX(plot, 0) - 3, valueY(plot, range, series[0]) - 3, 6, 6);
            }
        }
        g.setStroke(new BasicStroke(1f));

        // The bound check guards against labels replaced with a shorter array after the mouse set
        // the index.
        if (highlighted >= 0 && highlighted < sampleLabels.length) {
            int x = sampleX(plot, highlighted);
            g.setColor(Color.gray);
            g.drawLine(x, plot.y, x, plot.y + plot.height);
            int y = plot.y + fm.getHeight();
            g.setColor(Color.black);
            g.drawString(sampleLabels[highlighted], x + 4, y);
            for (int s = 0; s < seriesCount(); s++) {
                // Series too short to have a value at this sample get no line in the readout.
                if (highlighted < sampleValues[s].length) {
                    y += fm.getHeight();
                    g.setColor(color(s));
                    g.drawString(f.format(sampleValues[s][highlighted]), x + 4, y);
                }
            }
        }

        paintLegend(g, plot);
        g.dispose();
    }

    private int valueY(Rectangle plot, double[] range, double v) {
        double c = Math.max(range[0], Math.min(range[1], v));
        // Values outside the range are clamped to the plot edges. Example: range 0 to 10, height
        // 200 and v 2.5 sit 50 pixels above the bottom.
        return plot.y + plot.height - (int) Math.round((c - range[0]) / (range[1] - range[0]) * plot.height);
    }

    private void paintLegend(Graphics2D g, Rectangle plot) {
        if (legendLabels == null && legendImages == null) {
            return;
        }
        FontMetrics fm = g.getFontMetrics();
        // The legend starts 12 pixels right of the plot, inside the column `plotArea` reserved.
        int x = plot.x + plot.width + 12;
        int y = plot.y;
        for (int s = 0; s < seriesCount(); s++) {
            g.setColor(color(s));
            g.fillRect(x, y + 4, 14, 6);
            g.setColor(Color.black);
            int tx = x + 20;
            if (legendImages != null && s < legendImages.length && legendImages[s] != null) {
                MolPrinter printer = new MolPrinter();
                printer.setMol(legendImages[s]);
                printer.setBackgroundColor(getBackground());
                // Each image is scaled to the largest size that fits a 110 by 70 box, then the
                // column moves down by the image height.
                Rectangle r = new Rectangle(tx, y, LEGEND_IMAGE + 40, LEGEND_IMAGE);
                printer.setScale(printer.maxScale(r));
                printer.paint(g, r);
                y += LEGEND_IMAGE;
            }
            if (legendLabels != null && s < legendLabels.length && legendLabels[s] != null) {
                g.drawString(legendLabels[s], tx, y + fm.getAscent());
                y += fm.getHeight();
            }
            if (legendTexts != null && s < legendTexts.length && legendTexts[s] != null) {
                // Legend texts may hold several lines, each drawn on its own row.
                for (String line : legendTexts[s].split("\n")) {
                    g.drawString(line, tx, y + fm.getAscent());
                    y += fm.getHeight();
                }
            }
            // An 8-pixel gap separates one series' legend from the next.
            y += 8;
        }
    }
}

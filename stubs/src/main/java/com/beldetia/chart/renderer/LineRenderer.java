/* Stand-in for the framework's LineRenderer: draws a LINE data set as a polyline and a LINEPEAKS one as vertical lines from zero. */
package com.beldetia.chart.renderer;

import com.beldetia.chart.dataset.DataSet;
import com.beldetia.chart.dataset.DataSetEntry;
import com.beldetia.chart.model.Transformer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;

public class LineRenderer implements DataSetRenderer {

    @Override
    public void render(Graphics graphics, DataSet<?> source, Transformer transformer) {
        Graphics2D g = (Graphics2D) graphics.create();
        if (source.getValueType() == DataSet.ValueType.LINEPEAKS) {
            for (DataSetEntry<?> e : source) {
                double x = transformer.getHorizontalPixel(e.getLocation());
                g.draw(new Line2D.Double(x, transformer.getVerticalPixel(0), x, transformer.getVerticalPixel(e.getValue())));
            }
        } else {
            Path2D.Double path = new Path2D.Double();
            boolean first = true;
            for (DataSetEntry<?> e : source) {
                double x = transformer.getHorizontalPixel(e.getLocation());
                double y = transformer.getVerticalPixel(e.getValue());
                if (first) {
                    path.moveTo(x, y);
                    first = false;
                } else {
                    path.lineTo(x, y);
                }
            }
            g.draw(path);
        }
        g.dispose();
    }
}

/* Stand-in for the framework's DataSetRenderer: draws a data set through a transformer. */
package com.beldetia.chart.renderer;

import com.beldetia.chart.dataset.DataSet;
import com.beldetia.chart.model.Transformer;

import java.awt.Graphics;

public interface DataSetRenderer {

    void render(Graphics graphics, DataSet<?> source, Transformer transformer);
}

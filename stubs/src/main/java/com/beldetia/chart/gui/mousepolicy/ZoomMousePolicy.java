/* Stand-in for the framework's ZoomMousePolicy: the wheel zooms the chart component horizontally and dragging pans it. */
package com.beldetia.chart.gui.mousepolicy;

import com.beldetia.chart.dataset.Interval;
import com.beldetia.chart.gui.ZoomableChartComponent;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

public class ZoomMousePolicy extends MouseAdapter {

    private final ZoomableChartComponent component;
    private Integer last;

    public ZoomMousePolicy(ZoomableChartComponent component) {
        this.component = component;
    }

    @Override
    public void mousePressed(MouseEvent event) {
        last = event.getX();
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        last = null;
    }

    @Override
    public void mouseDragged(MouseEvent event) {
        if (last == null || !component.getOptions().isValid()) {
            return;
        }
        double shift = component.getTransformer().getDomainElement(last) - component.getTransformer().getDomainElement(event.getX());
        Interval<Double> d = component.getVisibleDomain();
        component.setVisibleArea(new Interval<>(d.getMin() + shift, d.getMax() + shift), component.getVisibleRange());
        last = event.getX();
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent event) {
        if (event.getWheelRotation() > 0) {
            component.zoomOut(ZoomableChartComponent.ZoomType.HORIZONTAL);
        } else {
            component.zoomIn(ZoomableChartComponent.ZoomType.HORIZONTAL);
        }
    }
}

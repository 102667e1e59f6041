/*
 * Turns mouse input on a zoomable chart into horizontal panning and wheel zooming. A press records
 * the pointer, each drag pans the visible domain by the pixel distance since the previous event
 * and then stores the new point, and a release clears it. Wheel notches either shrink or grow the
 * visible domain or, with Control or Meta held, move the top of the visible range. Each step
 * resizes by a twentieth of the current span and keeps the result within the chart's own bounds.
 */
package beldetia.calculations.ui.nmr.result;

import com.beldetia.chart.dataset.Interval;
import com.beldetia.chart.gui.ZoomableChartComponent;
import com.beldetia.chart.gui.mousepolicy.ZoomMousePolicy;
import com.beldetia.chart.renderer.RenderOptions;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

public class NMRZoomEventPolicy extends ZoomMousePolicy {
  private final ZoomableChartComponent component;
  
  /**
   * Pointer position of the previous press or drag. It is null before any press and after a
   * release, and in that state the next drag only records its position.
   */
  private Point lastMouseLocation;
  
  public NMRZoomEventPolicy(ZoomableChartComponent component) {
    
    super(component);
    this.component = component;
  }

  /** {@inheritDoc} */
  @Override
  public void mouseReleased(MouseEvent event) {
    super.mouseReleased(event);
    lastMouseLocation = null;
  }

  /** {@inheritDoc} */
  @Override
  public void mousePressed(MouseEvent event) {
    super.mousePressed(event);
    lastMouseLocation = event.getPoint();
  }

  /** {@inheritDoc} */
  @Override
  public void mouseDragged(MouseEvent event) {
    // Nothing is done while the options exist but report themselves invalid. super.mouseDragged is
    // never called, so panning replaces the base policy's drag handling.
    if(component.getOptions() != null && !component.getOptions().isValid()) {
      return;
    }
    int reverse = component.getTransformer().isReverseDomain() ? -1 : 1;
    if(lastMouseLocation != null) {
      translate((lastMouseLocation.x -  event.getX()) * reverse);
    }
    // Stored after every drag, so each translate moves only by the distance since the previous
    // event, not since the press.
    lastMouseLocation = event.getPoint();
  }
  
  
  
  private void translate(int x) {
    RenderOptions options = component.getOptions();
    // Dividing the pixel offset by the horizontal ratio gives domain units. Example: ratio 10 and
    // offset 30 give 3, so [2, 8] becomes [5, 11]; on a reversed domain the offset is -30 and the
    // result is [-1, 5].
    double transX = x / component.getTransformer().getHorizontalRatio();
    Interval<Double> newDomain = new Interval<Double>(options.getDomain().getMin() + transX, options.getDomain().getMax() + transX);
    // A shift that would leave the chart's full domain is dropped whole rather than clamped, and
    // the current domain is set again.
    if(!component.getChart().getDomain().contains(newDomain)) {
      newDomain = options.getDomain();
    }
    component.setVisibleArea(newDomain, component.getOptions().getRange());
    component.repaint();
  }

  

  /** {@inheritDoc} */
  @Override
  public void mouseWheelMoved(MouseWheelEvent event) {
    if(component.getOptions() != null && !component.getOptions().isValid()) {
      return;
    }
    // Control or Meta switches the wheel from horizontal zoom to vertical scaling. Each loop runs
    // once per notch, and a rotation of 0 runs neither loop.
    if(!event.isMetaDown() && !event.isControlDown()) {
      if(event.getWheelRotation() > 0) {
        for(int i = 0; i < event.getWheelRotation(); ++i) {
          zoomOut();
        }
      } else {
        for(int i = 0; i > event.getWheelRotation(); --i) {
          zoomIn();
        }
      }
    } else {
      if(event.getWheelRotation() > 0) {
        for(int i = 0; i < event.getWheelRotation(); ++i) {
          scaleUp();
        }
      } else {
        for(int i = 0; i > event.getWheelRotation(); --i) {
          scaleDown();
        }
      }
    }
  }

  
  private void zoomIn() {
    Interval<Double> newDomain =  component.getVisibleDomain();
    // A twentieth of the visible width is taken from each side and clamped to the chart domain.
    // Example: [0, 10] gives a step of 0.5, so zooming in yields [0.5, 9.5], and zooming out in a
    // chart of [0, 12] yields [0, 10.5].
    double domainResize = (newDomain.getMax() - newDomain.getMin()) / 20;
    newDomain = new Interval<Double>(Math.max(component.getChart().getDomain().getMin(), newDomain.getMin() + domainResize),
    		Math.min(component.getChart().getDomain().getMax(), newDomain.getMax() - domainResize));
    component.setVisibleArea(newDomain, component.getVisibleRange());
  }

  private void zoomOut() {
    Interval<Double> newDomain = component.getVisibleDomain();
    double domainResize = (newDomain.getMax() - newDomain.getMin()) / 20;
    newDomain = new Interval<Double>(Math.max(component.getChart().getDomain().getMin(), newDomain.getMin() - domainResize),
    		Math.min(component.getChart().getDomain().getMax(), newDomain.getMax() + domainResize));
    component.setVisibleArea(newDomain, component.getVisibleRange());
  }
  
  private void scaleDown() {
    Interval<Double> newRange = component.getVisibleRange();
    double rangeResize = (newRange.getMax() - newRange.getMin()) / 20;
    // Only the top of the range moves. The bottom is reset to the chart's range minimum, and the
    // top drops by a twentieth of the visible height, capped at the chart's maximum.
    newRange = new Interval<Double>(component.getChart().getRange().getMin(),
    		Math.min(component.getChart().getRange().getMax(), newRange.getMax() - rangeResize));
    component.setVisibleArea(component.getVisibleDomain(), newRange);
  }
  
  private void scaleUp() {
    Interval<Double> newRange = component.getVisibleRange();
    double rangeResize = (newRange.getMax() - newRange.getMin()) / 20;
    newRange = new Interval<Double>(component.getChart().getRange().getMin(),
        Math.min(component.getChart().getRange().getMax(), newRange.getMax() + rangeResize));
    component.setVisibleArea(component.getVisibleDomain(), newRange);
  }
}

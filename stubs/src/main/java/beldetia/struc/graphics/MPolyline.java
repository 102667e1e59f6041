/* Stand-in for the framework's MPolyline: a line between two points of a document, with colour and thickness. */
package beldetia.struc.graphics;

import java.awt.Color;

public class MPolyline {

    private final MAtomSetPoint[] points;
    private Color color = Color.BLACK;
    private double thickness = 1;

    public MPolyline(MAtomSetPoint p1, MAtomSetPoint p2) {
        points = new MAtomSetPoint[]{p1, p2};
    }

    public MAtomSetPoint getPoint(int i) {
        return points[i];
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color c) {
        color = c;
    }

    public void setThickness(double t) {
        thickness = t;
    }
}

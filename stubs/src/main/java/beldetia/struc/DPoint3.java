/* Stand-in for the framework's DPoint3: a point or vector in 3D space with public coordinates. */
package beldetia.struc;

public class DPoint3 {

    public double x;
    public double y;
    public double z;

    public DPoint3() {
    }

    public DPoint3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}

/*
 * Provides three-component vectors with finite coordinates, degree/radian conversions and the
 * dihedral angle of four points. Every operation builds a new V3D through the private constructor,
 * which rejects a wrong length and non-finite values. So overflow to infinity in plus, minus,
 * scale or vectProd throws IllegalArgumentException. Angles come from normalizing both vectors and
 * taking acos of their dot product. dihedralRad chains minus, vectProd and angleRad, then takes
 * the sign from the middle bond.
 */
package com.beldetia.calculations.util;

import com.google.common.base.Function;

import java.util.Arrays;

public final class V3D {

    /**
     *  Used as epsilon criterion in coordinate-space based 
     *  geometrical analysis (vector normalization).
     */
    public static double EPS = 1.0e-6;
    
    /**
     * Rejects NaN and both infinities; used by the constructor, scale and the angle converters.
     */
    private static void ensureDoubleIsFinite(double d) {
        if (Double.isInfinite(d) || Double.isNaN(d)) {
            throw new IllegalArgumentException("Invalid double: " + d);
        }
    }

    /**
     * For example, 90 maps to 90·π/180 ≈ 1.5708; a null input fails when it is unboxed.
     */
    public static Function<Double,Double> DEG_TO_RAD = new Function <Double,Double>() {
        @Override
        public Double apply(Double input) {
            ensureDoubleIsFinite(input);
            return input * Math.PI / 180.0d;
        }
    };
    public static Function<Double,Double> RAD_TO_DEG = new Function <Double,Double>() {
        @Override
        public Double apply(Double input) {
            ensureDoubleIsFinite(input);
            return input * 180.0d / Math.PI;
        }
    };
    
    /**
     * Converts element by element into a new array and leaves the input unchanged; a non-finite
     * element throws before anything is returned.
     */
    public static Function<double[],double[]> DEGS_TO_RADS = new Function <double[],double[]>() {
        @Override
        public double[] apply(double[] input) {
            final double[] ret = new double[input.length];
            for (int i = 0; i < input.length; i++) {
                ensureDoubleIsFinite(input[i]);
                ret[i] = input[i] * Math.PI / 180.0d;
            }
            return ret;
        }
    };
    public static Function<double[],double[]> RADS_TO_DEGS = new Function <double[],double[]>() {
        @Override
        public double[] apply(double[] input) {
            final double[] ret = new double[input.length];
            for (int i = 0; i < input.length; i++) {
                ensureDoubleIsFinite(input[i]);
                ret[i] = input[i] * 180.0d / Math.PI;
            }
            return ret;
        }
    };
    
    /**
     * Holds exactly three finite values; each factory and operation passes a freshly built array.
     */
    private final double[] coords;
    
    /**
     * Keeps the given array without copying, so callers must pass one no one else holds.
     */
    private V3D(double[] coords) {
        if (coords.length != 3) {
            throw new IllegalArgumentException("3D vector expected, got " + 
                Arrays.toString(coords)
            );
        }
        for (int i = 0; i < 3; i++) {
            ensureDoubleIsFinite(coords[i]);
        }
        this.coords = coords;
    }
    
    public static V3D v(double x, double y, double z) {
        return new V3D(new double[] {x, y, z});
    }
    
    /**
     * Arrays.copyOf pads a shorter array with zeros and cuts a longer one, so {1, 2} becomes (1,
     * 2, 0) instead of failing the length check.
     */
    public static V3D v(double[] coords) {
        return new V3D(Arrays.copyOf(coords, 3));
    }
    
    public V3D plus(V3D other) {
        final double[] r = new double[3];
        for (int i = 0; i < 3; i++) {
            r[i] = this.coords[i] + other.coords[i];
        }
        return new V3D(r);
    }
    
    public double dot(V3D other) {
        double r = 0.0d;
        for (int i = 0; i < 3; i++) {
            r += this.coords[i] * other.coords[i];
        }
        return r;
    }

    public V3D minus(V3D other) {
        final double[] r = new double[3];
        for (int i = 0; i < 3; i++) {
            r[i] = this.coords[i] - other.coords[i];
        }
        return new V3D(r);
    }
    
    public V3D negate() {
        final double[] r = new double[3];
        for (int i = 0; i < 3; i++) {
            r[i] = -this.coords[i];
        }
        return new V3D(r);
    }

    /**
     * Cross product; for (1,0,0) and (0,1,0) it gives (0,0,1).
     */
    public V3D vectProd(V3D other) {
        final double[] ret = new double[3];
        final double[] aa = this.coords, bb = other.coords;
        ret[0] = aa[1]*bb[2] - aa[2]*bb[1];
        ret[1] = aa[2]*bb[0] - aa[0]*bb[2];
        ret[2] = aa[0]*bb[1] - aa[1]*bb[0];
        return new V3D(ret);
    }

    /**
     * Squared length, the dot product of the vector with itself.
     */
    public double dot() {
        double r = 0.0d;
        for (double c : coords) {
            r += c * c;
        }
        return r;
    }
    
    public V3D scale(double a) {
        ensureDoubleIsFinite(a);
        final double[] r = new double[3];
        for (int i = 0; i < 3; i++) {
            r[i] = this.coords[i] * a;
        }
        return new V3D(r);
    }
    
    public double length() {
        return Math.sqrt(dot());
    }
    
    /**
     * Vectors shorter than EPS have no reliable direction, so normalization fails instead of
     * dividing by a near-zero length.
     */
    public V3D norm() {
        final double d = length();
        if (d < EPS) {
            throw new IllegalStateException("No norm exists for " + 
                this.toString() + ", length is " + d);
        }
        return scale(1.0d / d);
    }
    
    /**
     * Rounding can push the dot product of two unit vectors slightly past ±1, where acos would
     * return NaN. Clamping maps those cases to π or 0. For example, (1,0,0) and (0,1,0) give
     * acos(0) = π/2. Both vectors must be longer than EPS.
     */
    public double angleRad(V3D other) {
        final V3D a = this.norm(), b = other.norm();
        final double adp = a.dot(b);
        if (adp < -1.0d) {
            return Math.PI;
        } else if (adp > 1.0d) {
            return 0;
        } else {
            return Math.acos(adp);
        }
    }
    
    public double angleDeg(V3D other) {
        return RAD_TO_DEG.apply(angleRad(other));
    }
    
    @Override 
    public String toString() {
        return Arrays.toString(coords);
    }
    
    public static double dihedralDeg(double[] p1, double[] p2, double[] p3, double[] p4) {
        return RAD_TO_DEG.apply(dihedralRad(p1, p2, p3, p4));
    }
    
    /**
     * Calculates the dihedral angle (sometimes known as torsion) of four 3-dimensional points 
     * in coordinate-space.
     * @param p1 first point
     * @param p2 second point
     * @param p3 third point
     * @param p4 fourth point
     * @return the dihedral angle of the path
     * {@code p1-p2-p3-p4} in radians
     */
    public static double dihedralRad(double[] p1, double[] p2, double[] p3, double[] p4) {
        final V3D v1 = v(p1);
        final V3D v2 = v(p2);
        final V3D v3 = v(p3);
        final V3D v4 = v(p4);
        
        // Normals of the planes p1-p2-p3 and p2-p3-p4; three collinear points give a zero normal,
        // which makes angleRad throw IllegalStateException.
        final V3D v123 = v3.minus(v2).vectProd(v1.minus(v2));
        final V3D v234 = v4.minus(v3).vectProd(v2.minus(v3));        
        final double fi = v123.angleRad(v234);
        final V3D v123x234 = v123.vectProd(v234);

        final V3D v23 = v3.minus(v2);
        // The angle between the normals is unsigned. Its sign comes from whether their cross
        // product points along the p2→p3 bond, giving a result in [-π, π].
        if (v23.dot(v123x234) >= 0) {
            return fi;
        } else {
            return -fi;
        }
    }
    
}

/* Stand-in for the framework's Multiplet: the signal of one symmetry class of nuclei, split first-order (n+1 lines, binomial intensities, J = 7 Hz) into Lorentzian lines; its area is the number of nuclei. */
package beldetia.calculations.nmr;

/**
 * Shifts and widths are kept in ppm and given in the unit of the spectrum the multiplet belongs to.
 */
public class Multiplet {

    /** Coupling constant of vicinal protons, Hz. */
    static final double J_HZ = 7.0;
    /** Half width at half height of a line, Hz. */
    static final double HALF_WIDTH_HZ = 1.0;
    /** The domain reaches this many half widths beyond the outer lines (98.7% of the area). */
    private static final double DOMAIN_HALF_WIDTHS = 50;

    private final NMRSpectrum spectrum;
    private final double shiftPpm;
    private final int[] atoms;
    private final int nuclei;
    private final int coupledProtons;
    private final int[] atomMap;
    private final boolean[][] coupled;
    private final NMRCoefficient.ErrorClassification classification;

    /**
     * @param atoms the atoms of the class (for 1H the atoms bearing the protons)
     * @param nuclei the number of nuclei
     * @param coupledProtons the number of protons on neighbouring atoms that split the signal
     * @param atomMap the atoms whose protons couple with the class
     * @param coupled coupled[j][k]: atom j of the class couples with atomMap[k]
     */
    Multiplet(NMRSpectrum spectrum, double shiftPpm, int[] atoms, int nuclei, int coupledProtons, int[] atomMap,
            boolean[][] coupled, NMRCoefficient.ErrorClassification classification) {
        this.spectrum = spectrum;
        this.shiftPpm = shiftPpm;
        this.atoms = atoms;
        this.nuclei = nuclei;
        this.coupledProtons = coupledProtons;
        this.atomMap = atomMap;
        this.coupled = coupled;
        this.classification = classification;
    }

    /** The same multiplet in another spectrum (its unit and frequency). */
    Multiplet copyFor(NMRSpectrum other) {
        return new Multiplet(other, shiftPpm, atoms, nuclei, coupledProtons, atomMap, coupled, classification);
    }

    double getShiftPpm() {
        return shiftPpm;
    }

    public double getShift() {
        return spectrum.toUnit(shiftPpm);
    }

    private int lineCount() {
        return spectrum.isCouplingNeeded() ? coupledProtons + 1 : 1;
    }

    private double jPpm() {
        return J_HZ / spectrum.getNucleusFrequency();
    }

    private double widthPpm() {
        return HALF_WIDTH_HZ / spectrum.getNucleusFrequency();
    }

    /** Line positions in ppm. */
    double[] linesPpm() {
        int n = lineCount();
        double[] result = new double[n];
        for (int k = 0; k < n; k++) {
            result[k] = shiftPpm + (k - (n - 1) / 2.0) * jPpm();
        }
        return result;
    }

    /** The area of each line: the nuclei shared by binomial weights. */
    private double[] lineAreas() {
        int n = lineCount();
        double[] result = new double[n];
        double c = 1;
        for (int k = 0; k < n; k++) {
            result[k] = nuclei * c / Math.pow(2, n - 1);
            c = c * (n - 1 - k) / (k + 1);
        }
        return result;
    }

    public double getDomainMin() {
        double[] l = linesPpm();
        return spectrum.toUnit(l[0] - DOMAIN_HALF_WIDTHS * widthPpm());
    }

    public double getDomainMax() {
        double[] l = linesPpm();
        return spectrum.toUnit(l[l.length - 1] + DOMAIN_HALF_WIDTHS * widthPpm());
    }

    public double[] getLocalMaximumPlaces() {
        double[] l = linesPpm();
        double[] result = new double[l.length];
        for (int i = 0; i < l.length; i++) {
            result[i] = spectrum.toUnit(l[i]);
        }
        return result;
    }

    /** The intensity at a location (in the spectrum's unit); the area under the multiplet in ppm is the number of nuclei. */
    public double getValueAt(double location) {
        return valueAtPpm(spectrum.fromUnit(location));
    }

    double valueAtPpm(double ppm) {
        double[] l = linesPpm();
        double[] a = lineAreas();
        double g = widthPpm();
        double sum = 0;
        for (int i = 0; i < l.length; i++) {
            double d = ppm - l[i];
            sum += a[i] * g / (Math.PI * (d * d + g * g));
        }
        return sum;
    }

    /** The area from ppm up to the high end. */
    double integralFromPpm(double ppm) {
        double[] l = linesPpm();
        double[] a = lineAreas();
        double g = widthPpm();
        double sum = 0;
        for (int i = 0; i < l.length; i++) {
            sum += a[i] * (0.5 - Math.atan((ppm - l[i]) / g) / Math.PI);
        }
        return sum;
    }

    /** The baseline value. */
    public double getDefaultValue() {
        return 0;
    }

    public int[] getAtomIndices() {
        return atoms.clone();
    }

    public int getAtomCount() {
        return atoms.length;
    }

    public int getAtomIndex(int i) {
        return atoms[i];
    }

    /** The number of nuclei. */
    public int getNetIntensity() {
        return nuclei;
    }

    public NMRCoefficient.ErrorClassification getShiftErrorClassification() {
        return classification;
    }

    public int[] getAtomMap() {
        return atomMap.clone();
    }

    /**
     * @param j an atom of this multiplet (index into {@link #getAtomIndices()})
     * @return the coupling constants of its protons with those of each atom of {@link #getAtomMap()}, 0 where they do not couple
     */
    public double[] getCouplingConstants(int j, NMRSpectrum.Unit unit) {
        double[] result = new double[atomMap.length];
        for (int k = 0; k < atomMap.length; k++) {
            if (coupled[j][k]) {
                result[k] = unit == NMRSpectrum.Unit.Hz ? J_HZ : jPpm();
            }
        }
        return result;
    }

    @Override
    public String toString() {
        int n = lineCount();
        String[] names = {"s", "d", "t", "q", "quint", "sext", "sept"};
        return n <= names.length ? names[n - 1] : "m";
    }
}

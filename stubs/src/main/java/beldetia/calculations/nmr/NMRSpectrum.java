/* Stand-in for the framework's NMRSpectrum: a predicted spectrum made of multiplets, given in ppm or Hz at a spectrometer frequency; values, integral and bounds come from the multiplets' Lorentzian lines. */
package beldetia.calculations.nmr;

import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * Shifts are kept in ppm. In Hz, ppm are multiplied by the frequency of the nucleus: the
 * spectrometer (1H) frequency for 1H, a quarter of it for 13C. The hydrogens of the molecule stay
 * implicit: a 1H multiplet's atoms are the atoms bearing its protons, in either hydrogen mode.
 */
public class NMRSpectrum {

    public enum Nucleus {
        H1, C13
    }

    public enum Unit {
        Hz, ppm
    }

    private static final double[] FREQUENCIES = {60, 100, 200, 300, 400, 500, 600, 700, 800, 900};

    private final Molecule molecule;
    private final Nucleus nucleus;
    protected final List<Multiplet> multiplets = new ArrayList<>();
    private String name;
    private Unit unit = Unit.ppm;
    private double frequency = 400;
    private boolean couplingNeeded = true;
    private boolean implicitHydrogenMode = true;

    NMRSpectrum(Molecule molecule, Nucleus nucleus) {
        this.molecule = molecule;
        this.nucleus = nucleus;
    }

    /** A copy of the other spectrum's multiplets and settings. */
    protected NMRSpectrum(NMRSpectrum other) {
        this(other.molecule, other.nucleus);
        name = other.name;
        unit = other.unit;
        frequency = other.frequency;
        couplingNeeded = other.couplingNeeded;
        implicitHydrogenMode = other.implicitHydrogenMode;
        for (Multiplet m : other.multiplets) {
            multiplets.add(m.copyFor(this));
        }
    }

    /** The 1H frequencies of common spectrometers, MHz. */
    public static double[] getMeaningfulFrequencies() {
        return FREQUENCIES.clone();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Molecule getMolecule() {
        return molecule;
    }

    public Nucleus getNucleusType() {
        return nucleus;
    }

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    /** The spectrometer (1H) frequency, MHz. */
    public double getFrequency() {
        return frequency;
    }

    public void setFrequency(double frequency) {
        this.frequency = frequency;
    }

    boolean isCouplingNeeded() {
        return couplingNeeded;
    }

    /** Without coupling every multiplet is a single line. */
    public void setCouplingNeeded(boolean couplingNeeded) {
        this.couplingNeeded = couplingNeeded;
    }

    public void setImplicitHydrogenMode(boolean mode) {
        implicitHydrogenMode = mode;
    }

    boolean isImplicitHydrogenMode() {
        return implicitHydrogenMode;
    }

    /** The frequency of the observed nucleus, MHz. */
    double getNucleusFrequency() {
        return nucleus == Nucleus.C13 ? frequency / 4 : frequency;
    }

    double toUnit(double ppm) {
        return unit == Unit.Hz ? ppm * getNucleusFrequency() : ppm;
    }

    double fromUnit(double value) {
        return unit == Unit.Hz ? value / getNucleusFrequency() : value;
    }

    public Multiplet[] getMultiplets() {
        return multiplets.toArray(new Multiplet[0]);
    }

    public double getDomainMin() {
        double min = nucleus == Nucleus.C13 ? -10 : -1;
        for (Multiplet m : multiplets) {
            min = Math.min(min, m.getShiftPpm() - 1);
        }
        return toUnit(min);
    }

    public double getDomainMax() {
        double max = nucleus == Nucleus.C13 ? 230 : 13;
        for (Multiplet m : multiplets) {
            max = Math.max(max, m.getShiftPpm() + 1);
        }
        return toUnit(max);
    }

    public double getRangeMin() {
        return 0;
    }

    /** The highest value of the spectrum (at one of its line positions). */
    public double getRangeMax() {
        double max = 0;
        for (double x : getLocalMaximumPlaces()) {
            max = Math.max(max, getValueAt(x));
        }
        return max;
    }

    /** The intensity at a location in the current unit. */
    public double getValueAt(double location) {
        double ppm = fromUnit(location);
        double sum = 0;
        for (Multiplet m : multiplets) {
            sum += m.valueAtPpm(ppm);
        }
        return sum;
    }

    /** The area from the location up to the high end of the spectrum (an NMR integral rises from high to low shifts): nuclei counted, fractions at line flanks. */
    public double getIntegralValueAt(double location) {
        double ppm = fromUnit(location);
        double sum = 0;
        for (Multiplet m : multiplets) {
            sum += m.integralFromPpm(ppm);
        }
        return sum;
    }

    /** The atoms bearing the observed nuclei (hydrogens stay implicit), one per atom of {@link #getAtomIndexes()}. */
    public int getNumberOfNMRActiveNuclei() {
        return getAtomIndexes().size();
    }

    /** The atoms of all multiplets, ascending. */
    public List<Integer> getAtomIndexes() {
        TreeSet<Integer> result = new TreeSet<>();
        for (Multiplet m : multiplets) {
            for (int i : m.getAtomIndices()) {
                result.add(i);
            }
        }
        return new ArrayList<>(result);
    }

    /** The line positions of all multiplets, ascending. */
    public double[] getLocalMaximumPlaces() {
        List<Double> places = new ArrayList<>();
        for (Multiplet m : multiplets) {
            for (double x : m.getLocalMaximumPlaces()) {
                places.add(x);
            }
        }
        double[] result = places.stream().mapToDouble(Double::doubleValue).toArray();
        Arrays.sort(result);
        return result;
    }
}

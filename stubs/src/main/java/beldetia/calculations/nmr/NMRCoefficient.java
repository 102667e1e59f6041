/* Stand-in for the framework's NMRCoefficient: only its shift quality classes. */
package beldetia.calculations.nmr;

public final class NMRCoefficient {

    private NMRCoefficient() {
    }

    /** How well a predicted shift is founded: good for a specific environment of the shift table, medium for a plain alkyl one, poor when no entry fits. */
    public enum ErrorClassification {
        good, medium, poor
    }
}

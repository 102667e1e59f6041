package beldetia.calculations.cnsmpo;

import beldetia.struc.Molecule;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Class representing the output of the CNS multi-parameter optimization algorithm.
 *
 */
public class CnsMpo {

    private final Map<CnsMpoFunction, Property> properties;

    private CnsMpo(Map<CnsMpoFunction, Property> properties) {
        // The map is stored and later returned as is, so callers of properties() can change it and
        // with it score().
        this.properties = properties;
    }

    public Map<CnsMpoFunction, Property> properties() {
        return properties;
    }

    /**
     * Calculates the CNS multi-parameter optimization score.
     *
     * @return the MPO score.
     */
    public double score() {
        // The score is the plain sum of each function's score, so the total grows with the number
        // of CnsMpoFunction constants; an empty map gives 0.
        return properties.values().stream().mapToDouble(Property::score).sum();
    }

    /**
     * Calculates the CNS multi-parameter optimization properties for the molecule.
     *
     * @param molecule the input molecule
     * @return the calculated properties, one for each {@link CnsMpoFunction}
     */
    public static CnsMpo calculate(Molecule molecule) {
        // LinkedHashMap keeps EnumSet order, so properties() iterates in enum declaration order.
        Map<CnsMpoFunction, Property> props = new LinkedHashMap<>();
        EnumSet.allOf(CnsMpoFunction.class).forEach(
                f -> props.put(f, f.calculate(molecule))
        );
        return new CnsMpo(props);
    }

    /**
     * Class representing a CnsMpo property.
     */
    public static class Property {

        private double value;
        private double score;

        Property(double value, double score) {
            this.value = value;
            this.score = score;
        }

        public double value() {
            return value;
        }

        public double score() {
            return score;
        }
    }
}

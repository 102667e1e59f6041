/* Stand-in for the framework's CalculatorTag: tags that name what a calculator computes. */
package beldetia.calculator;

import java.util.EnumSet;
import java.util.Set;

/**
 * What a calculator computes.
 */
public enum CalculatorTag {
    LOGS,
    STEREOISOMER_TETRAHEDRAL,
    STEREOISOMER_DOUBLEBOND;

    /**
     * @return a modifiable set holding this tag alone
     */
    public Set<CalculatorTag> asSet() {
        return EnumSet.of(this);
    }
}

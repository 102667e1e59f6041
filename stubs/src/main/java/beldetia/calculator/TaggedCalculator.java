/* Stand-in for the framework's TaggedCalculator: a molecule calculator that checks its input and tells what it computes. */
package beldetia.calculator;

import beldetia.struc.Molecule;

import java.util.List;
import java.util.Set;

/**
 * A calculator on molecules with tags of what it computes.
 */
public interface TaggedCalculator {

    /**
     * @param data the input molecule
     * @return the problems that keep the molecule from being calculated, empty if there are none
     */
    List<CalculatorError> check(Molecule data);

    /**
     * @return what the calculator computes
     */
    Set<CalculatorTag> tags();
}

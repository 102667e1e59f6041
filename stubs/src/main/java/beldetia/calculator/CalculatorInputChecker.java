/* Stand-in for the framework's CalculatorInputChecker: a test of one condition on the input molecule of a calculator. */
package beldetia.calculator;

import beldetia.struc.Molecule;

/**
 * Tests one condition on an input molecule.
 */
public interface CalculatorInputChecker {

    /**
     * @param molecule the input molecule, may be null
     * @return the error if the molecule fails the test, null if it passes
     */
    CalculatorError check(Molecule molecule);
}

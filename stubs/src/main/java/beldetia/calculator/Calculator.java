/* Stand-in for the framework's Calculator: a calculation that checks its input and computes a result from it. */
package beldetia.calculator;

import java.util.List;

/**
 * A calculation from an input of type I to a result of type O.
 *
 * @param <I> the input type
 * @param <O> the result type
 */
public interface Calculator<I, O> {

    /**
     * @param data the input
     * @return the problems that keep the input from being calculated, empty if there are none
     */
    List<CalculatorError> check(I data);

    /**
     * @param data the input
     * @return the result
     */
    O calculate(I data);
}

/* Stand-in for the framework's CalculatorError: one reason why a calculator cannot take its input. */
package beldetia.calculator;

/**
 * A problem found in the input of a calculator.
 */
public class CalculatorError {

    private final String message;

    /**
     * @param message what is wrong with the input
     */
    public CalculatorError(String message) {
        this.message = message;
    }

    /**
     * @return what is wrong with the input
     */
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}

/* Stand-in for the framework's CalculationException: an unchecked failure of a calculation. */
package beldetia.calculations;

public class CalculationException extends RuntimeException {

    public CalculationException(String message) {
        super(message);
    }
}

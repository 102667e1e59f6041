/* Stand-in for the framework's CalculatorBuilder: builds a calculator from the options set on it. */
package beldetia.calculator;

/**
 * Builds a calculator. The options of a command line calculator are the builder's fields
 * annotated with {@link Parameter}.
 *
 * @param <T> the calculator type
 */
public interface CalculatorBuilder<T> {

    /**
     * @return a calculator with the options set on this builder
     */
    T build();

    /**
     * @param logger where the calculator logs
     * @return this builder
     */
    CalculatorBuilder<T> setLogger(CalculatorLogger logger);
}

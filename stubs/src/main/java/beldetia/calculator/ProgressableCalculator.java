/* Stand-in for the framework's ProgressableCalculator: the base of command line calculators, with the licence check and the result formatter. */
package beldetia.calculator;

import beldetia.license.LicenseHandler;

import java.util.List;

/**
 * A calculator with a licence environment and a formatter of its results.
 *
 * @param <I> the input type
 * @param <O> the result type
 */
public abstract class ProgressableCalculator<I, O> implements Calculator<I, O> {

    private String licenseEnvironment = "";

    /**
     * @return the product name the licence is checked for
     */
    public abstract String getProductName();

    /**
     * @return the formatter of the results for the command line
     */
    public CalculatorFormatter getFormatter() {
        return new CalculatorFormatter();
    }

    /**
     * @param env the licence environment passed to the licence checks
     */
    public void setLicenseEnvironment(String env) {
        licenseEnvironment = env == null ? "" : env;
    }

    /**
     * Asks the licence handler about this calculator's product.
     * @throws beldetia.license.LicenseException if it is not licensed
     */
    protected void checkLicense() {
        LicenseHandler.getInstance().checkLicense(getProductName(), licenseEnvironment);
    }

    /**
     * @param errors input errors
     * @return their messages, one a line
     */
    protected String getErrorMessage(List<CalculatorError> errors) {
        StringBuilder sb = new StringBuilder();
        for (CalculatorError e : errors) {
            sb.append(e.getMessage()).append('\n');
        }
        return sb.toString();
    }
}

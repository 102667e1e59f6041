/* Stand-in for the framework's LicenseExceptionHandler: gives the text of a refused licence check. */
package beldetia.license;

/**
 * Describes licence problems to the user.
 */
public final class LicenseExceptionHandler {

    private static final LicenseExceptionHandler INSTANCE = new LicenseExceptionHandler();

    private LicenseExceptionHandler() {
    }

    public static LicenseExceptionHandler getInstance() {
        return INSTANCE;
    }

    /**
     * The problem, to be followed by " for " and the product; there is no licence data, so every
     * product has this problem.
     * @return the problem text
     */
    public String getProblemMessage() {
        return "No valid license found";
    }
}

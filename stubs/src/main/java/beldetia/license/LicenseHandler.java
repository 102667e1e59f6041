/* Stand-in for the framework's LicenseHandler: has no licence data and refuses every product. */
package beldetia.license;

/**
 * Answers licence checks. This stand-in has no licence data: no product is licensed, in any
 * environment.
 */
public final class LicenseHandler {

    private static final LicenseHandler INSTANCE = new LicenseHandler();

    private LicenseHandler() {
    }

    public static LicenseHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Names the program that asks; with no licence data this changes no answer.
     * @param vendor maker of the program
     * @param software name of the program
     */
    public void setSoftwareInformation(String vendor, String software) {
    }

    /**
     * @param product product name
     * @param env licence environment
     * @return false: no product is licensed
     */
    public boolean isLicensed(String product, String env) {
        return false;
    }

    /**
     * Checks a product in the default environment.
     * @param product product name
     * @throws LicenseException always
     */
    public void checkLicense(String product) throws LicenseException {
        checkLicense(product, "");
    }

    /**
     * Checks a product.
     * @param product product name
     * @param env licence environment
     * @throws LicenseException always, since no product is licensed
     */
    public void checkLicense(String product, String env) throws LicenseException {
        throw new LicenseException(LicenseExceptionHandler.getInstance().getProblemMessage()
                + " for " + product + ".");
    }
}

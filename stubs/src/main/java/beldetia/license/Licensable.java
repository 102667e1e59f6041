/* Stand-in for the framework's Licensable: a class that asks LicenseHandler whether it may run. */
package beldetia.license;

/**
 * A class that asks {@link LicenseHandler} whether it may run.
 */
public interface Licensable {

    /**
     * @return true if the product of this class is licensed in its licence environment
     */
    boolean isLicensed();

    /**
     * @param env the licence environment passed on to LicenseHandler
     */
    void setLicenseEnvironment(String env);
}

/* Stand-in for the framework's LicenseException: the unchecked exception of a refused licence check. */
package beldetia.license;

/**
 * Thrown when a product is not licensed. Unchecked, since callers throw it from methods that
 * declare nothing.
 */
public class LicenseException extends RuntimeException {

    /**
     * @param message what is not licensed
     */
    public LicenseException(String message) {
        super(message);
    }
}

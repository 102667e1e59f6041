/* Stand-in for the framework's ServiceException: a service that cannot be found, called or evaluated. */
package beldetia.marvin.services;

/**
 * Thrown when a configured service cannot be called or one of its arguments cannot be evaluated.
 */
public class ServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message what went wrong
     */
    public ServiceException(String message) {
        super(message);
    }
}

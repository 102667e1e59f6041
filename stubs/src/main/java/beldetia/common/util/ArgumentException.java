/* Stand-in for the framework's ArgumentException: a command-line argument that CLQ cannot accept. */
package beldetia.common.util;

/**
 * Thrown by {@link CLQ} for a command-line argument it cannot accept.
 */
public class ArgumentException extends Exception {

    /**
     * @param message what is wrong with the argument
     */
    public ArgumentException(String message) {
        super(message);
    }
}

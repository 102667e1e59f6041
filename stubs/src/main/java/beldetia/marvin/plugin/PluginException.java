/* Stand-in for the framework's PluginException: the checked exception of a calculator plugin. */
package beldetia.marvin.plugin;

/**
 * Thrown when a plugin cannot be created, set up or run.
 */
public class PluginException extends Exception {

    /**
     * @param message what went wrong
     */
    public PluginException(String message) {
        super(message);
    }

    /**
     * @param cause the exception that stopped the plugin
     */
    public PluginException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }

    /**
     * @return the exception that stopped the plugin, or this one if there is none
     */
    public Throwable getException() {
        return getCause() != null ? getCause() : this;
    }
}

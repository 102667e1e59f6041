/* Stand-in for the framework's CalculatorPluginService: the base of the services (formatters) that work on one plugin type. */
package beldetia.marvin.plugin;

/**
 * A service bound to a calculator plugin type.
 *
 * @param <P> the plugin type
 */
public abstract class CalculatorPluginService<P extends CalculatorPlugin> {
}

/*
 * An ExecutionException that also carries the CalculatorPlugin involved in the failure.
 * ReusablePluginWorkUnit wraps errors in it so that a caller can tell which plugin the error came
 * from.
 */
package beldetia.marvin.plugin.concurrent;

import beldetia.marvin.plugin.CalculatorPlugin;

import com.beldetia.common.annotations.PublicApi;

import java.util.concurrent.ExecutionException;

@PublicApi
public class PluginExecutionException extends ExecutionException {

    /**
     * May be null, since neither constructor checks its plugin argument.
     */
    private CalculatorPlugin plugin = null;


    public PluginExecutionException(CalculatorPlugin plugin, Throwable cause) {
        super(cause);
        this.plugin = plugin;
    }

    public PluginExecutionException(CalculatorPlugin plugin, String message, Throwable cause) {
        super(message, cause);
        this.plugin = plugin;
    }

    public CalculatorPlugin getPlugin() {
        return plugin;
    }

}

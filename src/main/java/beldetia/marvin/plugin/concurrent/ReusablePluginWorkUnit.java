package beldetia.marvin.plugin.concurrent;

import beldetia.marvin.plugin.CalculatorPlugin;

import com.beldetia.common.annotations.PublicApi;

import java.util.concurrent.ExecutionException;

@PublicApi
public class ReusablePluginWorkUnit extends PluginWorkUnit {

    /**
     *
     * @param input an object array with two elements
     *          <li>the plugin to set as input plugin of the work unit.</li>
     *          <li>a Molecule to set as input molecule of the work unit</li>
     * @throws ExecutionException
     */
    @Override
    public void setInput(Object input) throws ExecutionException {
        // Expects exactly two elements, plugin first and molecule second; the plugin must be set
        // before super.setInput uses it.
        Object[] objects = (Object[]) input;
        setPlugin((CalculatorPlugin)objects[0]);
        super.setInput(objects[1]);
    }

    @Override
    public Object call() throws Exception {
        try {
            return super.call();
        } finally {
            // Drops the plugin reference after every call, success or failure, so the unit does
            // not hold it between inputs and must get a new one through setInput.
            setPlugin(null);
        }
    }

    @Override
    public Object getResult() throws Exception {
        // The result is the plugin itself, so the caller reads results from it directly.
        return plugin;
    }

    @Override
    public Exception getWrapperException(Exception exception) {
        // Runs inside super.call() before the finally clears the plugin, so the exception still
        // names it.
        return new PluginExecutionException(plugin, exception);
    }
}

package beldetia.marvin.plugin.concurrent;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;
import beldetia.util.concurrent.WorkUnit;

import com.beldetia.calculations.cli.CalculatorPluginCachedResults;
import com.beldetia.common.annotations.PublicApi;

import java.util.concurrent.ExecutionException;

/**
 * A work unit parametrized with {@link Molecule} as input and Object as output, to execute a {@link CalculatorPlugin} on
 * a {@link Molecule}.
 */
@PublicApi
public abstract class PluginWorkUnit implements WorkUnit {

    protected CalculatorPlugin plugin = null;
    protected Molecule target = null;

    /**
     * Holds a failure from setInput so it is reported by call() rather than thrown early, keeping
     * one result per input.
     */
    private Exception inputError = null;


    protected PluginWorkUnit() {	}

    protected PluginWorkUnit(CalculatorPlugin plugin) {
        setPlugin(plugin);
    }

    public void setPlugin(CalculatorPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void setInput(Object obj) throws ExecutionException {
        // Cleared first so an error from a previous input never leaks into this one.
        inputError = null;
        // A non-Molecule input throws ClassCastException here, outside the try, so it propagates
        // from setInput.
        target = (Molecule) obj;
        try {
            plugin.checkMolecule(target);
            plugin.setMolecule(target);
        }
        catch (Exception e) {
            inputError = e;
        }
    }

    /**
     * Never throws for plugin failures: any exception, including a stored input error or a false
     * run(), becomes a cached result with ok false.
     */
    public Object call() throws Exception {
        try {
            if (inputError != null) {
                throw inputError;
            }
            if (!plugin.run()) {
                throw new PluginException(plugin.getResultMessage());
            }
            return getResult();
        }
        catch (Exception e) {
            // Only the header and the wrapped exception are kept; every result field is null.
            return new CalculatorPluginCachedResults(getHeader(), null, null, null, null, null, getWrapperException(e), false);
        }
    }

    /**
     * Returns the header of the result of this plugin.
     * @return
     *      The header, by default it is {@code null}.
     */
    protected String getHeader() {
        return null;
    }

    /**
     * Returns the exception that needs to be wrapped into {@link CalculatorPluginCachedResults}.
     * Default implementation simply returns the parameter, but derived classes can process it as they wish.
     * @param exception
     *      an {@link Exception}, can be any object
     * @return
     *      anything
     */
    public Exception getWrapperException(Exception exception) {
        return exception;
    }

    /**
     * Returns the result of this plugin.
     * @return
     *      The result, can be any object.
     */
    public abstract Object getResult() throws Exception;

}

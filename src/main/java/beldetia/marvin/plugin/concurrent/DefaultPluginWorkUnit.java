/*
 * Adapts a CalculatorPluginOutput into a work unit. The constructor adopts the formatter's plugin,
 * and the inherited call runs it on the molecule passed to setInput. After that, getResult
 * snapshots the formatter's output.
 */
package beldetia.marvin.plugin.concurrent;

import com.beldetia.calculations.cli.CalculatorPluginOutput;
import com.beldetia.common.annotations.PublicApi;

@PublicApi
public class DefaultPluginWorkUnit extends PluginWorkUnit {

    private CalculatorPluginOutput<?> output = null;
    private boolean stringResult = true;

    public DefaultPluginWorkUnit(CalculatorPluginOutput<?> output, boolean stringResult) {
        this.output = output;
        this.stringResult = stringResult;
        setPlugin(output.getPlugin());
    }

    @Override
    protected String getHeader() {
        return output.getHeader();
    }

    @Override
    public Object getResult() throws Exception {
        // When stringResult is true, this caches the header, result string and result molecules;
        // when false, it caches only the single result molecule.
        return output.getCachedResults(target, stringResult);
    }
}

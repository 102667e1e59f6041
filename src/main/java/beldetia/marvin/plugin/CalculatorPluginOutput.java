package beldetia.marvin.plugin;

import com.beldetia.common.annotations.PublicAPI;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

/**
 * Output of the calculator plugin(s).
 *
 * @param <P> the type of original plugin which the implementation handles.
 * @deprecated Moved to {@link com.beldetia.calculations.cli} package.
 */
@PublicAPI
@SubjectToRemoval(date = RemovalDate.JAN_01_2024)
@Deprecated(forRemoval = true)
@SuppressWarnings("removal")
public class CalculatorPluginOutput<P extends CalculatorPlugin> extends com.beldetia.calculations.cli.CalculatorPluginOutput<P> {

    /**
     * Keeps the old package name working by passing construction straight to the relocated class;
     * it adds no behavior of its own.
     */
    public CalculatorPluginOutput() {
        super();
    }

    /**
     * Accepts any plugin type rather than P, matching the superclass constructor it delegates to.
     */
    public CalculatorPluginOutput(CalculatorPlugin plugin) {
        super(plugin);
    }

}

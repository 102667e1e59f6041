/*
 * Chooses the output formatter for a calculator plugin. A fixed map pairs sixteen plugin classes
 * with constructors for their formatters, and getOutput looks up the plugin's exact runtime class
 * there, building a fresh formatter on each call. For classes not in the map, it asks the service
 * loader for a legacy service named after the plugin class with an Output suffix. If none is
 * found, it uses the generic CalculatorPluginOutput.
 */
package com.beldetia.calculations.cli;

import beldetia.marvin.calculations.BemisMurckoPlugin;
import beldetia.marvin.calculations.ConformationPlugin;
import beldetia.marvin.calculations.ConformerPlugin;
import beldetia.marvin.calculations.HBDAPlugin;
import beldetia.marvin.calculations.HergPlugin;
import beldetia.marvin.calculations.HlbPluginImpl;
import beldetia.marvin.calculations.MajorMicrospeciesPlugin;
import beldetia.marvin.calculations.MarkushEnumerationPlugin;
import beldetia.marvin.calculations.MolecularDynamicsPlugin;
import beldetia.marvin.calculations.ResonancePlugin;
import beldetia.marvin.calculations.StereoisomerPlugin;
import beldetia.marvin.calculations.StructuralFrameworksPlugin;
import beldetia.marvin.calculations.TautomerizationPlugin;
import beldetia.marvin.calculations.logDPlugin;
import beldetia.marvin.calculations.logPPlugin;
import beldetia.marvin.calculations.pKaPlugin;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.CalculatorPluginServiceLoader;
import beldetia.marvin.plugin.PluginException;

import com.beldetia.calculations.cli.output.BemisMurckoPluginOutput;
import com.beldetia.calculations.cli.output.ConformationPluginOutput;
import com.beldetia.calculations.cli.output.ConformerPluginOutput;
import com.beldetia.calculations.cli.output.HBDAPluginOutput;
import com.beldetia.calculations.cli.output.HergPluginOutput;
import com.beldetia.calculations.cli.output.HlbPluginImplOutput;
import com.beldetia.calculations.cli.output.MajorMicrospeciesPluginOutput;
import com.beldetia.calculations.cli.output.MarkushEnumerationPluginOutput;
import com.beldetia.calculations.cli.output.MolecularDynamicsPluginOutput;
import com.beldetia.calculations.cli.output.ResonancePluginOutput;
import com.beldetia.calculations.cli.output.StereoisomerPluginOutput;
import com.beldetia.calculations.cli.output.StructuralFrameworksPluginOutput;
import com.beldetia.calculations.cli.output.TautomerizationPluginOutput;
import com.beldetia.calculations.cli.output.logDPluginOutput;
import com.beldetia.calculations.cli.output.logPPluginOutput;
import com.beldetia.calculations.cli.output.pKaPluginOutput;

import java.util.Map;
import java.util.function.Supplier;

class CalculatorPluginOutputRegistry {

    /**
     * Map.ofEntries builds an unmodifiable map and throws at class initialisation on a duplicate
     * key, so each plugin class may appear only once. Adding a formatter means adding one entry
     * here.
     */
    private static final Map<Class<? extends CalculatorPlugin>, Supplier<? extends CalculatorPluginOutput<?>>> ENTRIES = Map.ofEntries(
            output(BemisMurckoPlugin.class, BemisMurckoPluginOutput::new),
            output(ConformationPlugin.class, ConformationPluginOutput::new),
            output(ConformerPlugin.class, ConformerPluginOutput::new),
            output(HBDAPlugin.class, HBDAPluginOutput::new),
            output(HergPlugin.class, HergPluginOutput::new),
            output(HlbPluginImpl.class, HlbPluginImplOutput::new),
            output(logDPlugin.class, logDPluginOutput::new),
            output(logPPlugin.class, logPPluginOutput::new),
            output(MajorMicrospeciesPlugin.class, MajorMicrospeciesPluginOutput::new),
            output(MarkushEnumerationPlugin.class, MarkushEnumerationPluginOutput::new),
            output(MolecularDynamicsPlugin.class, MolecularDynamicsPluginOutput::new),
            output(pKaPlugin.class, pKaPluginOutput::new),
            output(ResonancePlugin.class, ResonancePluginOutput::new),
            output(StereoisomerPlugin.class, StereoisomerPluginOutput::new),
            output(StructuralFrameworksPlugin.class, StructuralFrameworksPluginOutput::new),
            output(TautomerizationPlugin.class, TautomerizationPluginOutput::new)
    );

    /**
     * Typed helper so the compiler checks that each supplier yields a CalculatorPluginOutput
     * parameterised with the same plugin class as its key. The map itself only keeps the looser
     * wildcard types.
     */
    private static <P extends CalculatorPlugin> Map.Entry<Class<P>, Supplier<? extends CalculatorPluginOutput<P>>> output(
            Class<P> pluginClass, Supplier<? extends CalculatorPluginOutput<P>> outputFactory
    ) {
        return Map.entry(pluginClass, outputFactory);
    }

    static CalculatorPluginOutput<?> getOutput(CalculatorPlugin plugin) throws PluginException {
        // getClass gives the exact runtime class, so a subclass of a listed plugin finds no entry
        // and falls through to the service loader. A null plugin throws NullPointerException here.
        Class<? extends CalculatorPlugin> cls = plugin.getClass();
        Supplier<? extends CalculatorPluginOutput<?>> factory = ENTRIES.get(cls);
        if (factory != null) {
            // Neither this branch nor the fallback below passes the plugin to the formatter it
            // returns, so the caller must attach it before calling any getter that reads plugin.
            return factory.get();
        }
        // fall back to a legacy "<plugin class name>Output" service, or the default formatter
        return CalculatorPluginServiceLoader
                .loadInLegacyMode(CalculatorPluginOutput.class, cls.getName() + "Output")
                .orElseGet(CalculatorPluginOutput::new);
    }
}

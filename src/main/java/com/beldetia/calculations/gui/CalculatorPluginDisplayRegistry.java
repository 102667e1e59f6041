/*
 * Maps each known calculator plugin class to a factory for its display, so the GUI can get a fresh
 * display for a plugin instance. The table is built once when the class loads. createDisplay looks
 * up the plugin's exact runtime class in it. If the class is not in the table, it asks the plugin
 * service loader in legacy mode for a class named after the plugin with "Display" appended, and
 * otherwise falls back to a plain CalculatorPluginDisplay.
 */
package com.beldetia.calculations.gui;

import beldetia.marvin.calculations.AlignmentPlugin;
import beldetia.marvin.calculations.ConformerPlugin;
import beldetia.marvin.calculations.ElementalAnalyserPlugin;
import beldetia.marvin.calculations.GeometryPlugin;
import beldetia.marvin.calculations.HBDAPlugin;
import beldetia.marvin.calculations.IsoelectricPointPlugin;
import beldetia.marvin.calculations.MarkushEnumerationPlugin;
import beldetia.marvin.calculations.MolecularDynamicsPlugin;
import beldetia.marvin.calculations.ResonancePlugin;
import beldetia.marvin.calculations.StereoisomerPlugin;
import beldetia.marvin.calculations.TautomerizationPlugin;
import beldetia.marvin.calculations.TopologyAnalyserPlugin;
import beldetia.marvin.calculations.logDPlugin;
import beldetia.marvin.calculations.logPPlugin;
import beldetia.marvin.calculations.pKaPlugin;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.CalculatorPluginServiceLoader;
import beldetia.marvin.plugin.PluginException;

import com.beldetia.calculations.gui.display.AlignmentPluginDisplay;
import com.beldetia.calculations.gui.display.ConformerPluginDisplay;
import com.beldetia.calculations.gui.display.ElementalAnalyserPluginDisplay;
import com.beldetia.calculations.gui.display.GeometryPluginDisplay;
import com.beldetia.calculations.gui.display.HBDAPluginDisplay;
import com.beldetia.calculations.gui.display.IsoelectricPointPluginDisplay;
import com.beldetia.calculations.gui.display.MarkushEnumerationPluginDisplay;
import com.beldetia.calculations.gui.display.MolecularDynamicsPluginDisplay;
import com.beldetia.calculations.gui.display.ResonancePluginDisplay;
import com.beldetia.calculations.gui.display.StereoisomerPluginDisplay;
import com.beldetia.calculations.gui.display.TautomerizationPluginDisplay;
import com.beldetia.calculations.gui.display.TopologyAnalyserPluginDisplay;
import com.beldetia.calculations.gui.display.logDPluginDisplay;
import com.beldetia.calculations.gui.display.logPPluginDisplay;
import com.beldetia.calculations.gui.display.pKaPluginDisplay;

import java.util.Map;
import java.util.function.Supplier;

class CalculatorPluginDisplayRegistry {

    /**
     * Map.ofEntries makes an unmodifiable map and throws IllegalArgumentException during class
     * initialization if a plugin class is listed twice, so a duplicated entry breaks loading of
     * this class. Keys are matched by exact class, so a subclass of a listed plugin does not find
     * its parent's entry.
     */
    private static final Map<Class<? extends CalculatorPlugin>, Supplier<? extends CalculatorPluginDisplay<?>>>
            ENTRIES = Map.ofEntries(
            display(AlignmentPlugin.class, AlignmentPluginDisplay::new),
            display(ConformerPlugin.class, ConformerPluginDisplay::new),
            display(ElementalAnalyserPlugin.class, ElementalAnalyserPluginDisplay::new),
            display(GeometryPlugin.class, GeometryPluginDisplay::new),
            display(HBDAPlugin.class, HBDAPluginDisplay::new),
            display(IsoelectricPointPlugin.class, IsoelectricPointPluginDisplay::new),
            display(logDPlugin.class, logDPluginDisplay::new),
            display(logPPlugin.class, logPPluginDisplay::new),
            display(MarkushEnumerationPlugin.class, MarkushEnumerationPluginDisplay::new),
            display(MolecularDynamicsPlugin.class, MolecularDynamicsPluginDisplay::new),
            display(pKaPlugin.class, pKaPluginDisplay::new),
            display(ResonancePlugin.class, ResonancePluginDisplay::new),
            display(StereoisomerPlugin.class, StereoisomerPluginDisplay::new),
            display(TautomerizationPlugin.class, TautomerizationPluginDisplay::new),
            display(TopologyAnalyserPlugin.class, TopologyAnalyserPluginDisplay::new)
    );

    /**
     * The shared type parameter P ties each display factory to its plugin class, so pairing a
     * plugin with a display for another plugin type fails to compile; the entry is widened to
     * wildcards only when it enters the map.
     */
    private static <P extends CalculatorPlugin> Map.Entry<Class<P>, Supplier<? extends CalculatorPluginDisplay<P>>> display(
            Class<P> pluginClass,
            Supplier<? extends CalculatorPluginDisplay<P>> displayFactory
    ) {
        return Map.entry(
                pluginClass,
                displayFactory
        );
    }

    /**
     * A null plugin throws NullPointerException at getClass. For a plugin of class a.b.FooPlugin
     * not in the table, the loader is asked for a.b.FooPluginDisplay. If the loader's Optional is
     * empty, a generic display is built.
     */
    static CalculatorPluginDisplay<?> createDisplay(CalculatorPlugin plugin) throws PluginException {
        Class<? extends CalculatorPlugin> cls = plugin.getClass();
        Supplier<? extends CalculatorPluginDisplay<?>> factory = ENTRIES.get(cls);
        if (factory != null) {
            // The suppliers are constructor references, so each call returns a new display
            // instance rather than a shared one.
            return factory.get();
        }
        return CalculatorPluginServiceLoader
                .loadInLegacyMode(
                        CalculatorPluginDisplay.class,
                        cls.getName() + "Display"
                )
                .orElseGet(CalculatorPluginDisplay::new);
    }
}

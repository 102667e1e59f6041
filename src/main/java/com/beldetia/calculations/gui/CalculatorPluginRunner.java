package com.beldetia.calculations.gui;

/**
 * An interface for running a calculator plugin in the GUI.
 */
public interface CalculatorPluginRunner {

    /**
     * Runs the plugin described by data; failures are reported, not thrown.
     */
    void run(CalculatorPluginParameters data);
}

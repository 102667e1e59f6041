/*
 * Shows topology analyser results with the inherited two-pane display, unchanged.
 */
package com.beldetia.calculations.gui.display;

import beldetia.marvin.calculations.TopologyAnalyserPlugin;

public class TopologyAnalyserPluginDisplay extends MultipleDataDisplay<TopologyAnalyserPlugin> {
}

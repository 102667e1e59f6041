/*
 * Command-line options for ObservationTool. JCommander binds them to the annotated package-private
 * fields, with input "-", depth 2 and every mode flag off by default.
 */
package com.beldetia.calculations.tautomerization.cli;

import com.beust.jcommander.Parameter;

public class ObservationToolParameters {
    @Parameter(names = "-h", description = "Print usage and exit", help = true)
    boolean help;

    @Parameter(names = "-in", description = "Input location of jsonl log file")
    String in = "-";

    /**
     * Maximum number of non-framework frames followed per record in the tree mode.
     */
    @Parameter(names = "-depth", description = "Processing depth")
    int depth = 2;

    @Parameter(names = "-printOnlyModules", description = "Print only module info")
    boolean printOnlyModules = false;

    /**
     * Ignored when -printOnlyModules is also given.
     */
    @Parameter(names = "-printOnlyPluginAccessReport", description = "Print only plugin access report")
    boolean printOnlyPluginAccessReport = false;

    @Parameter(names = "-separate", description = "Print separate invocation trees based on stored work dir")
    boolean separate = false;
}

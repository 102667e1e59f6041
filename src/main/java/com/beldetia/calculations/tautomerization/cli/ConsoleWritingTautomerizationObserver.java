/*
 * Prints a notice to stderr when created and, on each constructor() notification, a prefixed
 * message followed by the compact non-framework stack trace built by StackTraces.
 */
package com.beldetia.calculations.tautomerization.cli;

import com.beldetia.calculations.tautomerization.TautomerizationObserver;

/**
 * Observer printing each observed tautomerization constructor call to stderr.
 */
public final class ConsoleWritingTautomerizationObserver implements TautomerizationObserver {

    private final String printPrefix = "[TautomerizationObserver] ";

    /**
     * The path argument is ignored; only the initialization notice is printed.
     */
    public ConsoleWritingTautomerizationObserver(String path) {
        System.err.println(printPrefix + "initialized.");
    }

    @Override
    public void constructor() {
        StringBuilder msg = new StringBuilder();
        // Because this class is in the framework set of StackTraces, the trace starts at the
        // caller of constructor().
        msg.append(printPrefix).append(" Tautomerization() constructor invoked.").append(StackTraces.createCompactNonFrameworkTrace());
        System.err.println(msg.toString());
    }
}

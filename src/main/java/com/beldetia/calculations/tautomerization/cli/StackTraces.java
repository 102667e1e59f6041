/*
 * Captures the current thread's stack as a list of TE transfer objects and can render it
 * compactly. createTrace marks frames of StackTraces and of the two observers as framework frames.
 * It also shortens class names that start with a prefix from a fixed table. The compact form joins
 * the non-framework frames, each preceded by " | ". FileWritingTautomerizationObserver stores the
 * full list, ConsoleWritingTautomerizationObserver prints the compact string, and ObservationTool
 * groups and classifies frames with TE.toString and isTautPluginConstructor.
 */
package com.beldetia.calculations.tautomerization.cli;

import beldetia.marvin.calculations.TautomerizationPlugin;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects the current stack trace for the tautomerization observers.
 */
@Deprecated
class StackTraces {

    // Attributes:
    private static final Set<String> frameworkClassName = ImmutableSet.of(
            StackTraces.class.getName(),
            ConsoleWritingTautomerizationObserver.class.getName(),
            FileWritingTautomerizationObserver.class.getName());
    /**
     * ImmutableMap keeps this order, and the loop in createTrace lets a later match overwrite an
     * earlier one. Because shorter prefixes come first, the longest listed match wins, e.g.
     * "beldetia.marvin.calculations.Foo" becomes "ch.m.c.Foo" rather than "ch.m.calculations.Foo".
     */
    private static final Map<String, String> abbreviatedPrefixes = ImmutableMap.of(
            "beldetia.calculations", "ch.c",
            "beldetia.marvin", "ch.m",
            "beldetia.marvin.calculations", "ch.m.c",
            "beldetia.marvin.calculations.tautomerization", "ch.m.c.t");

    public static List<TE> createTrace() {
        // The captured stack starts inside createTrace itself, which is why StackTraces is in the
        // framework set.
        Throwable throwable = (new Throwable()).fillInStackTrace();

        ImmutableList.Builder<TE> ret = new ImmutableList.Builder();
        for (StackTraceElement element : throwable.getStackTrace()) {
            TE e = new TE();
            e.className = element.getClassName();
            e.fileName = element.getFileName();
            e.lineNumber = element.getLineNumber();
            e.methodName = element.getMethodName();
            // Exact class-name match only, so nested classes of the observers are not marked.
            e.fw = frameworkClassName.contains(e.className);
            for (Map.Entry<String, String> abbreviation : abbreviatedPrefixes.entrySet()) {
                if (e.className.startsWith(abbreviation.getKey())) {
                    e.abbreviatedClassName = abbreviation.getValue() + e.className.substring(abbreviation.getKey().length());
                }
            }
            ret.add(e);
        }
        return ret.build();
    }

    /**
     * Each frame has the same text as TE.toString, with " | " in front of it, so output starts
     * with a separator.
     */
    public static void appendCompactNonFrameworkTrace(StringBuilder ret) {
        createTrace().stream().filter(te -> !te.fw).forEachOrdered(te -> {
            ret.append(" | ")
                    .append((te.abbreviatedClassName == null) ? te.className : te.abbreviatedClassName)
                    .append('.')
                    .append(te.methodName);
            // Without a file name the location part is left out entirely, whatever the line
            // number.
            if (te.fileName != null) {
                ret.append("(")
                        .append(te.fileName)
                        .append(":")
                        .append(te.lineNumber)
                        .append(")");
            }
        });
    }

    public static String createCompactNonFrameworkTrace() {
        StringBuilder ret = new StringBuilder();
        appendCompactNonFrameworkTrace(ret);
        return ret.toString();
    }

    // Helpers:
    /**
     * Transfer object for stack trace elements
     */
    public static class TE {

        public String methodName;

        public String className;

        public String abbreviatedClassName;

        public String fileName;

        /**
         * Stays -1 until copied from a stack element, which may itself report a negative number
         * when the line is unknown.
         */
        public int lineNumber = -1;

        /**
         * True if the element belongs to an observer framework class.
         */
        public boolean fw = false;

        @Override
        public String toString() {
            StringBuilder ret = new StringBuilder();
            ret.append((abbreviatedClassName == null) ? className : abbreviatedClassName)
                    .append('.')
                    .append(methodName);
            if (fileName != null) {
                ret.append("(")
                        .append(fileName)
                        .append(":")
                        .append(lineNumber)
                        .append(")");
            }
            return ret.toString();
        }

        /**
         * True only for the constructor of TautomerizationPlugin, matched by exact class name;
         * ObservationTool uses this to count plugin access.
         */
        public boolean isTautPluginConstructor() {
            return TautomerizationPlugin.class.getName().equals(className)
                    && "<init>".equals(methodName);
        }
    }
}

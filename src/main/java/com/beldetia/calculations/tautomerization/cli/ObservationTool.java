/*
 * Command-line reader for the JSON lines written by FileWritingTautomerizationObserver, with
 * options parsed by JCommander into ObservationToolParameters. main picks one mode by precedence:
 * help, then the sorted module list, then the per-module plugin access report, and otherwise an
 * invocation tree. Each mode streams the input once through CmdlineUtils, shows a ConsolePO
 * progress meter on stderr, and turns every line into a Dto with Gson. The tree mode walks each
 * record's non-framework frames down to the depth limit, building shared Level nodes keyed by
 * frame text, then prints the working directories and the tree.
 */
package com.beldetia.calculations.tautomerization.cli;

import com.beust.jcommander.JCommander;
import com.beldetia.calculations.common.ConsolePO;
import com.beldetia.calculations.common.SubProgressObserver;
import com.beldetia.calculations.util.CloseableLineIterator;
import com.beldetia.calculations.util.CmdlineUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class ObservationTool {

    /**
     * Lists each distinct module name once, sorted; a null module from a record without one is
     * kept and comes first.
     */
    private static void printModules(ObservationToolParameters params) throws IOException {
        Set<String> modules = new HashSet<>();
        try (
                CloseableLineIterator jsons = CmdlineUtils.lineIteratorFromLocation(params.in, true);
                SubProgressObserver po = new ConsolePO(System.err, "Reading input", 1000)) {
            while (jsons.hasNext()) {
                String json = jsons.next();
                FileWritingTautomerizationObserver.Dto dto = new Gson().fromJson(json, FileWritingTautomerizationObserver.Dto.class);
                modules.add(dto.module);
                po.worked(1);
            }
        }
        List<String> sortedModuleNames = new ArrayList<>();
        sortedModuleNames.addAll(modules);
        // nullsFirst is needed because the set can hold null, which natural ordering alone would
        // reject.
        Collections.sort(sortedModuleNames, Comparator.nullsFirst(Comparator.naturalOrder()));
        sortedModuleNames.stream().forEachOrdered(System.out::println);
    }

    /**
     * A key seen for the first time starts at 1; afterwards each call adds 1.
     */
    private static void inc(Map<String, Long> map, String key) {
        if (!map.containsKey(key)) {
            map.put(key, 1L);
        } else {
            map.put(key, map.get(key) + 1L);
        }
    }

    /**
     * Counts per module how many records were created from the plugin constructor versus
     * elsewhere, and lists the distinct other call sites.
     */
    private static void printPluginAccessReport(ObservationToolParameters params) throws IOException {
        Set<String> modules = new HashSet<>();
        Map<String, Long> pluginAccesCounts = new HashMap<>();
        Map<String, Long> nonPluginAccesCounts = new HashMap<>();
        Map<String, Set<String>> nonPluginAccesLocations = new HashMap<>();

        try (
                CloseableLineIterator jsons = CmdlineUtils.lineIteratorFromLocation(params.in, true);
                SubProgressObserver po = new ConsolePO(System.err, "Reading input", 1000)) {
            while (jsons.hasNext()) {
                String json = jsons.next();
                FileWritingTautomerizationObserver.Dto dto = new Gson().fromJson(json, FileWritingTautomerizationObserver.Dto.class);

                String module = dto.module;
                // The first sighting of a module seeds zero counts and an empty set, so the
                // unboxing gets below never meet a missing key.
                if (!modules.contains(module)) {
                    modules.add(module);
                    pluginAccesCounts.put(module, 0L);
                    nonPluginAccesCounts.put(module, 0L);
                    nonPluginAccesLocations.put(module, new HashSet<>());
                }

                Optional<StackTraces.TE> fnfwte = dto.getSecondNonFwTe();
                // Records with fewer than two non-framework frames count toward neither total, and
                // they also skip the progress step below.
                if (!fnfwte.isPresent()) {
                    continue;
                }
                // The caller's caller decides the category: TautomerizationPlugin.<init> counts as
                // plugin access, and any other frame text is added as a distinct location.
                if (fnfwte.get().isTautPluginConstructor()) {
                    inc(pluginAccesCounts, module);
                } else {
                    inc(nonPluginAccesCounts, module);
                    nonPluginAccesLocations.get(module).add(fnfwte.get().toString());
                }

                po.worked(1);
            }
        }

        List<String> sortedModuleNames = new ArrayList<>();
        sortedModuleNames.addAll(modules);
        Collections.sort(sortedModuleNames, Comparator.nullsFirst(Comparator.naturalOrder()));

        sortedModuleNames.stream().forEachOrdered((module) -> {
            System.out.println(module);
            long pact = pluginAccesCounts.get(module);
            long npact = nonPluginAccesCounts.get(module);
            // Zero counts are left out, so a module whose records were all skipped prints just its
            // name and a blank line.
            if (pact > 0) {
                System.out.println("   Plugin acces count:     " + pact);
            }
            if (npact > 0) {
                System.out.println("   Non-Plugin acces count: " + npact);
                // Locations come from a HashSet, so their print order is not fixed.
                nonPluginAccesLocations.get(module).stream().forEachOrdered((location) -> {
                    System.out.println("                           " + location);
                });
            }
            System.out.println();
        });
    }

    public static void main(String[] args) throws Exception {
        ObservationToolParameters params = new ObservationToolParameters();
        JCommander jc = new JCommander(params);
        jc.parse(args);

        // Help returns before any input is read.
        if (params.help) {
            jc.setProgramName(ObservationTool.class.toString());
            jc.usage();
            return;
        }

        // printOnlyModules is checked first, so it wins when both report flags are set.
        if (params.printOnlyModules) {
            printModules(params);
            return;
        }

        if (params.printOnlyPluginAccessReport) {
            printPluginAccessReport(params);
            return;
        }

        // The root's own count stays 0 because forChild only increments the child it returns.
        Level root = new Level("<root>");

        // Log work dirs:
        Set<String> workdirs = new HashSet<>();
        
        try (
                CloseableLineIterator jsons = CmdlineUtils.lineIteratorFromLocation(params.in, true);
                SubProgressObserver po = new ConsolePO(System.err, "Reading input", 1000)) {
            while (jsons.hasNext()) {
                String json = jsons.next();
                FileWritingTautomerizationObserver.Dto dto = new Gson().fromJson(json, FileWritingTautomerizationObserver.Dto.class);

                workdirs.add(dto.path);

                // Counts only the non-framework frames taken, so framework frames do not use up
                // depth.
                int i = 0;

                Level current = root;
                // The working-directory node is an extra level that does not count toward depth.
                if (params.separate) {
                    current = current.forChild("Invoked from " + dto.path);
                }

                // The stack is stored innermost first, so the first tree level is the nearest
                // caller. With depth 2 and non-framework frames [A, B, C], the path is root, A, B,
                // and A and B each gain 1.
                for (StackTraces.TE te : dto.stack) {
                    if (te.fw) {
                        continue;
                    }
                    if (i >= params.depth) {
                        break;
                    }

                    current = current.forChild(te.toString());
                    i++;
                }
                po.worked(1);
            }
        }

        System.out.println("Workdirs");
        // Directories print in HashSet order.
        workdirs.forEach(s -> System.out.println("    " + s));
        System.out.println();

        System.out.println();
        root.printRecursive(System.out);
    }

    // Helper:
    /**
     * Node of the invocation tree, counting the calls passing through a location.
     */
    static class Level {
        /**
         * The frame text, or the working-directory label, that identifies this node among its
         * siblings.
         */
        final String loc;
        final Map<String, Level> children;
        /**
         * Number of records whose path passed through this node.
         */
        int callCount;
        
        public Level(String loc){
            this.loc = loc;
            this.children = new HashMap<>();
            this.callCount = 0;
        }
        
        /**
         * Creates the child on first use and then counts the visit, so passing through a node
         * always increments its count.
         */
        public Level forChild(String loc) {
            if(!children.containsKey(loc)) {
                children.put(loc, new Level(loc));
            }
            Level ret = children.get(loc);
            ret.callCount++;
            return ret;
        }
        
        /**
         * hn tells whether this node has a later sibling; if so, its descendants get a "|  "
         * column that continues the sibling line, otherwise blank indentation. Children print in
         * HashMap order.
         */
        private void traverse(PrintStream out, Level level, String prefix, boolean hn) {
            StringBuilder line = new StringBuilder();
            line.append(prefix);
            line.append("+- ").append(level.loc).append(" [").append(level.callCount).append("]");
            out.println(line.toString());
            Iterator<Map.Entry<String, Level>> ei = level.children.entrySet().iterator();
            while(ei.hasNext()) {
                Map.Entry<String, Level> e = ei.next();
                String nextPrefix = prefix + (hn ? "|  ": "   ");
                e.getValue().traverse(out, e.getValue(), nextPrefix, ei.hasNext());
            }
        }

        public void printRecursive(PrintStream out) {
            // The root has no siblings, so its children are indented with blanks.
            traverse(out, this, "", false);
        }
    }
}

/*
 * Records each constructor() notification as one JSON line. The line holds the time in
 * milliseconds, the normalized absolute working directory, a module name and the full stack trace
 * from StackTraces. The module name is read from an environment variable once, at construction.
 * The constructor chooses the sink once: "-2" selects stderr, and any other non-empty string names
 * a file that every record is appended to in UTF-8. ObservationTool reads these lines back into
 * Dto.
 */
package com.beldetia.calculations.tautomerization.cli;

import com.beldetia.calculations.tautomerization.TautomerizationObserver;
import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.FileUtils;

public final class FileWritingTautomerizationObserver implements TautomerizationObserver{


    /**
     * @param target path to write to, or "-2" to write to stderr.
     */
    @SuppressWarnings("squid:S3877")
    public FileWritingTautomerizationObserver(String target) {
        // Field initializers run before this body, so the variable name is already set here;
        // moduleName stays null when the variable is not defined.
        this.moduleName = System.getenv(MODULE_NAME_ENV_VAR);
        System.err.println("File writing tautomerization observer initialized. Target: " + target);
        if("-2".equals(target)) {
            System.err.println("    Use stderr");
            this.stderr = true;
            this.outfile = null;
        } else {
            // Only the empty string is rejected; any other text is taken as a file path without
            // further checks.
            if(target.isEmpty()) {
                throw new IllegalArgumentException("No output location specified.");
            }
            this.stderr = false;
            this.outfile = new File(target);
        }
    }

    @Override
    public void constructor() {
        Dto dto = new Dto();
        dto.timestamp = System.currentTimeMillis();
        dto.path = Paths.get(".").toAbsolutePath().normalize().toString();
        dto.stack = StackTraces.createTrace();
        dto.module = moduleName;
        String jsonl = new Gson().toJson(dto);
        if(stderr) {
            System.err.println(jsonl);
        } else {
            // Appends on one instance are serialized so two records cannot interleave in the file;
            // any write failure is caught and that record is dropped silently.
            synchronized (this) {
                try {
                    FileUtils.writeStringToFile(outfile, jsonl + "\n", Charsets.UTF_8, true);
                } catch (Exception e) {
                    // omit
                }
            }
        }
    }

    // Attributes:

    /**
     * Where to write logs, if any.
     */
    private final File outfile;

    /**
     * If true, then write logs to stderr.
     */
    private final boolean stderr;

    private final String moduleName;

    /**
     * Name of the environment variable holding the module name.
     */
    public final String MODULE_NAME_ENV_VAR = "com_beldetia_calculations_file_writing_tautomerization_observer_module_name";

    // Helpers:

    public static class Dto {
        /**
         * Milliseconds since the epoch, taken when the notification arrives.
         */
        long timestamp;
        String path;
        /**
         * May be null when the environment variable was unset; ObservationTool keeps null as a
         * module of its own.
         */
        String module;
        List<StackTraces.TE> stack;

        /**
         * Returns the second stack element which is not in the framework layer.
         */
        public Optional<StackTraces.TE> getSecondNonFwTe() {
            // In a written trace, the first non-framework frame is whoever called constructor(),
            // so this returns that caller's own caller. For non-framework frames [A, B, C] it
            // returns B, and it is empty when there are fewer than two.
            return stack.stream().filter(e -> !e.fw).skip(1).findFirst();
        }

    }
}

/* Stand-in for the framework's CliInvocation: parses the command line by JCommander into the program's parameters object and the common options (-verbose, -stat), prints the help when a help parameter is given, validates, creates the statistics object when asked and launches the program, printing its statistics as JSON and its errors. */
package com.beldetia.overlap.cli.invocation;

import com.beldetia.calculations.util.CmdlineUtils;
import com.beust.jcommander.JCommander;
import com.beust.jcommander.Parameter;
import com.beust.jcommander.ParameterException;
import com.google.gson.GsonBuilder;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * A command-line run: {@code parseParameters(args, P.class).forAnyHelpParameter(..).validateParameters(..)
 * .statProf(S.class).launch(..)}. Once help is printed or an error is reported the later steps do nothing.
 * Errors are printed to standard error and end the program with status 1.
 *
 * @param <P> the parameters type: JCommander-annotated fields, a no-argument constructor
 * @param <S> the statistics type: public fields, a no-argument constructor; printed as JSON
 */
public final class CliInvocation<P, S> {

    /** The program run with its parameters and environment. */
    @FunctionalInterface
    public interface Launcher<P, S> {
        void launch(P params, CliInvocationEnv2<S> env) throws Exception;
    }

    /** Options every program has. */
    static final class CommonOptions {
        @Parameter(names = "-verbose", description = "Print what is done, the progress and the running time to standard error")
        boolean verbose = false;

        @Parameter(names = "-stat", description = "Write the statistics of the run as JSON to this location (\"-\": standard output, \"-2\": standard error)")
        String stat = null;
    }

    private final String[] args;
    private final long startTime;
    private final P params;
    private final CommonOptions common;
    private final Class<S> statClass;
    private boolean finished;

    private CliInvocation(String[] args, long startTime, P params, CommonOptions common, Class<S> statClass,
            boolean finished) {
        this.args = args;
        this.startTime = startTime;
        this.params = params;
        this.common = common;
        this.statClass = statClass;
        this.finished = finished;
    }

    /** Parses the arguments into a new parameters object; an unknown option or a bad value is an error. */
    public static <P> CliInvocation<P, Void> parseParameters(String[] args, Class<P> parametersClass) {
        CliInvocation<P, Void> ret = new CliInvocation<>(args, System.currentTimeMillis(),
                newInstance(parametersClass), new CommonOptions(), null, false);
        try {
            JCommander.newBuilder().addObject(ret.params).addObject(ret.common).build().parse(args);
        } catch (ParameterException e) {
            ret.fail(sentence("Invalid command line: " + e.getMessage()) + helpHint(parametersClass));
        }
        return ret;
    }

    /**
     * If a help parameter (a boolean {@code @Parameter(help = true)} field) is set, prints the help
     * text and the common options to standard output; nothing more is done then.
     */
    public CliInvocation<P, S> forAnyHelpParameter(Supplier<String> help) {
        if (!finished && helpAsked()) {
            PrintStream out = CmdlineUtils.getOut();
            out.println(help.get());
            out.println();
            out.println("Common options:");
            for (Field f : CommonOptions.class.getDeclaredFields()) {
                Parameter p = f.getAnnotation(Parameter.class);
                if (p != null) {
                    out.println("    " + String.join(", ", p.names()));
                    out.println("        " + p.description());
                }
            }
            out.flush();
            finished = true;
        }
        return this;
    }

    /** Runs the validation; an IllegalArgumentException it throws is reported as an error. */
    public CliInvocation<P, S> validateParameters(Consumer<? super P> validator) {
        if (!finished) {
            try {
                validator.accept(params);
            } catch (IllegalArgumentException e) {
                fail(sentence("Invalid parameters: " + e.getMessage()) + helpHint(params.getClass()));
            }
        }
        return this;
    }

    /** Sets the statistics type; its object is created at launch when -stat is given. */
    public <T> CliInvocation<P, T> statProf(Class<T> statisticsClass) {
        return new CliInvocation<>(args, startTime, params, common, statisticsClass, finished);
    }

    /**
     * Runs the program unless help was printed or an error reported. Then writes the statistics
     * when asked (also after a failure), and reports an exception of the program as an error.
     */
    public void launch(Launcher<? super P, S> launcher) {
        if (finished) {
            return;
        }
        finished = true;
        S stat = null;
        if (common.stat != null) {
            if (statClass == null) {
                fail("This program keeps no statistics.");
                return;
            }
            stat = newInstance(statClass);
        }
        PrintStream err = CmdlineUtils.getErr();
        CliInvocationEnv2<S> env = new CliInvocationEnv2<>(args, startTime, common.verbose, stat, err);
        Exception failure = null;
        try {
            launcher.launch(params, env);
        } catch (Exception e) {
            failure = e;
        } finally {
            env.shutdown();
        }
        if (stat != null) {
            try (PrintStream ps = CmdlineUtils.printStreamFromLocation(common.stat)) {
                ps.println(new GsonBuilder().setPrettyPrinting().serializeSpecialFloatingPointValues().create().toJson(stat));
            } catch (FileNotFoundException e) {
                err.println("Cannot write statistics: " + e.getMessage());
            }
        }
        if (failure != null) {
            if (common.verbose) {
                failure.printStackTrace(err);
            }
            fail("Error: " + failure);
        }
    }

    private boolean helpAsked() {
        for (Field f : params.getClass().getDeclaredFields()) {
            Parameter p = f.getAnnotation(Parameter.class);
            if (p != null && p.help() && f.getType() == boolean.class) {
                try {
                    f.setAccessible(true);
                    if (f.getBoolean(params)) {
                        return true;
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return false;
    }

    /** " Use -h for help." with the first name of the help parameter, if there is one. */
    private static String helpHint(Class<?> parametersClass) {
        for (Field f : parametersClass.getDeclaredFields()) {
            Parameter p = f.getAnnotation(Parameter.class);
            if (p != null && p.help() && p.names().length > 0) {
                return " Use " + p.names()[0] + " for help.";
            }
        }
        return "";
    }

    private static String sentence(String s) {
        return s.endsWith(".") ? s : s + ".";
    }

    private void fail(String message) {
        finished = true;
        PrintStream err = CmdlineUtils.getErr();
        err.println(message);
        err.flush();
        CmdlineUtils.exit(1);
    }

    private static <T> T newInstance(Class<T> c) {
        try {
            Constructor<T> cons = c.getDeclaredConstructor();
            cons.setAccessible(true);
            return cons.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + c.getName(), e);
        }
    }
}

/* Stand-in for the framework's CLQ: a command-line parser that looks up options and positional arguments one by one and then hands out what no lookup used. */
package beldetia.common.util;

import java.util.Arrays;

/**
 * Command-line query: the caller looks up each option it knows; every lookup marks the tokens it
 * takes as used, and {@link #notUsed()} then returns the remaining arguments in order.
 * <p>
 * Options are matched case-sensitively and exactly, by their short or long spelling. A lookup
 * with count n takes the option and n - 1 following values. A value is a token that no lookup
 * used yet and that is not an option: a token starting with "-" is an option unless it is "-"
 * alone or a number. Without a range, an option that lacks its values is not taken (the lookup
 * returns null and the token stays unused); with a range ("a|b|..."), only tokens of the range
 * count as values and the option is taken with as many as follow, possibly none.
 */
public class CLQ {

    private final String[] args;
    private final boolean[] used;
    private final String usage;

    /**
     * @param args the command-line arguments
     * @param usage text added to the messages of ArgumentException, or null
     */
    public CLQ(String[] args, String usage) {
        this.args = args.clone();
        this.used = new boolean[args.length];
        this.usage = usage;
    }

    /**
     * Looks up an option.
     * @param shortName short spelling, for example "-o"
     * @param longName long spelling, for example "--output"
     * @param description help text of the option (not shown by this class)
     * @param count number of tokens: 1 for a flag, 2 for an option with one value
     * @param required whether a missing option is an error
     * @param multiple whether the option may repeat; the first occurrence is taken
     * @return the option, or null if it is not given
     * @throws ArgumentException if a required option is not given
     */
    public Parameter lookup(String shortName, String longName, String description, int count,
            boolean required, boolean multiple) throws ArgumentException {
        return lookup(shortName, longName, description, count, required, multiple, null);
    }

    /**
     * Looks up an option whose values must come from a range.
     * @param shortName short spelling
     * @param longName long spelling
     * @param description help text of the option (not shown by this class)
     * @param count largest number of tokens, the option included
     * @param required whether a missing option is an error
     * @param multiple whether the option may repeat; the first occurrence is taken
     * @param range accepted values separated by "|" (case ignored), or null for any value
     * @return the option, or null if it is not given
     * @throws ArgumentException if a required option is not given
     */
    public Parameter lookup(String shortName, String longName, String description, int count,
            boolean required, boolean multiple, String range) throws ArgumentException {
        String[] accepted = range == null ? null : range.split("\\|");
        for (int i = 0; i < args.length; i++) {
            if (used[i] || !(args[i].equals(shortName) || args[i].equals(longName))) {
                continue;
            }
            int n = 0;
            while (n < count - 1 && isValue(i + 1 + n, accepted)) {
                n++;
            }
            if (accepted != null || n >= count - 1) {
                return take(i, n);
            }
        }
        return missing(longName, required);
    }

    /**
     * Looks up an option without a description.
     * @see #lookup(String, String, String, int, boolean, boolean)
     */
    public Parameter lookup(String shortName, String longName, int count,
            boolean required, boolean multiple) throws ArgumentException {
        return lookup(shortName, longName, "", count, required, multiple, null);
    }

    /**
     * Looks up an option with one value.
     * @see #lookup(String, String, String, int, boolean, boolean)
     */
    public Parameter lookup(String shortName, String longName, String description,
            boolean required, boolean multiple) throws ArgumentException {
        return lookup(shortName, longName, description, 2, required, multiple, null);
    }

    /**
     * Looks up the argument at a position; its name is the token there, its values the
     * count - 1 tokens after it.
     * @param index position in the arguments, from 0
     * @param count number of tokens
     * @param description help text of the argument (not shown by this class)
     * @param required whether a missing argument is an error
     * @param multiple not used for a position
     * @return the argument, or null if there are too few unused tokens there
     * @throws ArgumentException if a required argument is missing
     */
    public Parameter lookup(int index, int count, String description,
            boolean required, boolean multiple) throws ArgumentException {
        boolean free = index + count <= args.length;
        for (int i = index; free && i < index + count; i++) {
            free = !used[i];
        }
        return free ? take(index, count - 1) : missing("argument " + (index + 1), required);
    }

    /**
     * Returns the first argument no lookup used and marks it used.
     * @return the argument, or null if every argument is used
     * @throws ArgumentException if that argument is an option no lookup took
     */
    public String notUsed() throws ArgumentException {
        for (int i = 0; i < args.length; i++) {
            if (!used[i]) {
                used[i] = true;
                if (isOption(args[i])) {
                    throw error("Unknown option or missing value: " + args[i]);
                }
                return args[i];
            }
        }
        return null;
    }

    private boolean isValue(int i, String[] accepted) {
        if (i >= args.length || used[i] || isOption(args[i])) {
            return false;
        }
        return accepted == null || Arrays.stream(accepted).anyMatch(args[i]::equalsIgnoreCase);
    }

    private static boolean isOption(String s) {
        if (s.length() < 2 || s.charAt(0) != '-') {
            return false;
        }
        try {
            Double.parseDouble(s);
            return false;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    private Parameter take(int i, int n) {
        Arrays.fill(used, i, i + n + 1, true);
        return new Parameter(args[i], Arrays.copyOfRange(args, i + 1, i + 1 + n));
    }

    private Parameter missing(String name, boolean required) throws ArgumentException {
        if (required) {
            throw error("Missing " + name);
        }
        return null;
    }

    private ArgumentException error(String message) {
        return new ArgumentException(usage == null ? message : message + System.lineSeparator() + usage);
    }

    /**
     * An option or positional argument found by a lookup.
     */
    public static class Parameter {

        private final String name;
        private final String[] values;

        Parameter(String name, String[] values) {
            this.name = name;
            this.values = values;
        }

        /**
         * @return the token found: the option as written, or the positional argument
         */
        public String name() {
            return name;
        }

        /**
         * @return the number of values after the name
         */
        public int size() {
            return values.length;
        }

        /**
         * @return the first value, or null if there is none
         */
        public String getString() {
            return values.length > 0 ? values[0] : null;
        }

        /**
         * @return the first value as a number
         * @throws ArgumentException if there is no value or it is not a number
         */
        public double getDouble() throws ArgumentException {
            try {
                if (values.length > 0) {
                    return Double.parseDouble(values[0]);
                }
            } catch (NumberFormatException e) {
                // reported below
            }
            throw new ArgumentException("Not a number for " + name + ": " + getString());
        }
    }
}

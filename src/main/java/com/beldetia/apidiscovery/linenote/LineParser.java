/*
 * Turns a linenote string, a command optionally followed by comma-separated key or key:value
 * pairs, into a ParseRes, and can also replace pattern matches inside the values. Parsing walks
 * one peeking character iterator: fetchString takes a run of allowed characters, forward skips
 * whitespace and at most one separator, and trim strips whitespace from values. The substituting
 * overload runs the plain parse first and then rewrites each value into a new result. No state is
 * kept between calls apart from the logger.
 */
package com.beldetia.apidiscovery.linenote;

import com.google.common.base.CharMatcher;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.common.collect.PeekingIterator;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class LineParser {

    private static Log LOG = LogFactory.getLog(LineParser.class);

    /**
     * Each call fetches the next sequence of characters that match the matcher.
     */
    static String fetchString(PeekingIterator<Character> c, CharMatcher allowed) {
        StringBuilder ret = new StringBuilder();
        while (c.hasNext() && allowed.matches(c.peek())) {
            ret.append(c.next());
        }
        // An empty run is an error, so an empty input or a disallowed character where a key or
        // command is expected fails here with an IllegalArgumentException that has no message.
        if (ret.length() == 0) {
            throw new IllegalArgumentException();
        }
        return ret.toString();
    }

    /**
     * Removes initial and final whitespace.
     *
     * @param s
     * @return
     */
    static String trim(String s, CharMatcher ws) {
        if (s.isEmpty()) {
            return s;
        }
        // When neither end is whitespace the string is returned unchanged without scanning.
        if (!ws.matches(s.charAt(0)) && !ws.matches(s.charAt(s.length() - 1))) {
            return s;
        }
        int start = 0;
        while (start < s.length() && ws.matches(s.charAt(start))) {
            ++start;
        }
        int end = s.length() - 1;
        // The end scan stops at start, so an all-whitespace string leaves end at start - 1 and
        // yields the empty string below.
        while (end >= start && ws.matches(s.charAt(end))) {
            --end;
        }
        if (start > end) {
            return "";
        }
        return s.substring(start, end + 1);
    }

    /**
     * Digests whitespace, separator and whitespace. Returns true if finds a separator character in between two whitespace
     * sequences.
     */
    static boolean forward(PeekingIterator<Character> c, CharMatcher ws, CharMatcher sep) {
        while (c.hasNext() && ws.matches(c.peek())) {
            c.next();
        }
        // Running out of input after whitespace also returns false, so callers check hasNext to
        // tell the end of input from a missing separator.
        if (!c.hasNext()) {
            return false;
        }
        boolean ret = sep.matches(c.peek());
        if (ret) {
            // Only one separator is consumed: in "cmd, a,,b" the second comma remains and the next
            // fetchString for a key fails on it.
            c.next();
        }
        // Trailing whitespace is skipped whether or not a separator was found, so the iterator
        // always stops at a non-whitespace character or the end.
        while (c.hasNext() && ws.matches(c.peek())) {
            c.next();
        }
        return ret;
    }

    /** Parser for <code>linenote</code> specification-strings. */
    public static ParseRes parse(String s) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Parse linenote: " + s);
        }
        // Keys and the command allow ASCII letters and digits plus the listed symbols, so
        // ${name}-style placeholders pass. Values also allow space and tab but never ',' or ':',
        // which act as separators.
        CharMatcher key = CharMatcher.ascii().and(CharMatcher.javaLetterOrDigit().or(CharMatcher.anyOf("+-_.*?!/@${}")));
        CharMatcher value = key.or(CharMatcher.anyOf(" \t"));
        CharMatcher gsep = CharMatcher.anyOf(",");
        CharMatcher kvsep = CharMatcher.anyOf(":");
        // Newline counts as whitespace between tokens but cannot appear inside a value.
        CharMatcher ws = CharMatcher.anyOf(" \t\n");

        PeekingIterator<Character> c = Iterators.peekingIterator(Lists.charactersOf(s).iterator());
        String command = fetchString(c, key);

        Map<String, String> params = new HashMap<>();
        // After the command only a comma or the end of input may follow, with optional whitespace:
        // "cmd x" is rejected, while "cmd" and "cmd ," give no parameters.
        if (!forward(c, ws, gsep) && c.hasNext()) {
            throw new IllegalArgumentException("Invalid linenote: \"" + s + "\".");
        }
        // Example: "cmd, a: 1 2 , b" gives command cmd, a = "1 2" once the trailing space is
        // trimmed, and b = "" because no colon follows it.
        while (c.hasNext()) {
            String k = fetchString(c, key);
            String v;
            if (forward(c, ws, kvsep)) {
                v = trim(fetchString(c, value), ws);
            } else {
                v = "";
            }
            // The result is ignored, so pairs separated only by whitespace are accepted: "cmd, a
            // b" gives a and b, both with empty values.
            forward(c, ws, gsep);
            // A repeated key overwrites the earlier value.
            params.put(k, v);
        }
        ParseRes ret = new ParseResImpl(command, params);
        if (LOG.isTraceEnabled()) {
            ParseResImpl.toMultilineString(ret, LOG::trace);
        }
        return ret;
    }

    /**
     * This method is for conditional parameterization.
     *
     * Stores parameter names (keys) and values in parameters as given.
     * The pattern <b>must</b> have a capturing group that records the variable name:
     *
     * ```{([^}]+)}```
     *
     * Can get the variable name from group(1) of a <code>java.util.regex.Matcher</code>.
     */
    public static ParseRes parse(String lineNoteString,
                                 String patternString,
                                 Function<String, String> variableValues) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Parse with parameters");
            LOG.debug("    Linenote: " + lineNoteString);
            LOG.debug("    Pattern:  " + patternString);
        }
        // The pattern is compiled once per call and applied to each value in turn. Only values are
        // rewritten, never the command or the keys.
        final Pattern pattern = Pattern.compile(patternString);
        final ParseRes rawParseRes = parse(lineNoteString);
        final Map<String, String> rawParameters = rawParseRes.parameters();
        final Map<String, String> substitutedParameters = new HashMap<>(rawParameters.size());

        for (Map.Entry<String, String> pv : rawParameters.entrySet()) {
            String parameterName = pv.getKey();
            String parameterRawValue = pv.getValue();
            if (LOG.isTraceEnabled()) {
                LOG.trace("Process raw parameter name: \"" + parameterName + "\" raw value: \"" + parameterRawValue + "\"");
            }
            Matcher m = pattern.matcher(parameterRawValue);
            StringBuilder substitutedValue = new StringBuilder(parameterRawValue.length());
            int pos = 0;
            // Each match is replaced by the looked-up value of its group 1, and text between
            // matches is copied unchanged. For example, with regex \$\{([^}]+)\}, raw value
            // "x${a}y" and a mapped to "5", the code appends "x" and then "5", and pos becomes 5.
            // The tail "y" then gives "x5y". A pattern with no capturing group makes group(1)
            // throw.
            while (m.find()) {
                String variableName = m.group(1);
                String variableValue = variableValues.apply(variableName);
                if (LOG.isTraceEnabled()) {
                    LOG.trace("Substitute variable " + variableName + ": " + variableValue);
                }
                // A variable that the function maps to null aborts the whole call with a message
                // naming the variable, the parameter and the linenote.
                if (variableValue == null) {
                    throw new NullPointerException("Value of variable \"" + variableName +
                        "\" for parameter \"" + parameterName + "\" : \"" + parameterRawValue +
                        "\" in linenote \"" + lineNoteString + "\" is null");
                }
                substitutedValue.append(parameterRawValue, pos, m.start());
                substitutedValue.append(variableValue);
                pos = m.end();
            }
            if (pos < lineNoteString.length()) {
                substitutedValue.append(parameterRawValue, pos, parameterRawValue.length());
            }
            if (LOG.isTraceEnabled()) {
                LOG.trace("Substituted: " + substitutedValue.toString());
            }
            substitutedParameters.put(pv.getKey(), substitutedValue.toString());
        }

        final ParseRes ret = new ParseResImpl(rawParseRes.getCommand(), substitutedParameters);
        if (LOG.isTraceEnabled()) {
            LOG.trace("After parameter substitution:");
            ParseResImpl.toMultilineString(ret, LOG::trace);
        }
        return ret;

    }

    private LineParser() {
    }
}

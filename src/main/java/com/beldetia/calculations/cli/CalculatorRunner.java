package com.beldetia.calculations.cli;

import beldetia.calculator.Calculator;
import beldetia.calculator.CalculatorBuilder;
import beldetia.calculator.CalculatorFormatter;
import beldetia.calculator.CalculatorLogger;
import beldetia.calculator.Command;
import beldetia.calculator.Parameter;
import beldetia.calculator.ProgressableCalculator;
import beldetia.struc.Molecule;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Runs the calculator commands of cxcalc. A command is a calculator whose calculate method is
 * annotated with {@link Command}; its options are the fields of its builder annotated with
 * {@link Parameter}. The builders are named, one class name a line, in the class path resources
 * {@value #REGISTRY}; a named class that is missing is left out.
 */
class CalculatorRunner {

    /**
     * The registry uses the service-file layout: one fully qualified class name a line, with "#"
     * starting a comment. Every copy of this resource on the class path is read.
     */
    static final String REGISTRY = "META-INF/services/beldetia.calculator.CalculatorBuilder";

    private static final String LINE_SEP = System.getProperty("line.separator");

    /**
     * Both maps are keyed by the lower-cased command name and are filled only by the static block.
     * The LinkedHashMap keeps registry order for getAllCommands.
     */
    private static final Map<String, Class<CalculatorBuilder<Calculator<?, ?>>>> COMMANDS = new LinkedHashMap<>();
    private static final Map<String, Command> COMMAND_INFO = new HashMap<>();

    static {
        // A registry entry becomes a command only when it is a CalculatorBuilder and its
        // calculator type has a method annotated with Command. Any other entry is skipped without
        // a message.
        for (String name : readRegistry()) {
            try {
                Class<?> cls = Class.forName(name);
                Class<?> calculatorClass = getCalculatorClass(cls);
                Command command = calculatorClass == null ? null : findCommand(calculatorClass);
                if (CalculatorBuilder.class.isAssignableFrom(cls) && command != null) {
                    @SuppressWarnings("unchecked")
                    Class<CalculatorBuilder<Calculator<?, ?>>> builder =
                            (Class<CalculatorBuilder<Calculator<?, ?>>>) cls;
                    // Two builders whose command names differ only in case share one key, so the
                    // later one in registry order replaces the earlier.
                    COMMANDS.put(command.name().toLowerCase(), builder);
                    COMMAND_INFO.put(command.name().toLowerCase(), command);
                }
            } catch (ClassNotFoundException | LinkageError e) {
                // a command whose classes are not in this build is left out
            }
        }
    }

    /**
     * An option of a calculator command: a builder field annotated with {@link Parameter}.
     */
    static class CalculatorParameter {

        private final Field field;
        private final Parameter annotation;
        private final Object defaultValue;

        CalculatorParameter(Field field, Object defaultValue) {
            this.field = field;
            this.annotation = field.getAnnotation(Parameter.class);
            this.defaultValue = defaultValue;
        }

        /**
         * @return the long option name (used as "--name")
         */
        public String getName() {
            return annotation.name();
        }

        /**
         * @return the short option name (used as "-shortname")
         */
        public String getShortname() {
            return annotation.shortName();
        }

        /**
         * @return the number of command line tokens of the option: 1 for a switch (boolean), 2 for
         * an option with a value
         */
        public int getParameterCount() {
            // The count includes the option token itself, so "--name value" counts 2 and a bare
            // "--name" counts 1.
            return isBoolean() ? 1 : 2;
        }

        private boolean isBoolean() {
            return field.getType() == boolean.class || field.getType() == Boolean.class;
        }

        /**
         * @return the text shown after the option names in the help: the values of an enum, or
         * [true|false]
         */
        String getValueText() {
            if (isBoolean()) {
                return "[true|false]";
            }
            if (field.getType().isEnum()) {
                List<String> values = new ArrayList<>();
                for (Object constant : field.getType().getEnumConstants()) {
                    values.add(valueName((Enum<?>) constant));
                }
                // For an enum with constants FAST and EXACT and no Parameter names, the text is
                // "<fast|exact>".
                return "<" + String.join("|", values) + ">";
            }
            return "";
        }

        String getHelpLine() {
            StringBuilder sb = new StringBuilder(annotation.description());
            // Enum defaults are shown by their value name, the same text the option accepts. Null,
            // empty and "NaN" defaults print no "(default: ...)", so a double field left at NaN
            // reads as having no default.
            String def = defaultValue instanceof Enum ? valueName((Enum<?>) defaultValue)
                    : defaultValue == null ? null : defaultValue.toString();
            if (def != null && !def.isEmpty() && !def.equals("NaN")) {
                sb.append(" (default: ").append(def).append(')');
            }
            return sb.toString();
        }

        void set(Object builder, String value) {
            Class<?> type = field.getType();
            Object v;
            try {
                if (isBoolean()) {
                    // Only "true" or "false", in any case, is accepted. Boolean.valueOf alone
                    // would turn every other text into false.
                    if (!"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value)) {
                        throw new IllegalArgumentException();
                    }
                    v = Boolean.valueOf(value);
                } else if (type == int.class || type == Integer.class) {
                    // NumberFormatException is an IllegalArgumentException, so a bad number lands
                    // in the catch below and is reported with the option name.
                    v = Integer.valueOf(value.trim());
                } else if (type == long.class || type == Long.class) {
                    v = Long.valueOf(value.trim());
                } else if (type == double.class || type == Double.class) {
                    v = Double.valueOf(value.trim());
                } else if (type.isEnum()) {
                    v = null;
                    // There is no break, so when several constants match, the last one wins. Both
                    // the Parameter name and the constant name are accepted, ignoring case.
                    for (Object constant : type.getEnumConstants()) {
                        Enum<?> e = (Enum<?>) constant;
                        if (valueName(e).equalsIgnoreCase(value) || e.name().equalsIgnoreCase(value)) {
                            v = e;
                        }
                    }
                    if (v == null) {
                        throw new IllegalArgumentException();
                    }
                } else {
                    // A field of any other type receives the option text unchanged.
                    v = value;
                }
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("Invalid value of --" + getName() + ": " + value
                        + (getValueText().isEmpty() ? "" : ", expected " + getValueText()));
            }
            try {
                // This lets private builder fields be written.
                field.setAccessible(true);
                field.set(builder, v);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * This map goes from the option name, with dashes removed, to its raw text in the order set.
     * Setting the same name again replaces the value.
     */
    private final Map<String, String> parameters = new LinkedHashMap<>();
    private Calculator<?, ?> calculator = null;
    private String calculatorCommand = null;
    private boolean needHeader = true;

    CalculatorRunner() {
    }

    /**
     * @return the calculator commands by their lower case names, with their builder classes
     */
    static Map<String, Class<CalculatorBuilder<Calculator<?, ?>>>> getAllCommands() {
        // This is a read-only view of the registry map, filled once at class load.
        return Collections.unmodifiableMap(COMMANDS);
    }

    /**
     * @return the names of the commands (sorted) by the titles of their groups
     */
    static Map<String, List<String>> getCommandGroups() {
        // The TreeMap orders the groups by title, and each group's command names are sorted below.
        Map<String, List<String>> groups = new TreeMap<>();
        for (Map.Entry<String, Command> e : COMMAND_INFO.entrySet()) {
            groups.computeIfAbsent(e.getValue().group().getTitle(), g -> new ArrayList<String>()).add(e.getKey());
        }
        for (List<String> names : groups.values()) {
            Collections.sort(names);
        }
        return groups;
    }

    /**
     * @param builderClass the builder of a command
     * @param command the command name
     * @return the options of the command
     */
    static CalculatorParameter[] getAllParameter(Class<CalculatorBuilder<Calculator<?, ?>>> builderClass,
            String command) {
        // A fresh builder is created only so that its initial field values can be read as the
        // defaults shown in help.
        Object builder = newBuilder(builderClass);
        List<CalculatorParameter> list = new ArrayList<>();
        // Superclasses are walked so that options declared in a parent builder are included.
        // Fields of the subclass are listed first.
        for (Class<?> c = builderClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(Parameter.class)) {
                    Object def;
                    try {
                        f.setAccessible(true);
                        def = f.get(builder);
                    } catch (IllegalAccessException e) {
                        // A field that cannot be read shows no default.
                        def = null;
                    }
                    list.add(new CalculatorParameter(f, def));
                }
            }
        }
        return list.toArray(new CalculatorParameter[0]);
    }

    /**
     * @param builderClass the builder of a command
     * @param command the command name
     * @return the help text of the command: its description, usage, options and example
     */
    static String getHelpText(Class<CalculatorBuilder<Calculator<?, ?>>> builderClass, String command) {
        Command info = COMMAND_INFO.get(command.toLowerCase());
        StringBuilder s = new StringBuilder();
        s.append(LINE_SEP).append("Calculator command: ").append(command).append('.').append(LINE_SEP);
        s.append(LINE_SEP).append(info != null ? info.description() : "").append(LINE_SEP);
        s.append(LINE_SEP).append("Usage:").append(LINE_SEP);
        s.append("  cxcalc [general options] [input files/strings] ").append(command).append(LINE_SEP);
        s.append("[").append(command).append(" options] [input files/strings]").append(LINE_SEP);
        s.append(LINE_SEP).append(command).append(" options:").append(LINE_SEP);
        List<String> left = new ArrayList<>();
        List<String> right = new ArrayList<>();
        left.add("-h, --help");
        right.add("this help message");
        for (CalculatorParameter p : getAllParameter(builderClass, command)) {
            String l = "-" + p.getShortname() + ", --" + p.getName();
            String help = p.getHelpLine();
            // a description starting with "<value name>" names the value of the option
            if (p.getValueText().isEmpty() && help.startsWith("<") && help.indexOf('>') > 0) {
                l += " " + help.substring(0, help.indexOf('>') + 1);
                help = help.substring(help.indexOf('>') + 1).trim();
            } else if (!p.getValueText().isEmpty()) {
                l += " " + p.getValueText();
            }
            left.add(l);
            right.add(help);
        }
        // Every help text starts two columns after the widest left entry. With a widest entry of
        // 10 characters, the text starts at column 14: a 2-space indent, then 10 characters, then
        // 2 spaces.
        int width = 0;
        for (String l : left) {
            width = Math.max(width, l.length());
        }
        for (int i = 0; i < left.size(); i++) {
            s.append("  ").append(left.get(i));
            for (int j = left.get(i).length(); j < width + 2; j++) {
                s.append(' ');
            }
            s.append(right.get(i)).append(LINE_SEP);
        }
        if (info != null && !info.example().isEmpty()) {
            s.append(LINE_SEP).append("Example:").append(LINE_SEP);
            s.append("  cxcalc ").append(command).append(' ').append(info.example()).append(LINE_SEP);
        }
        return s.toString();
    }

    /**
     * Sets an option for the next command.
     * @param name the option name, with or without leading dashes
     * @param value its value
     */
    void setParameter(String name, String value) {
        String n = name;
        while (n.startsWith("-")) {
            n = n.substring(1);
        }
        parameters.put(n, value);
        // Any change of option drops the cached calculator, so the next call builds it again with
        // the new values.
        calculator = null;
    }

    /**
     * @param command the command name
     * @param builderClass its builder
     * @return the column header of the command's results
     */
    String getHeader(String command, Class<CalculatorBuilder<Calculator<?, ?>>> builderClass) {
        // The calculator is built without a logger here, so it can be cached. A later runCommand
        // with a logger builds a new one.
        return getFormatter(getCalculator(command, builderClass, null)).getHeader(command);
    }

    /**
     * Runs a command on a molecule.
     * @param command the command name
     * @param builderClass its builder
     * @param logger the logger handed to the builder
     * @param mol the molecule
     * @return the formatted result, as a one-element array
     */
    Object runCommand(String command, Class<CalculatorBuilder<Calculator<?, ?>>> builderClass,
            CalculatorLogger logger, Molecule mol) {
        Calculator<?, ?> calc = getCalculator(command, builderClass, logger);
        @SuppressWarnings("unchecked")
        Calculator<Molecule, ?> molCalculator = (Calculator<Molecule, ?>) calc;
        Object result = molCalculator.calculate(mol);
        CalculatorFormatter formatter = getFormatter(calc);
        // needHeader reflects only the most recent runCommand.
        needHeader = formatter.needHeader();
        return new CalculatorFormatter.FormattedResult[] {formatter.convert(result)};
    }

    /**
     * @return false if the last command run asked for no header row and ID column
     */
    boolean needHeader() {
        return needHeader;
    }

    private Calculator<?, ?> getCalculator(String command,
            Class<CalculatorBuilder<Calculator<?, ?>>> builderClass, CalculatorLogger logger) {
        // A new calculator is built when none is cached, when the command changes, or whenever a
        // logger is passed. A logger therefore means a new builder on every call.
        if (calculator == null || !command.equals(calculatorCommand) || logger != null) {
            CalculatorBuilder<Calculator<?, ?>> builder = newBuilder(builderClass);
            CalculatorParameter[] params = getAllParameter(builderClass, command);
            for (Map.Entry<String, String> e : parameters.entrySet()) {
                CalculatorParameter param = null;
                for (CalculatorParameter p : params) {
                    // The key is matched case-sensitively against both the long and the short
                    // name, and the last matching option wins.
                    if (p.getName().equals(e.getKey()) || p.getShortname().equals(e.getKey())) {
                        param = p;
                    }
                }
                if (param == null) {
                    // Unknown options are rejected only here, when the calculator is built, not in
                    // setParameter.
                    throw new IllegalArgumentException("Unknown option of " + command + ": " + e.getKey());
                }
                param.set(builder, e.getValue());
            }
            if (logger != null) {
                builder.setLogger(logger);
            }
            calculator = builder.build();
            calculatorCommand = command;
        }
        return calculator;
    }

    private static CalculatorFormatter getFormatter(Calculator<?, ?> calc) {
        // Calculators that are not ProgressableCalculator get a default CalculatorFormatter.
        return calc instanceof ProgressableCalculator
                ? ((ProgressableCalculator<?, ?>) calc).getFormatter() : new CalculatorFormatter();
    }

    private static CalculatorBuilder<Calculator<?, ?>> newBuilder(
            Class<CalculatorBuilder<Calculator<?, ?>>> builderClass) {
        try {
            // The builder needs an accessible no-argument constructor. A failure is rethrown
            // unchecked with the class name.
            return builderClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + builderClass.getName(), e);
        }
    }

    /** The value text of an enum constant: its {@link Parameter} name, or its name. */
    private static String valueName(Enum<?> constant) {
        try {
            // Enum constants are public static fields, so getField finds the annotation placed on
            // the constant.
            Parameter p = constant.getDeclaringClass().getField(constant.name()).getAnnotation(Parameter.class);
            return p != null && !p.name().isEmpty() ? p.name() : constant.name().toLowerCase();
        } catch (NoSuchFieldException e) {
            return constant.name().toLowerCase();
        }
    }

    /** The T of a class implementing CalculatorBuilder&lt;T&gt;, null if it cannot be told. */
    private static Class<?> getCalculatorClass(Class<?> builderClass) {
        // The chain of superclasses is searched because the builder interface may be implemented
        // by a parent. Only interfaces declared directly on each class are checked.
        for (Class<?> c = builderClass; c != null; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType
                        && ((ParameterizedType) t).getRawType() == CalculatorBuilder.class) {
                    // A type variable or wildcard as the argument yields null, and the builder is
                    // then not registered.
                    Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                    if (arg instanceof Class) {
                        return (Class<?>) arg;
                    }
                    if (arg instanceof ParameterizedType) {
                        return (Class<?>) ((ParameterizedType) arg).getRawType();
                    }
                }
            }
        }
        return null;
    }

    private static Command findCommand(Class<?> calculatorClass) {
        // getMethods includes inherited public methods. The first annotated method found is used.
        for (Method m : calculatorClass.getMethods()) {
            Command c = m.getAnnotation(Command.class);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    private static List<String> readRegistry() {
        List<String> names = new ArrayList<>();
        // An IOException on any resource stops the reading, but the names collected so far are
        // still returned.
        try {
            // getResources returns every copy of the registry, one from each jar that has it.
            Enumeration<URL> urls = CalculatorRunner.class.getClassLoader().getResources(REGISTRY);
            while (urls.hasMoreElements()) {
                try (BufferedReader r = new BufferedReader(
                        new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = r.readLine()) != null) {
                        // Text after "#" and surrounding whitespace are dropped. A name listed in
                        // several resources is kept once, at its first position.
                        int k = line.indexOf('#');
                        line = (k >= 0 ? line.substring(0, k) : line).trim();
                        if (!line.isEmpty() && !names.contains(line)) {
                            names.add(line);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // no registry: no calculator commands
        }
        return names;
    }
}

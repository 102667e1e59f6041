package com.beldetia.calculations.cli;

import beldetia.calculations.clean.Cleaner;
import beldetia.calculator.Calculator;
import beldetia.calculator.CalculatorBuilder;
import beldetia.calculator.CalculatorLogger;
import beldetia.common.util.ArgumentException;
import beldetia.common.util.CLQ;
import beldetia.common.util.ExternalFileLoader;
import beldetia.formats.MFileFormatUtil;
import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.license.LicenseHandler;
import beldetia.marvin.io.MPropHandler;
import beldetia.marvin.io.MolExportException;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.plugin.concurrent.DefaultPluginWorkUnit;
import beldetia.marvin.plugin.concurrent.PluginExecutionException;
import beldetia.marvin.plugin.concurrent.ReusablePluginWorkUnit;
import beldetia.marvin.services.AbstractChemicalTermsArgument;
import beldetia.marvin.services.ServiceArgument;
import beldetia.marvin.services.ServiceDescriptor;
import beldetia.marvin.services.ServiceDescriptorReader;
import beldetia.marvin.services.ServiceDescriptorTools;
import beldetia.marvin.services.ServiceException;
import beldetia.marvin.services.ServiceHandler;
import beldetia.struc.Molecule;
import beldetia.util.concurrent.ConcurrentProcessor;
import beldetia.util.concurrent.InputProducer;
import beldetia.util.concurrent.WorkUnit;
import beldetia.util.concurrent.WorkUnitFactory;
import beldetia.util.concurrent.marvin.CompositeInputProducer;
import beldetia.util.concurrent.marvin.CompositeWorkUnit;
import beldetia.util.concurrent.marvin.ReusableInputProducer;
import beldetia.util.concurrent.processors.ConcurrentProcessors;

import com.beldetia.calculations.cli.output.ServiceOutput;
import com.beldetia.version.VersionInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

/**
 * The CLI class of the Calculator application. It is implemented with the usage
 * of the framework for concurrent processing, so running the application on
 * a multiprocessor system will cause the separate plugin calculations to run 
 * simultaneously in threads separated from the output thread.
 */
public class Cxcalc {

    /**
     * Property set on each input molecule that holds its 1-based input position; getMolID falls
     * back to it, and it is removed again before a molecule is exported.
     */
    private static final String MOLCOUNT_PROP = "_MOLCOUNT";
    /**
     * Sizes the plugin pools (three instances per CPU) and decides whether a multi-threaded
     * processor is chosen.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final String DASH = "--";

    /**
     * One parsed entry of the plugin configuration; getPluginHelpText, getPluginParams and the tag
     * setup in run read its fields directly.
     */
    private static class PluginConfig {

        String name = null;
        String cl = null;
        String group = null;
        String parameters = null;
        String tag = null;
        String description = null;
        String helptext = null;
        String exampletext = null;

        PluginConfig(String name, String cl, String group, String parameters,
                String tag, String description, String helptext, String exampletext) {
            this.name = name;
            this.cl = cl;
            this.group = group;
            this.parameters = parameters;
            this.tag = tag;
            this.description = description;
            this.helptext = helptext;
            this.exampletext = exampletext;
        }

        /**
         * Splits the ';'-separated parameter spec into rows of {short name, long name, default};
         * for example "p=precision:2;v=verbose" gives {"p","precision","2"} and
         * {"v","verbose",null}. Returns null when no parameters are configured.
         */
        public String[][] getParameterData() {
            if (parameters == null || parameters.trim().isEmpty()) {
                return null;
            }
            // One row per token, so the array length equals the number of ';'-separated entries.
            StringTokenizer st = new StringTokenizer(parameters, ";");
            String[][] p = new String[st.countTokens()][3];
            String token;
            int k, l, t = 0;
            while (st.hasMoreTokens()) {
                token = st.nextToken();
                k = token.indexOf('=');
                // The ':' is searched only after the '=', so a colon inside the short name is not
                // taken as the default separator.
                l = token.indexOf(':', k);
                p[t][0] = token.substring(0, k);
                if (l != -1) {
                    p[t][1] = token.substring(k + 1, l);
                    p[t][2] = token.substring(l + 1);
                } else {
                    p[t][1] = token.substring(k + 1);
                    p[t][2] = null;
                }
                t++;
            }
            return p;
        }

        @Override
        public String toString() {
            return name + ", " + cl + ","
                    + description + ", " + tag + ", " + helptext;
        }
    }

    /**
     * Non-static so that it can read the outer ignoreError flag; it reads the importers one after
     * another as a single molecule stream.
     */
    class CalculatorMolInputProducer implements InputProducer {

        /**
         * Running count across all importers, so numbering continues from file to file: two
         * molecules in the first file and one in the second give the IDs 1, 2 and 3.
         */
        private int inMolCount = 0;
        private MolImporter[] importers = null;
        private int index = 0;
        private Molecule next = null;

        CalculatorMolInputProducer(MolImporter[] importers) {
            this.importers = importers;
        }

        /**
         * With ignoreError set, an unreadable record is skipped and the next one is read; each
         * failed read still advances inMolCount inside readMol, so later molecules keep their true
         * position numbers.
         */
        protected Molecule read(MolImporter importer) throws IOException {
            if (ignoreError) {
                while (true) {
                    try {
                        return readMol(importer);
                    } catch (IOException e) {
                        // skip the unreadable molecule and try the next one
                    }
                }
            }
            return readMol(importer);
        }

        private Molecule readMol(MolImporter importer) throws IOException {
            Molecule mol = null;
            try {
                mol = importer.read();
            } catch (IOException e) {
                // The counter is bumped on failure as well, so the printed number is the position
                // of the broken record.
                inMolCount++;
                System.err.println("Error reading molecule: " + inMolCount);
                System.err.println(e);
                throw e;
            }
            // A null result means the current importer is exhausted; it is not counted and gets no
            // property.
            if (mol != null) {
                inMolCount++;
                mol.setProperty(MOLCOUNT_PROP, String.valueOf(inMolCount));
            }
            return mol;
        }

        /**
         * Reads ahead: the molecule found here is cached in next and handed out by the following
         * getNext without reading again.
         */
        public boolean hasNext() throws InterruptedException, ExecutionException {
            setNext();
            return next != null;
        }

        /**
         * setNext is a no-op when hasNext already cached a molecule; otherwise it reads one now.
         */
        public Object getNext() throws InterruptedException, ExecutionException {
            try {
                setNext();
                return next;
            } finally {
                // Clearing the cache in finally makes every molecule be returned exactly once,
                // even when the caller stops after an exception.
                next = null;
            }
        }

        /**
         * Moves on to the next importer whenever the current one returns null, so empty files are
         * skipped; next stays null only when all importers are used up.
         */
        private void setNext() throws ExecutionException {
            try {
                while (next == null && index < importers.length) {
                    next = read(importers[index]);
                    if (next == null) {
                        index++;
                    }
                }
            } catch (IOException e) {
                throw new ExecutionException(e);
            }
        }

        /**
         * Closes the importers in order; an IOException stops the loop, so later importers stay
         * open.
         */
        public void close() throws ExecutionException {
            try {
                for (int i = 0; i < importers.length; i++) {
                    importers[i].close();
                }
            } catch (IOException e) {
                throw new ExecutionException(e);
            }
        }
    }

    /**
     * Builds one input producer per plugin config plus a final molecule producer and initialises
     * the shared outputs array; CalculatorWorkUnitFactory later relies on null entries in outputs
     * to recognise repeatable plugins, so this constructor must run before the factory creates
     * work units.
     */
    class CalculatorInputProducer extends CompositeInputProducer {

        /**
         * Becomes false as soon as any configured plugin does not allow multi-threaded runs.
         */
        private boolean multiThreadedRunEnabled = true;

        /**
         * n is the number of plugin instances created per non-repeatable plugin; run passes three
         * per CPU, so four CPUs give twelve instances per plugin.
         */
        CalculatorInputProducer(int n, MolImporter[] importers)
                throws PluginException, IOException {
            outputs = new CalculatorPluginOutput[configs.length];
            // The extra slot at the end holds the molecule producer, so every produced input array
            // ends with the molecule.
            InputProducer[] inputProducers = new InputProducer[configs.length + 1];
            for (int i = 0; i < configs.length; i++) {
                CalculatorPlugin plugin = CalculatorPlugin.create(configs[i].cl);
                // Repeatable plugins get no pool and no shared output here; their work units
                // create their own output through getPluginOutput(i).
                if (plugin.canRepeat()) {
                    inputProducers[i] = new NullInputProducer();
                    outputs[i] = null;
                } else {
                    // The first instance is reused as the one whose output settings are derived
                    // below, and all n instances receive the same parameters.
                    CalculatorPlugin[] plugins = new CalculatorPlugin[n];
                    plugins[0] = plugin;
                    for (int j = 1; j < n; j++) {
                        plugins[j] = CalculatorPlugin.create(configs[i].cl);
                    }
                    // SDF output uses the generic output, the other modes ask the registry for a
                    // plugin-specific one.
                    outputs[i] = getPluginOutput(plugin, !sdfOutput);
                    outputs[i].setParameters(params[i]);
                    // The output may derive the plugin parameters from the user parameters, so
                    // they are read back only after setParameters.
                    Properties pluginParams = outputs[i].getPluginParameters();
                    outputs[i].setSeparator(separator);
                    outputs[i].setOutputStream(os);
                    for (int j = 0; j < n; j++) {
                        plugins[j].setParameters(pluginParams);
                    }
                    outputs[i].setOutputParameters(plugin.getResultTypes());
                    // Molecular or streamed output cannot share a table row with an ID column or a
                    // header line, so both are switched off.
                    if (outputs[i].isMolecular() || outputs[i].isStreamOutput()) {
                        displayID = false;
                        displayHeader = false;
                    }
                    inputProducers[i] = new PluginInputProducer(plugins, configs[i].cl, pluginParams);
                    // Clears the shared format field, so in table mode initOutput finds no
                    // molecule format here and creates no exporter from it.
                    format = null;
                }
                // Uses the first instance only, so one instance per config decides the
                // multi-threaded choice.
                multiThreadedRunEnabled =
                        multiThreadedRunEnabled && plugin.isMultiThreadedRunEnabled();
            }
            // Placed last, so CalculatorWorkUnit.setInput and consume find the molecule at the
            // final index.
            inputProducers[configs.length] = new CalculatorMolInputProducer(importers);
            setInputProducers(inputProducers);
        }

        /**
         * Returns each plugin instance to the pool at the same index; slots of repeatable plugins
         * have no pool and are skipped.
         */
        public void reuse(CalculatorPlugin[] plugins) {
            for (int i = 0; i < plugins.length; i++) {
                if (inputProducers[i] instanceof PluginInputProducer) {
                    ((PluginInputProducer) inputProducers[i]).reuse(plugins[i]);
                }
            }
        }

        /**
         * Read by run to pick the processor type.
         */
        boolean isMultiThreadedRunEnabled() {
            return multiThreadedRunEnabled;
        }
    }

    /**
     * Stands in for the plugin slot of a repeatable plugin: it always reports another item and
     * always yields null, which CalculatorWorkUnit.setInput treats as "pass the molecule alone".
     */
    static class NullInputProducer implements InputProducer {

        @Override
        public boolean hasNext() throws InterruptedException, ExecutionException {
            return true;
        }

        @Override
        public Object getNext() throws InterruptedException, ExecutionException {
            return null;
        }
    }

    /**
     * Hands out plugin instances of one config from the given initial set; createInput builds a
     * further instance with the same class and parameters.
     */
    static class PluginInputProducer extends ReusableInputProducer {

        private String cl = null;
        private Properties params = null;

        PluginInputProducer(Object[] inputs, String cl, Properties params) {
            super(inputs);
            this.cl = cl;
            this.params = params;
        }

        /**
         * Returns null when the plugin cannot be created, so the caller receives no instance for
         * that slot.
         */
        @Override
        protected Object createInput() {
            try {
                CalculatorPlugin plugin = CalculatorPlugin.create(cl);
                plugin.setParameters(params);
                return plugin;
            } catch (PluginException e) {
                return null;
            }
        }
    }

    /**
     * Spreads one produced input array over the child work units: plugin slots receive their
     * plugin plus the molecule, and the last slot receives the molecule alone.
     */
    static class CalculatorWorkUnit extends CompositeWorkUnit {

        CalculatorWorkUnit(WorkUnit[] workUnits) {
            super(workUnits);
        }

        /**
         * Expects an Object[] whose last element is the molecule and whose other elements are
         * plugin instances or null.
         */
        @Override
        public void setInput(Object obj) throws ExecutionException {
            Object[] inputs = (Object[]) obj;
            // Index of the molecule slot, which is also the index of the final SimpleWorkUnit.
            int length = workUnits.length - 1;
            Object target = inputs[length];
            for (int i = 0; i < length; i++) {
                // A non-null input is a pooled plugin and is paired with the molecule; null comes
                // from NullInputProducer, whose work unit owns its plugin and needs only the
                // molecule.
                if (inputs[i] != null) {
                    workUnits[i].setInput(new Object[]{inputs[i], target});
                } else {
                    workUnits[i].setInput(target);
                }
            }
            // The SimpleWorkUnit echoes the molecule, so each result array ends with the target
            // that consume reads from its last index.
            workUnits[length].setInput(target);
        }
    }

    /**
     * Returns its input unchanged; used to carry the molecule through to the result array.
     */
    static class SimpleWorkUnit implements WorkUnit {

        private Object input = null;

        @Override
        public void setInput(Object obj) throws ExecutionException {
            input = obj;
        }

        @Override
        public Object call() throws Exception {
            return input;
        }
    }

    /**
     * Creates one composite work unit per worker with one child per plugin config plus the
     * molecule echo.
     */
    class CalculatorWorkUnitFactory implements WorkUnitFactory {

        /**
         * Number of plugin configs; must equal the length of the outputs array built by
         * CalculatorInputProducer.
         */
        private int count = 0;

        CalculatorWorkUnitFactory(int count) {
            this.count = count;
        }

        /**
         * A null outputs entry marks a repeatable plugin, which gets a work unit with its own
         * output and plugin from getPluginOutput(i); pooled plugins get a reusable unit that
         * receives the plugin with each input.
         */
        @Override
        public WorkUnit createWorkUnit() throws Exception {
            WorkUnit[] workUnits = new WorkUnit[count + 1];
            for (int i = 0; i < count; i++) {
                if (outputs[i] == null) {
                    workUnits[i] = new DefaultPluginWorkUnit(
                            getPluginOutput(i), onlyPluginOutput || sdfOutput);
                } else {
                    workUnits[i] = new ReusablePluginWorkUnit();
                }
            }
            // Last child, matching the molecule slot at the end of each input array.
            workUnits[count] = new SimpleWorkUnit();
            return new CalculatorWorkUnit(workUnits);
        }
    }
    /**
     * Platform line separator, used in help text, warnings and as the record separator outside
     * table mode.
     */
    private static final String lineSep = System.getProperty("line.separator");
    private static final String helptext
            = lineSep
            + "Calculator, (C) 1998-" + VersionInfo.getBuildYear() + " Example Software Ltd."
            + lineSep + "version " + VersionInfo.getVersion() + lineSep
            + "Licenses of additionally used third-party programs can be found in the EULA." + lineSep
            + "Online version: https://vendor.example/eula" + lineSep
            + "Runs various molecule calculations: charge, pKa, logP, etc."
            + lineSep + lineSep + "Usage:" + lineSep
            + "  cxcalc [general options] [input files/strings]" + lineSep
            + "       <plugin> [plugin options] [input files/strings]" + lineSep
            + "  cxcalc [general options] [input files]" + lineSep
            + "       <plugin1> [plugin1 options] [input files/strings]" + lineSep
            + "       <plugin2> [plugin2 options] [input files/strings]"
            + lineSep + "       ..."
            + lineSep + lineSep + "General options:"
            + lineSep + "  cxcalc -h, --help                 this help message,"
            + lineSep + "                                    "
            + "list of available calculations"
            + lineSep + "  cxcalc <plugin> -h, --help        plugin specific help message"
            + lineSep + "  -o, --output <filepath>           output file path (default: standard output)"
            + lineSep + "  -t, --tag <tag name>              "
            + "name of the SDFile tag to store the" + lineSep
            + "                                    calculation results, tag name prefix"
            + lineSep + "                                    to default tag names in case of multiple"
            + lineSep + "                                    plugins (default: see plugin help)"
            + lineSep + "  -i, --id <tag name|format>        the name of the existing SDFile tag that "
            + lineSep + "                                    stores the molecule ID; or create "
            + lineSep + "                                    molecule ID by converting the input "
            + lineSep + "                                    molecule into the specified format; "
            + lineSep + "                                    (default: molecule index is used as ID)"
            + lineSep + "  -N, --do-not-display <type>       [i|h|ih]"
            + lineSep + "                                    "
            + "do not display molecule ID and/or"
            + lineSep + "                                    "
            + "table header (in table output form)"
            + lineSep + "          i                         no molecule ID"
            + lineSep + "          h                         no table header"
            + lineSep + "          ih                        neither molecule ID nor table header"
            + lineSep + "  -S, --sdf-output                  SDF output with results in SDF tags"
            + lineSep + "  -M, --mrv-output                  result molecule output in MRV format"
            + lineSep + "                                    "
            + "(if neither -S nor -M is specified, then"
            + lineSep + "                                    "
            + "plugin results are written in table form)"
            + lineSep + "  -g, --ignore-error                continue with next molecule on error"
            + lineSep + "  -v, --verbose                     print calculation warnings to the console"
            + lineSep + "      --log <filepath>              "
            + "write log messages to file"
            + lineSep + "                                    "
            + "(default: write log to system error)"
            + lineSep + "      --log-level <level>           [error|warning|off]"
            + lineSep + "                                    "
            + "set log level (default: error)"
            + lineSep + "          error                     log error level information"
            + lineSep + "          warning                   log warning and error level information"
            + lineSep + "          off                       no log information "
            + lineSep + "      --log-options <options>       list of logger options, separated by ','"
            + lineSep + "          time                      log calculation execution time; calculation"
            + lineSep + "                                    will run on ONE CPU in this case "
            + lineSep + "          timelimit=<time in ms>    only execution times above the specified "
            + lineSep + "                                    limit will be logged "
            + lineSep + "          format=<molecule format>  log file format; default is SDF when "
            + lineSep + "                                    logging to file and SMILES when logging to "
            + lineSep + "                                    system error"
            + lineSep + lineSep;
    private static final String examplestext
            = lineSep + "Examples:"
            + lineSep + "  cxcalc mols.sdf charge"
            + lineSep + "  cxcalc -i smiles mols.sdf logP pKa"
            + lineSep + "  cxcalc -S -t myLOGP mols.sdf logp -t increments,logP -p 3"
            + lineSep + "  cxcalc -t my mols.sdf logd -l 3 -u 7 -s 0.5 logp -t increments,logP -p 3"
            + lineSep;
    /**
     * Marker value: getPluginHelpText compares against it to tell configs without their own option
     * text from configs with one.
     */
    private static final String DEFAULT_HELP_TEXT
            = "-h, --help             this help message"
            + lineSep;
    /**
     * Base name of the plugin configuration, read from a classpath resource and from an external
     * plugins directory.
     */
    private static final String CONFIG_FILE = "calc.properties";
    private static final String RCFILES_PROPKEY = "rcfiles";
    /**
     * Plugin configs keyed by lower-case plugin name; falls back to an empty table when loading
     * fails.
     */
    private static Hashtable plugins = null;
    /**
     * Service descriptors keyed by lower-case name and by lower-case alias.
     */
    private static Hashtable<String,ServiceDescriptor> services = null;
    /**
     * Calculator command classes keyed by command name, taken from CalculatorRunner.
     */
    private static Map<String, Class<CalculatorBuilder<Calculator<?,?>>>> calculators = null;

    static {
        // A configuration error only prints a message, so the tool still starts with services and
        // calculators available.
        try {
            plugins = readPluginConfig();
        } catch (PluginException e) {
            System.err.println("Could not plugin configuration for Calculator: " + e);
            plugins = new Hashtable<>();
        }
        services = readServiceConfig();
        calculators = CalculatorRunner.getAllCommands();       
    }
    /**
     * Per-plugin config, in command-line order; all per-plugin arrays below share this indexing.
     */
    private PluginConfig[] configs = null;
    private Properties[] params = null;
    private Properties[] serviceParams = null;
    private String[] serviceNames = null;
    private Properties[] calculatorParams = null;
    private String[] calculatorCommands = null;
    /**
     * Per-plugin result writers; in the concurrent path a null entry marks a repeatable plugin
     * whose work unit owns its own output.
     */
    private CalculatorPluginOutput<?>[] outputs = null;
    /**
     * True for table output, when neither SDF nor MRV output is requested.
     */
    private boolean onlyPluginOutput = true;
    private boolean sdfOutput = false;
    private boolean mrvOutput = false;
    private boolean displayID = true;
    private boolean displayHeader = true;
    private PrintStream os = null;
    private MolExporter exporter = null;
    private String format = null;
    /**
     * Warning lines collected during the run and printed by closeOutput only in verbose mode.
     */
    private final StringBuffer errors = new StringBuffer();
    private CLQ.Parameter pOut = null;
    private boolean ignoreError = false;
    private boolean verbose = false;
    private String[] tags = null;
    private String separator = null;
    private String idTagOrFormat = null;
    private String[] pluginNames = null;
    /**
     * Set after the first consume writes the header and creates the exporter, so both happen once
     * per run.
     */
    private boolean outputInited = false;
    /**
     * Serial processing without the concurrent processor; also changes how consume releases
     * plugins from outputs.
     */
    private boolean singleTestMode = false;
    /**
     * Shared static logger; replaced by setLogger or by createLogger in main.
     */
    private static CalculatorLogger logger;
    /**
     * True after setLogger; main then neither creates nor closes the logger.
     */
    private static boolean loggerIsSet;

    static {
        logger = new CalculatorLogger();
        loggerIsSet = false;
    }

    /**
     * Loads the base configuration resource, then every resource listed under the rcfiles key,
     * then an external file; later loads replace entries with the same key, so the external file
     * has the final say.
     */
    private static Hashtable readPluginConfig() throws PluginException {
        Properties props = new Properties();
        readConfig(props, "/xjars/" + CONFIG_FILE);
        // The rcfiles key is removed so it is not parsed as a plugin entry.
        String rcfiles = (String) props.remove(RCFILES_PROPKEY);
        if (rcfiles != null) {
            StringTokenizer stc = new StringTokenizer(rcfiles, ",");
            while (stc.hasMoreTokens()) {
                String filename = stc.nextToken();
                // Names are made absolute because getResourceAsStream on a class resolves relative
                // names against that class's package.
                if (!filename.startsWith("/")) {
                    filename = "/" + filename;
                }
                readConfig(props, filename);
            }
        }
        // Looks for the file outside the jar; when none is found nothing is loaded and no message
        // is printed.
        ExternalFileLoader pcpLoader = new ExternalFileLoader("plugins/" + CONFIG_FILE);
        InputStream is = pcpLoader.openFileOutJar();
        if (is != null) {
            readConfig(props, is, pcpLoader.getFilename());
        }
        return readPluginConfig(props);
    }

    /**
     * Returns an empty table when no descriptor reader or no configuration stream is available.
     */
    private static Hashtable<String,ServiceDescriptor> readServiceConfig() {
        // service descriptors keyed by lower case name and alias
        Hashtable<String,ServiceDescriptor> config = new Hashtable<>();
        ServiceDescriptorReader serviceReader = ServiceDescriptorTools.getDefaultServiceDescriptorReader();
        if (serviceReader == null) {
            return config;
        }
        InputStream stream = ServiceDescriptorTools.getServiceDescriptorConfigurationAsStream();
        if (stream == null) {
            return config;
        }
        // A descriptor whose alias equals another descriptor's name or alias replaces it in the
        // table.
        List<ServiceDescriptor> services = serviceReader.readServiceDescriptors(stream);
        for (int i = 0; i < services.size(); i++) {
            ServiceDescriptor descriptor = services.get(i);
            config.put(descriptor.getName().toLowerCase(), descriptor);
            if (descriptor.getAlias() != null) {
                config.put(descriptor.getAlias().toLowerCase(), descriptor);
            }
        }
        return config;
    }

    /**
     * Turns each property into a PluginConfig. The first character of the value is the field
     * delimiter; the fields are the plugin class, an ignored field, group, parameters, tag,
     * description, help text and example text, and "-" marks a field as empty.
     */
    private static Hashtable readPluginConfig(Properties props)
            throws PluginException {
        Hashtable pdtab = new Hashtable();

        Enumeration plugins = props.propertyNames();
        while (plugins.hasMoreElements()) {
            String plugin = (String) plugins.nextElement();
            String prop = props.getProperty(plugin);
            String cl = null;
            String group = null;
            String parameters = null;
            String tag = null;
            String description = null;
            String helptext = null;
            String exampletext = null;
            // For example a value starting with '|' is split on '|', so each plugin entry can pick
            // a delimiter that does not occur in its texts.
            String delim = String.valueOf(prop.charAt(0));
            StringTokenizer st = new StringTokenizer(prop, delim);
            if (st.hasMoreTokens()) {
                cl = st.nextToken();
                // A "-" class becomes null and makes the entry fail below.
                if (cl.equals("-")) {
                    cl = null;
                }
                if (st.hasMoreTokens()) {
                    st.nextToken(); // not used
                    if (st.hasMoreTokens()) {
                        group = st.nextToken();
                        if (group.equals("-")) {
                            group = "";
                        }
                    }
                    if (st.hasMoreTokens()) {
                        parameters = st.nextToken();
                        if (parameters.equals("-")) {
                            parameters = "";
                        }
                        if (st.hasMoreTokens()) {
                            tag = st.nextToken();
                            if (st.hasMoreTokens()) {
                                description = st.nextToken();
                                if (st.hasMoreTokens()) {
                                    helptext = st.nextToken();
                                    // Blank or "-" help text becomes the default, so
                                    // getPluginHelpText prints only the help option.
                                    if (helptext.trim().isEmpty()
                                            || helptext.equals("-")) {
                                        helptext = DEFAULT_HELP_TEXT;
                                    }
                                    if (st.hasMoreTokens()) {
                                        exampletext = st.nextToken();
                                    }
                                } else {
                                    helptext = DEFAULT_HELP_TEXT;
                                }
                            } else {
                                // Missing description: for plugin "charge" it becomes "charge
                                // calculation", and the help text stays null.
                                description = plugin + " calculation";
                            }
                        } else {
                            // Missing tag: the upper-case plugin name, for example "CHARGE",
                            // becomes the SDF tag.
                            tag = plugin.toUpperCase();
                        }
                    } else {
                        parameters = "";
                    }
                }
            }
            // One entry without a class aborts loading of the whole table.
            if (cl == null) {
                throw new PluginException("No class for plugin: " + plugin);
            }

            PluginConfig pd = new PluginConfig(plugin, cl, group, parameters,
                    tag, description, helptext, exampletext);
            // Lower-case keys match the lower-cased command-line arguments used for lookup.
            pdtab.put(plugin.toLowerCase(), pd);
        }
        return pdtab;
    }

    /**
     * Reads a classpath resource relative to the CalculatorPlugin class; a missing resource is
     * reported, not thrown.
     */
    private static void readConfig(Properties props, String filename) throws PluginException {
        InputStream is = CalculatorPlugin.class.getResourceAsStream(filename);
        readConfig(props, is, filename);
    }

    /**
     * A missing stream only prints a message; a read failure becomes a PluginException that aborts
     * configuration loading.
     */
    private static void readConfig(Properties props, InputStream is, String filename) throws PluginException {
        if (is != null) {
            try {
                props.load(new BufferedInputStream(is));
            } catch (IOException e) {
                throw new PluginException("Could not load config file: " + filename);
            }
        } else {
            // Missing files are tolerated so that optional rc files do not stop startup.
            System.err.println("Config file not found: " + filename);
        }
    }

    /**
     * Builds usage text for a service from its descriptor, listing every argument that is not a
     * Molecule with its value type and default.
     */
    private static String getServiceHelpText(ServiceDescriptor descriptor) {
        String serviceName = mergeNameAndAlias(descriptor.getName(), descriptor.getAlias()).toLowerCase();
        StringBuilder helpText = new StringBuilder("Calculation: " + serviceName.toLowerCase() + "\n");
        helpText.append("\n" + removeHTML(descriptor.getDescription()) + "\n");
        helpText.append("\nUsage: \n");
        helpText.append("  cxcalc [general options] [input files/strings] " + serviceName);
        helpText.append("\n[" + serviceName + " options] [input files/strings]\n");
        List<String> paramlist = new ArrayList<>();
        for (int i = 0; i < descriptor.getArgumentCount(); i++) {
            ServiceArgument<?> arg = descriptor.getArgument(i);
            if (!arg.getType().equals(beldetia.struc.Molecule.class)) {
                String paramName = mergeNameAndAlias(arg.getName(), arg.getAlias());
                // The type's string form is split on dots, so "class java.lang.Double" gives
                // "Double" as the last part.
                String[] type = ("" + arg.getType()).split("\\.");
                StringBuilder param = new StringBuilder("--" + paramName + " ");
                param.append("\t<" + paramName + " as " + type[type.length - 1] + ">");
                if (arg.getValue() != null) {
                    param.append(" (default value: " + arg.getValue() + ")");
                } else if (arg instanceof AbstractChemicalTermsArgument) {
                    param.append(" (default: " + ((AbstractChemicalTermsArgument<?,?>) arg).getExpression() + ")");
                }
                paramlist.add(param.toString());
            }
        }
        if (!paramlist.isEmpty()) {
            helpText.append("\n" + serviceName + " options:\n");
        }
        // The options heading is added only when at least one non-molecule argument exists.
        return addParameters(helpText, paramlist).toString();
    }

    /**
     * Indents each option line by two spaces; returns the same builder for chaining.
     */
    private static StringBuilder addParameters(StringBuilder helpText, List<String> params) {
        for (int i = 0; i < params.size(); i++) {
            helpText.append("  " + params.get(i) + "\n");
        }
        return helpText;
    }

    /**
     * Joins a differing alias with a slash, for example name "count" and alias "cnt" give
     * "count/cnt"; a null or identical alias leaves the name alone.
     */
    private static String mergeNameAndAlias(String name, String alias) {
        if (alias != null && !alias.equals(name)) {
            return name + "/" + alias;
        }
        return name;
    }

    /**
     * Formats plugin help with two aligned columns: option on the left, description on the right,
     * continuation lines indented to the description column.
     */
    private static String getPluginHelpText(PluginConfig pd) {
        StringBuilder s = new StringBuilder();
        s.append(lineSep);
        s.append("Calculator plugin: " + pd.name + "." + lineSep);
        s.append(lineSep);
        s.append(pd.description + lineSep);
        s.append(lineSep);
        s.append("Usage:" + lineSep);
        s.append("  cxcalc [general options] [input files/strings] " + pd.name
                + lineSep
                + "[" + pd.name + " options] [input files/strings]" + lineSep);
        s.append(lineSep);
        s.append(pd.name + " options: "+ lineSep);
        
        // Config help text is ';'-separated "option=description" pairs; the help option is always
        // put first as row 0.
        if (!pd.helptext.equals(DEFAULT_HELP_TEXT)) {
            StringTokenizer st = new StringTokenizer(pd.helptext, ";");
            // One extra row for the built-in help option.
            int n = st.countTokens() + 1;
            String[] left = new String[n];
            String[] right = new String[n];
            String token;
            left[0] = "-h, --help";
            right[0] = "this help message";
            int i = 1, k, j, maxlen = 0;
            StringTokenizer rst;
            while (st.hasMoreTokens()) {
                token = st.nextToken();
                k = token.indexOf('=');
                left[i] = token.substring(0, k);
                right[i] = token.substring(k + 1);
                // The column width comes from the longest configured option name; the built-in
                // "-h, --help" row is not measured.
                maxlen = Math.max(k, maxlen);
                i++;
            }
            // Two spaces of gap: for a longest option of 15 characters maxlen is 17, and
            // continuation lines start after 2 + 17 = 19 spaces.
            maxlen += 2;
            StringBuilder spc = new StringBuilder("  ");
            for (j = 0; j < maxlen; j++) {
                spc.append(' ');
            }
            // Prefix for the second and later lines of a multi-line description.
            String leftfill = new String(spc);
            for (i = 0; i < n; i++) {
                s.append("  " + left[i]);
                for (j = maxlen - left[i].length(); j > 0; j--) {
                    s.append(" ");
                }
                k = 0;
                // A description may hold "\n" breaks; every piece after the first is aligned under
                // the description column.
                rst = new StringTokenizer(right[i], "\n");
                while (rst.hasMoreTokens()) {
                    // The first piece follows the padded option directly; later pieces get the
                    // leftfill indent.
                    if (k++ > 0) {
                        s.append(leftfill);
                    }
                    s.append(rst.nextToken() + lineSep);
                }
            }

            s.append(lineSep + "Multiple values for the same parameter should be"
                    + lineSep + "quoted and separated by commas without space"
                    + lineSep + "(e.g.: -t \"v1,v2,v3\" where v1, v2, v3"
                    + lineSep + "are the specified values of parameter t)." + lineSep);
            
        } else {
            // Configs without their own option text print only the default help line.
            s.append("  " + pd.helptext);
        }

        if (pd.exampletext != null) {
            s.append(lineSep + "Example:" + lineSep);
            s.append("  " + pd.exampletext + lineSep);
        }
        return new String(s);
    }

    /**
     * Lists all plugin names by group, merges in the calculator command groups, and word-wraps the
     * names in each group.
     */
    private static String getAvailablePluginsHelpText(Hashtable plugins)
            throws PluginException {
        StringBuilder s = new StringBuilder();

        s.append(lineSep + "Available calculations:");
        int size = plugins.size();
        ArrayList names = new ArrayList(size);
        names.addAll(plugins.keySet());
        Collections.sort(names);
        ArrayList groupList = new ArrayList();
        HashMap<String, List<String>> groupMap = new HashMap<>();
        // The empty group collects ungrouped plugins and sorts first, so they are printed before
        // any named group under a blank heading.
        groupList.add("");
        groupMap.put("", new ArrayList());
        for (int i = 0; i < size; i++) {
            String name = (String) names.get(i);
            name = name.toLowerCase();
            PluginConfig pd = (PluginConfig) plugins.get(name);
            String group = pd.group;
            // The configured group string is used as the key; plugins sharing a group end up in
            // one list in name order.
            if (group.equals("")) {
                groupMap.get("").add(name);
            } else if (groupMap.containsKey(group)) {
                groupMap.get(group).add(name);
            } else {
                groupList.add(group);
                groupMap.put(group, new ArrayList());
                groupMap.get(group).add(name);
            }
        }
        // Calculator commands are added to an existing group with the same name or form a new
        // group.
        Map<String, List<String>> calcCommands = CalculatorRunner.getCommandGroups();
        for (String cmd : calcCommands.keySet()) {
            if (groupMap.containsKey(cmd)) {
                groupMap.get(cmd).addAll(calcCommands.get(cmd));
            } else {
                groupList.add(cmd);
                groupMap.put(cmd, calcCommands.get(cmd));
            }
        }

        // After sorting, the first group whose name starts with '>' is moved to the end; this
        // needs at least one such group.
        Collections.sort(groupList);
        String lastGroup = null;
        ListIterator it = groupList.listIterator();
        // Starts with lastGroup null so the first element is always fetched; the empty group never
        // starts with '>' and is passed over.
        while (lastGroup == null || !lastGroup.startsWith(">")) {
            lastGroup = (String) it.next();
        }
        // Removes the found group through the iterator, then appends it after the loop.
        it.remove();
        groupList.add(lastGroup);
        it = groupList.listIterator();    
        while (it.hasNext()) {
            String group = (String) it.next();
            if (group.startsWith(">")) {
                // The '>' only controls ordering and is stripped from the printed heading.
                s.append(lineSep + group.substring(1) + lineSep + "  ");
            } else {
                s.append(lineSep + group + lineSep + "  ");
            }
            boolean first = true;
            int len = 0;
            ArrayList groupedNames = (ArrayList) groupMap.get(group);
            for (int i = 0; i < groupedNames.size(); i++) {
                String name = (String) groupedNames.get(i);
                if (first) {
                    first = false;
                } else {
                    len += 2;
                    s.append(", ");
                }
                len += name.length();
                // len counts name lengths plus two per ", "; once it exceeds 72 the name goes on a
                // new indented line and len restarts at 2 plus that name's length.
                if (len > 72) {
                    s.append(lineSep + "  ");
                    len = 2 + name.length();
                }
                s.append(name);
            }
            s.append(lineSep);
        }
        return new String(s);
    }

    /**
     * Collects the indices of the arguments that are plugin, service or
     * calculator names, skipping the values of options that take an argument
     * (to prevent to mix up a file name for molecule input and for an input parameter). 
     * @param args input parameters
     * @param plugins plugins
     * @param services service descriptors
     * @param calculators calculators
     * @return the indices of the commands
     */
    private static int[] getPluginAndServiceNameIndices(String[] args, Hashtable plugins, Hashtable<String,?> services
    		, Map<String,?> calculators) {
        // Sized for the worst case in which every argument is a command; trimmed to k entries at
        // the end.
        int[] indices = new int[args.length];
        // Merged lookup pool; only key membership is used here.
        Hashtable<String, Object> pool = new Hashtable<>();
        pool.putAll(plugins);
        pool.putAll(services);
        pool.putAll(calculators);
        int i, k = 0;
        String arg;
        String prevarg = "";
        for (i = 0; i < args.length; i++) {
            arg = args[i].toLowerCase();
            // Arguments are lower-cased, so command names match case-insensitively against the
            // lower-case keys.
            if (isCommand(pool, arg, k == 0, prevarg)) {
                indices[k++] = i;
            }
            prevarg = arg;
        }
        // Copies only the k found indices.
        int[] res = new int[k];
        System.arraycopy(indices, 0, res, 0, k);
        return res;
    }

    /**
     * Decides whether an argument names a command, given the argument before it; a non-name is
     * never a command.
     */
    private static boolean isCommand(
            Hashtable commands, String parameter, boolean first, String prev) {
        if (!commands.containsKey(parameter)) {
            return false;
        } else if (first) {
            return !isCxcalcParamWithArg(prev);
        }
        // After the first command, any argument following something that starts with "-" counts as
        // an option value; in "logp -p 3 charge", "charge" follows "3" and is a command, but in
        // "logp -v charge" it is not.
        return !prev.startsWith("-");
    }

    /**
     * General options whose next argument is a value rather than a command.
     */
    private static boolean isCxcalcParamWithArg(String p) {
        return p.equals("-o") || p.equals("--output")
                || p.equals("-t") || p.equals("--tag")
                || p.equals("-i") || p.equals("--id")
                || p.equals("-N") || p.equals("--do-not-display")
                || p.equals("-T") || p.equals("--generate-training-data");
    }

    /**
     * Maps the user's options to plugin parameters keyed by long name; a parameter not given on
     * the command line takes its configured default, and one with neither is left out.
     */
    private static Properties getPluginParams(String[][] pdata, CLQ clq)
            throws PluginException {
        Properties params = new Properties();
        if (pdata != null) {
            String name1, name2, defval, range, val;
            CLQ.Parameter pParam;
            for (int j = 0; j < pdata.length; j++) {
                name1 = pdata[j][0];
                name2 = pdata[j][1];
                defval = pdata[j][2];
                // A default of "true" or "false" restricts accepted values to those two words.
                range = ("false".equalsIgnoreCase(defval)
                        || "true".equalsIgnoreCase(defval))
                        ? "true|false" : null;
                try {
                    // Both the short "-x" and the long "--name" form are accepted.
                    pParam = clq.lookup("-" + name1, "--" + name2, "",
                            2, false, false, range);
                    // An option given without a value counts as "true"; for example "--verbose"
                    // alone becomes verbose=true.
                    val = pParam != null
                            ? (pParam.size() > 0 ? pParam.getString() : "true")
                            : defval;
                    if (val != null) {
                        params.put(name2, val);
                    }
                } catch (ArgumentException e) {
                    throw new PluginException(e);
                }
            }
        }
        return params;
    }

    /**
     * spec false gives the generic output; spec true asks the registry for the plugin's own
     * output.
     */
    private static CalculatorPluginOutput<?> getPluginOutput(CalculatorPlugin plugin,
            boolean spec)
            throws PluginException {
        if (!spec) {
            return new CalculatorPluginOutput<CalculatorPlugin>();
        }
        return CalculatorPluginOutputRegistry.getOutput(plugin);
    }

    /**
     * With ignoreError, an export failure of one molecule is reported with its position and the
     * run continues.
     */
    private void write(Molecule mol, String molCountString) throws IOException {
        try {
            exporter.write(mol);
        } catch (MolExportException e) {
            if (!ignoreError) {
                throw e;
            }
            System.err.println("Error writing molecule: " + molCountString);
            System.err.println(e);
        }
    }

    /**
     * Runs a plugin on a molecule.
     * @param plugin the plugin
     * @param target the molecule
     * @throws PluginException if the molecule is not accepted or the calculation fails
     */
    public static void runPlugin(CalculatorPlugin plugin, Molecule target) throws PluginException {
        // The molecule is checked before it is set, so an unsupported molecule fails without
        // running the plugin.
        plugin.checkMolecule(target);
        plugin.setMolecule(target);
        if (!plugin.run()) {
            throw new PluginException(plugin.getResultMessage());
        }
    }

    /**
     * Reads the general options into the instance fields, resolves per-plugin, per-service and
     * per-calculator parameters, opens every input, then hands the importers to
     * run(MolImporter[]).
     */
    private void run(CLQ calcClq, CLQ[] pluginClqs, String[] pluginNames,
            CLQ[] serviceClqs, String[] serviceNames, CLQ[] calculatorCLqs, String[] calculatorNames) throws Exception {
        this.pluginNames = pluginNames;
        int n = pluginClqs.length;
        os = null;
        // Reads the -N value case-insensitively: "i" hides the ID column, "h" hides the header,
        // and "ih" hides both.
        CLQ.Parameter pNo = calcClq.lookup("-N", "--do-not-display", "", 2, false, false);
        displayID = true;
        displayHeader = true;
        if (pNo != null) {
            String str = pNo.getString().toLowerCase();
            if (str.contains("i")) {
                displayID = false;
            }
            if (str.contains("h")) {
                displayHeader = false;
            }
        }
        singleTestMode |= calcClq.lookup("-s", "--single-test-mode", "", 1, false, false) != null;
        // Services and calculators force serial mode because the concurrent path is built only
        // from plugin configs.
        singleTestMode |= serviceNames.length > 0 || calculatorNames.length > 0;
        // Time logging also forces serial mode so each calculation is timed on its own.
        singleTestMode |= logger.isTimeLoggingOn();
        sdfOutput = calcClq.lookup("-S", "--sdf-output", "", 1, false, false) != null;
        mrvOutput = calcClq.lookup("-M", "--mrv-output", "", 1, false, false) != null;
        // The two output formats exclude each other; the run stops before any output is opened.
        if (sdfOutput && mrvOutput) {
            System.err.println("Options --sdf-output and --mrv-output are mutually exclusive.");
            return;
        }
        onlyPluginOutput = !sdfOutput && !mrvOutput;
        verbose = calcClq.lookup("-v", "--verbose", "", 1, false, false) != null;
        ignoreError = calcClq.lookup("-g", "--ignore-error", "", 1, false, false) != null;
        CLQ.Parameter pTag = calcClq.lookup("-t", "--tag", "", 2, false, false);
        // One tag per command in plugin, service, calculator order, matching the result array
        // indices used by outputSDF.
        tags = new String[n + serviceNames.length + calculatorNames.length];
        if (pTag != null) {
            String tag = pTag.getString();
            // With a single plugin the -t value is its tag; with several it is a prefix, so "my"
            // and a configured tag "LOGP" give "myLOGP". Services and calculators always use their
            // own names as tags.
            if (n == 1) {
                tags[0] = tag;
                System.arraycopy(serviceNames, 0, tags, n, serviceNames.length);
                System.arraycopy(calculatorNames, 0, tags, n + serviceNames.length, calculatorNames.length);
            } else {
                PluginConfig pd;
                for (int i = 0; i < n; i++) {
                    pd = (PluginConfig) plugins.get(pluginNames[i]);
                    tags[i] = tag + pd.tag;
                }
                System.arraycopy(serviceNames, 0, tags, n, serviceNames.length);
                for (int i = 0; i < calculatorNames.length; i++) {
                    tags[i + n + serviceNames.length] = calculatorNames[i];
                }
            }
        } else {
            PluginConfig pd;
            for (int i = 0; i < n; i++) {
                pd = (PluginConfig) plugins.get(pluginNames[i]);
                tags[i] = pd.tag;
            }
            System.arraycopy(serviceNames, 0, tags, n, serviceNames.length);
            for (int i = 0; i < calculatorNames.length; i++) {
                tags[i + n + serviceNames.length] = calculatorNames[i];
            }
        }
        CLQ.Parameter pIdTag
                = calcClq.lookup("-i", "--id", "", 2, false, false);
        if (pIdTag != null) {
            idTagOrFormat = pIdTag.getString();
        }
        // Tab-separated columns in table mode; otherwise each result sits on its own line.
        separator = onlyPluginOutput ? "\t" : lineSep;
        // An explicit output file is opened here, so a bad path fails before any input is read.
        pOut = calcClq.lookup("-o", "--output", "", 2, false, false);
        if (pOut != null) {
            os = new PrintStream(new BufferedOutputStream(new FileOutputStream(pOut.getString())));
        } else {
            os = new PrintStream(new BufferedOutputStream(System.out));
        }
        configs = new PluginConfig[n];
        params = new Properties[n];
        for (int i = 0; i < n; i++) {
            configs[i] = (PluginConfig) plugins.get(pluginNames[i]);
            // Plugin options are read from the arguments that follow that plugin's name only.
            params[i] = getPluginParams(configs[i].getParameterData(), pluginClqs[i]);
            // A plugin producing molecules names a format; at most one plugin per run may do so,
            // because the output stream holds a single molecule format.
            String fmt = params[i].getProperty("format");
            if (fmt != null) {
                if (format != null) {
                    throw new PluginException("More than one "
                            + "calculations with molecular output is not allowed.");
                }
                format = fmt;
            }
        }
        String structure;
        Vector v = new Vector();
        MolImporter importer;
        int k = 0;
        // Walks the general arguments first and then each plugin's arguments; every argument no
        // option consumed becomes an input.
        for (CLQ clq = calcClq; clq != null;
             clq = k < pluginClqs.length ? pluginClqs[k++] : null) {
            structure = null;
            // Anything not consumed as an option is input data, whether it appears before or after
            // a command name.
            while ((structure = clq.notUsed()) != null) {
                // File names and URLs are opened directly; any other text is parsed as an inline
                // molecule.
                importer = MFileFormatUtil.isURLOrFileName(structure)
                        ? new MolImporter(structure)
                        : new MolImporter(new ByteArrayInputStream(structure.getBytes()));
                v.addElement(importer);
            }
        }
        // Service options are resolved once and reused for every molecule.
        serviceParams = new Properties[serviceNames.length];
        this.serviceNames = serviceNames;
        for (int i = 0; i < serviceParams.length; i++) {
            serviceParams[i] = getServiceParams(serviceNames[i], serviceClqs[i]);
        }

        for (int i = 0; i < serviceNames.length; i++) {
            structure = null;
            CLQ clq = serviceClqs[i];
            while ((structure = clq.notUsed()) != null) {
                importer = MFileFormatUtil.isURLOrFileName(structure)
                        ? new MolImporter(structure)
                        : new MolImporter(new ByteArrayInputStream(structure.getBytes()));
                v.addElement(importer);
            }
        }

        // Calculator options are likewise resolved once; runSingle applies them to a fresh runner
        // per molecule.
        calculatorParams = new Properties[calculatorNames.length];
        calculatorCommands = calculatorNames;
        for (int i = 0; i < calculatorParams.length; i++) {
            calculatorParams[i] = getCalculatorParams(calculatorNames[i], calculatorCLqs[i]);
        }
        for (int i = 0; i < calculatorNames.length; i++) {
            structure = null;
            CLQ clq = calculatorCLqs[i];
            while ((structure = clq.notUsed()) != null) {
                importer = MFileFormatUtil.isURLOrFileName(structure)
                        ? new MolImporter(structure)
                        : new MolImporter(new ByteArrayInputStream(structure.getBytes()));
                v.addElement(importer);
            }
        }
        
        MolImporter[] importers;
        // With no inputs anywhere on the command line, molecules are read from standard input.
        if (v.isEmpty()) {
            importers = new MolImporter[]{
                        new MolImporter(System.in)};
        } else {
            int size = v.size();
            importers = new MolImporter[size];
            for (int i = 0; i < size; i++) {
                importers[i] = (MolImporter) v.elementAt(i);
            }
        }
        // Input order is general arguments, then plugins, services and calculators in command
        // order, which fixes the molecule numbering.
        run(importers);
    }

    /**
     * Collects service arguments given on the command line, converted to the argument's type and
     * keyed by "--" plus the argument name, the key runSingle looks up.
     */
    private Properties getServiceParams(String serviceName, CLQ clq) throws ArgumentException {
        Properties params = new Properties();
        ServiceDescriptor descriptor = services.get(serviceName);
        // First pass accepts the alias spelling.
        for (int i = 0; i < descriptor.getArgumentCount(); i++) {
            ServiceArgument<?> arg = descriptor.getArgument(i);
            String param = arg.getAlias();
            CLQ.Parameter pParam = clq.lookup("-" + param, "--" + param, "", 2, false, false);
            if (pParam != null) {
                ServiceArgument<?> val = ServiceArgument.createConstantFromString(pParam.getString(), arg.getType());
                val.setName(param);
                params.put("--" + arg.getName(), val);
            }
        }
        // Second pass accepts the full name; it runs last, so when both spellings are given the
        // full-name value wins.
        for (int i = 0; i < descriptor.getArgumentCount(); i++) {
            ServiceArgument<?> arg = descriptor.getArgument(i);
            String param = arg.getName();
            CLQ.Parameter pParam = clq.lookup("-" + param, "--" + param, "", 2, false, false);
            if (pParam != null) {
                ServiceArgument<?> val = ServiceArgument.createConstantFromString(pParam.getString(), arg.getType());
                val.setName(param);
                params.put("--" + param, val);
            }
        }
        return params;
    }

    /**
     * Looks up each calculator parameter and stores its value under "--" plus the parameter name.
     */
    private Properties getCalculatorParams(String calculatorName, CLQ clq) throws ArgumentException {
        Properties params = new Properties();
        CalculatorRunner.CalculatorParameter[] paramList = CalculatorRunner.getAllParameter(calculators.get(calculatorName)
        		, calculatorName);
        for (int i = 0; i < paramList.length; i++) {
            int paramCount = paramList[i].getParameterCount();
        	String value = null;
            // First tries the option with a value.
            CLQ.Parameter pParam = lookup(clq, paramList[i], 2);
            if (pParam != null) {
                value = pParam.getString();
            } else if (paramCount < 2) {
                pParam = lookup(clq, paramList[i], paramCount);
                if (pParam != null) {
                    value = Boolean.TRUE.toString();
                }
            }
            if (pParam != null) {
                params.put("--" + paramList[i].getName(), value);
            }
        }
        return params;
    }

    /**
     * Tries the long form "--name" first and then the short form "-shortname".
     */
    private CLQ.Parameter lookup(CLQ clq, CalculatorRunner.CalculatorParameter lookup, int paramCount) throws ArgumentException {
    	CLQ.Parameter pParam = clq.lookup("--" + lookup.getName(), "--" + lookup.getName(), paramCount, false, false);
    	if (pParam == null) {
    		pParam = clq.lookup("-" + lookup.getShortname(), "-" + lookup.getShortname(), paramCount, false, false);
    	}
        return pParam;
	}

	/**
	 * Picks serial or concurrent processing; in concurrent mode it consumes results as they arrive
	 * and hands the used plugins back for reuse.
	 */
	private void run(MolImporter[] importers) throws Exception {
    	if (singleTestMode) {
            runSingle(importers);
            return;
        }
        // Three plugin instances per CPU per pooled plugin keep workers supplied while results
        // wait to be written.
        CalculatorInputProducer inputProducer = new CalculatorInputProducer(3 * CPU_COUNT, importers);
        CalculatorWorkUnitFactory workUnitFactory = new CalculatorWorkUnitFactory(configs.length);
        // Type 1 is chosen only with more than one CPU and all plugins allowing multi-threaded
        // runs, otherwise type 2.
        int processorType = CPU_COUNT != 1 && inputProducer.isMultiThreadedRunEnabled() ? 1 : 2;
        ConcurrentProcessor processor = ConcurrentProcessors.create(processorType, inputProducer, workUnitFactory);
        processor.start();
        try {
            CalculatorPlugin[] plugins;
            // Results are consumed on this thread, so output is written by a single thread.
            while (processor.hasNext()) {
                plugins = consume(processor.getNext());
                // Returning the plugins lets the producer hand them out again for later molecules.
                inputProducer.reuse(plugins);
            }
        } finally {
            // Importers and output are closed even when consuming fails.
            processor.cleanup();
            for (int i = 0; i < importers.length; i++) {
                importers[i].close();
            }
            closeOutput();
        }
    }

    /**
     * Computes everything on the calling thread, one molecule at a time, with one plugin instance
     * and one output per plugin config reused for every molecule.
     */
    private void runSingle(MolImporter[] importers) throws Exception {
    	// Each plugin instance comes from its own output, so output and plugin stay paired for the
    	// whole run.
    	CalculatorPlugin[] plugins = new CalculatorPlugin[configs.length];
        outputs = new CalculatorPluginOutput[configs.length];
        for (int i = 0; i < configs.length; i++) {
            outputs[i] = getPluginOutput(i);
            plugins[i] = outputs[i].getPlugin();
        }
        // Slots follow plugins, services, calculators, with the molecule at the final index as
        // consume expects.
        Object[] results = new Object[plugins.length + 1 + serviceNames.length + calculatorCommands.length];
        CalculatorMolInputProducer molProducer = new CalculatorMolInputProducer(importers);
        Molecule target;
        try {
            // Uses the same reader as the concurrent path, so numbering and ignoreError behave the
            // same.
            while (molProducer.hasNext()) {
                target = (Molecule) molProducer.getNext();
                for (int j = 0; j < plugins.length; j++) {
                    try {
                        long start = System.currentTimeMillis();
                    	runPlugin(plugins[j], target);
                        results[j] = plugins[j];
                        long finish = System.currentTimeMillis();
                        // Timing covers only a successful run; a failed plugin is not timed.
                        logger.log(target, configs[j].name, finish - start);
                    } catch (Exception e) {
                        // A failed plugin yields cached results carrying the error wrapped with
                        // its plugin; checkResult unwraps the cause when writing and consume
                        // recovers the plugin from it.
                        results[j] = new CalculatorPluginCachedResults(
                                outputs[j].getHeader(),
                                null, null, null, plugins[j].getResultMessage(),
                                plugins[j].getRemark(),
                                new PluginExecutionException(plugins[j], e),
                                false);
                    }
                }
                for (int j = 0; j < serviceNames.length; j++) {
                    try {
                        long start = System.currentTimeMillis();
                        ServiceDescriptor descriptor = services.get(serviceNames[j]);
                        // An unavailable service is logged and runSingle returns, so no further
                        // molecules are processed; the finally block still closes inputs and
                        // output.
                        if (!descriptor.isAvailable()) {
                            String errorMsg = "Unsupported service:\n" + removeHTML(descriptor.getDescription());
                            logger.log(target, serviceNames[j], new String[]{errorMsg});
                            return;
                        }
                        List<ServiceArgument<?>> args = descriptor.getArguments();
                        List<Object> parameters = new ArrayList<>();
                        // Builds the call arguments in descriptor order: a molecule argument gets
                        // the target or its chemical-terms value, and any other argument takes the
                        // user value, then a chemical-terms default evaluated on the target, then
                        // the descriptor default.
                        for (ServiceArgument<?> arg : args) {
                            if (arg.getType().equals(beldetia.struc.Molecule.class)) {
                                if (arg instanceof AbstractChemicalTermsArgument) {
                                    AbstractChemicalTermsArgument<?,?> mArg = (AbstractChemicalTermsArgument<?,?>) arg;
                                    parameters.add(mArg.evaluate(target));
                                } else {
                                    parameters.add(target);
                                }
                            } else {
                                String name = "--" + arg.getName();
                                ServiceArgument<?> sArg = (ServiceArgument<?>) serviceParams[j].get(name);
                                if (sArg != null) {
                                    Object val = sArg.getValue();
                                    parameters.add(val);
                                } else if (arg instanceof AbstractChemicalTermsArgument) {
                                    parameters.add(((AbstractChemicalTermsArgument<?,?>) arg).evaluate(target));
                                } else if (arg.getValue() == null) {
                                    throw new ServiceException("Invalid method call.\n"
                                            + getServiceHelpText(descriptor));
                                } else {
                                    parameters.add(arg.getValue());
                                }
                            }
                        }
                        // The descriptor's handler performs the actual call with the arguments
                        // assembled above.
                        ServiceHandler<ServiceDescriptor> serviceHandler = descriptor.getServiceHandler();
                        Object result = serviceHandler.callService(descriptor, parameters.toArray());
                        // The list is reused as the result pair {service name, result}, which
                        // consume takes apart with remove(0) twice.
                        parameters.clear();
                        parameters.add(serviceNames[j]);
                        parameters.add(result);
                        // Service results sit right after the plugin slots.
                        results[plugins.length + j] = parameters;
                        long finish = System.currentTimeMillis();
                        logger.log(target, serviceNames[j], finish - start);
                    } catch (Exception e) {
                        // A mutable list is required because consume removes both elements; an
                        // immutable List.of would reject remove.
                        logger.log(target, serviceNames[j], e);
                        // an empty cell, not the result of the previous molecule
                        results[plugins.length + j] = new ArrayList<>(List.of(serviceNames[j], ""));
                    }
                }
                for (int j = 0; j < calculatorCommands.length; j++) {
                    try {
                        long start = System.currentTimeMillis();
                        // A new runner per molecule and command, so parameter state does not carry
                        // over between molecules.
                        CalculatorRunner runner = new CalculatorRunner();
                        Properties p = calculatorParams[j];
                        for (Object name : p.keySet()) {
                            runner.setParameter((String) name, (String) p.get(name));
                        }
                        List<Object> result = new ArrayList<>();
                        result.add(runner.getHeader(calculatorCommands[j], calculators.get(calculatorCommands[j])));
                        result.add(runner.runCommand(calculatorCommands[j], calculators.get(calculatorCommands[j]), logger, target));
                        results[plugins.length + serviceNames.length + j] = result;
                        // A command that needs no header turns off both header and ID column; this
                        // takes effect on the header only if it happens before the first consume.
                        if (!runner.needHeader()) {
                            displayHeader = false;
                            displayID = false;
                        }
                        long finish = System.currentTimeMillis();
                        logger.log(target, calculatorCommands[j], finish - start);
                    } catch (Exception e) {
                        logger.log(target, calculatorCommands[j], e);
                        // an empty cell, not the result of the previous molecule
                        results[plugins.length + serviceNames.length + j] = new ArrayList<>(List.of(calculatorCommands[j], ""));
                    }
                }
                // The molecule goes in the last slot, the index consume reads it from.
                results[results.length - 1] = target;
                consume(results);
            }
        } finally {
            for (int j = 0; j < importers.length; j++) {
                importers[j].close();
            }
            closeOutput();
        }
    }

    /**
     * Replaces "<br>" tags, case-insensitive and optionally with backslashes after '<', by
     * newlines, then removes all other tags; "a<br>b<i>c</i>" becomes "a\nbc".
     */
    private static String removeHTML(String text) {
        return text.replaceAll("\\<\\\\*[bB][rR]>", "\n").replaceAll("<[^<]*>", "");
    }

    /**
     * Creates a fresh plugin of config i together with its own output; used by serial runs and by
     * work units of repeatable plugins.
     */
    private CalculatorPluginOutput<?> getPluginOutput(int i)
            throws PluginException, IOException {
        CalculatorPlugin plugin = CalculatorPlugin.create(configs[i].cl);
        CalculatorPluginOutput<?> output = getPluginOutput(plugin, !sdfOutput);
        output.setPluginUnchecked(plugin);
        output.setParameters(params[i]);
        output.setSeparator(separator);
        output.setOutputStream(os);
        // The plugin gets the parameters as the output derives them, so output and plugin agree on
        // settings.
        plugin.setParameters(output.getPluginParameters());
        output.setOutputParameters(plugin.getResultTypes());
        // Same rule as in CalculatorInputProducer: molecular or streamed results suppress the ID
        // column and header.
        if (output.isMolecular() || output.isStreamOutput()) {
            displayID = false;
            displayHeader = false;
        }
        return output;
    }

    /**
     * Runs on the first consumed result: picks the molecule format, creates the exporter and
     * prints the table header once.
     */
    private void initOutput(CalculatorResultAccess[] cra) throws Exception {
        String fmt = null;
        // In table mode a service result's own format takes precedence, with the first such
        // service deciding.
        for (int i = 0; i < cra.length && fmt == null; i++) {
            if (cra[i] instanceof ServiceOutput && onlyPluginOutput) {
                fmt = ((ServiceOutput) cra[i]).getResultFormat();
            }
        }
        if (fmt == null) {
            // Otherwise table mode uses the plugin-supplied format, possibly none, while SDF and
            // MRV modes use their fixed formats.
            fmt = onlyPluginOutput ? format : (sdfOutput ? "sdf" : "mrv");
        }
        // No format means no exporter, and closeOutput then flushes the stream itself.
        exporter = fmt != null ? new MolExporter(os, fmt) : null;
        // Header layout, for example "id\tlogP\tcharge": the ID column heading is the -i value
        // when given, otherwise "id".
        if (onlyPluginOutput && displayHeader) {
            StringBuilder s = new StringBuilder();
            if (displayID) {
                s.append(idTagOrFormat != null ? idTagOrFormat : "id");
                s.append(separator);
            }
            String header;
            for (int i = 0; i < cra.length; i++) {
                if (i > 0) {
                    s.append(separator);
                }
                header = cra[i].getHeader();
                s.append(header);
            }
            os.println(new String(s));
        }
        // Set even when no header was printed, so this runs once per run.
        outputInited = true;
    }

    /**
     * Prints the collected warnings in verbose mode, closes each plugin output, then closes the
     * exporter or flushes the table stream.
     */
    private void closeOutput() throws Exception {
        // Warnings are kept silent unless -v is given.
        if (verbose && errors.length() > 0) {
            System.err.println();
            System.err.println("Calculation warnings:");
            System.err.println(new String(errors));
        }
        // Null entries are repeatable plugins in concurrent mode, which have no shared output.
        for (int i = 0; i < outputs.length; i++) {
            if (outputs[i] != null) {
                outputs[i].close();
            }
        }
        // The exporter writes to os, so closing it finishes the output.
        if (exporter != null) {
            exporter.close();
        } else if (onlyPluginOutput) {
            os.flush();
            if (pOut != null) {
                os.close();
            }
        }
    }

    /**
     * Returns the -i tag value when the molecule has it, otherwise the molecule exported in the -i
     * format, and without -i the input position.
     */
    private String getMolID(Molecule target) {
        String molCountProp = MPropHandler.getPropertyString(target, MOLCOUNT_PROP);
    	// Without -i the ID is the 1-based input position, for example "3".
    	if (idTagOrFormat == null) {
            return MPropHandler.getPropertyString(target, MOLCOUNT_PROP);
        }
        String propertyValue = MPropHandler.getPropertyString(target, idTagOrFormat);
        if (propertyValue != null) {
            return propertyValue;
        }
        try {
            // Clears the counter property before export so it is not part of the exported ID text.
            target.setProperty(MOLCOUNT_PROP, null);
            return MolExporter.exportToFormat(target, idTagOrFormat);
        } catch (Exception e) {
            // With ignoreError the failure is recorded and a placeholder such as "idError[3]" is
            // returned; otherwise the whole run fails.
            if (ignoreError) {
                errors.append(lineSep + molCountProp
                        + ":\tCould not determine molecule ID - " + e);
                logger.log(target, null, new String[]{"Could not determine molecule ID. Molecule index: " + molCountProp});
                return "idError[" + molCountProp + "]";
            }
            throw new java.lang.IllegalArgumentException("Could not determine molecule ID", e);
        }
    }

    /**
     * Turns one result array into result accessors, writes them in the current output mode, then
     * detaches plugins and errors from the shared outputs; returns the plugin instances for reuse.
     */
    private CalculatorPlugin[] consume(Object obj) throws Exception {
        Object[] results = (Object[]) obj;
        // The last slot holds the molecule, so n counts the commands.
        int n = results.length - 1;
        Molecule target = (Molecule) results[n];
        CalculatorPlugin[] plugins = new CalculatorPlugin[n];
        CalculatorResultAccess[] cra = new CalculatorResultAccess[n];
        for (int i = 0; i < n; i++) {
            // A finished plugin is attached to its output, which then serves its results.
            if (results[i] instanceof CalculatorPlugin) {
                plugins[i] = (CalculatorPlugin) results[i];
                outputs[i].setPluginUnchecked(plugins[i]);
                cra[i] = outputs[i];
            } else if (results[i] instanceof List) {
                String serviceName = (String) ((List<?>) results[i]).remove(0);
                Object result = ((List<?>) results[i]).remove(0);
                cra[i] = new ServiceOutput(serviceName, result);
            } else {
                cra[i] = (CalculatorResultAccess) results[i];
                // A failed plugin is recovered from its exception so it can still go back to its
                // pool.
                if (cra[i].getThrowable() instanceof PluginExecutionException) {
                    PluginExecutionException e
                            = (PluginExecutionException) cra[i].getThrowable();
                    plugins[i] = e.getPlugin();
                }
            }
        }
        try {
            // Header and exporter are set up on the first molecule, when the result headers are
            // known.
            if (!outputInited) {
                initOutput(cra);
            }
            if (onlyPluginOutput) {
                outputOnlyPlugin(cra, target);
            } else if (sdfOutput) {
                outputSDF(cra, target);
            } else {
                outputMRV(cra, target);
            }
        } finally {

            // Always runs, so a failed write does not leave a plugin or an error attached for the
            // next molecule.
            for (int i = 0; i < n; i++) {
                if (i < outputs.length && outputs[i] != null) {
                    // In serial mode each output keeps its plugin, since runSingle reuses the same
                    // instance for every molecule.
                    if (!singleTestMode) {
                        outputs[i].setPluginUnchecked(null);
                    }
                    outputs[i].setThrowable(null);
                }
            }
        }
        // Plugin slots may be null for failures without a recoverable plugin and for service or
        // calculator slots.
        return plugins;
    }

    /**
     * Writes one tab-separated row per molecule, and writes result molecules through the exporter
     * when one exists.
     */
    private void outputOnlyPlugin(CalculatorResultAccess[] cra, Molecule target)
            throws Exception {
        String name, result = null;
        StringBuilder s = new StringBuilder();
        // The ID is computed even when hidden, so an ID failure still surfaces in every mode.
        String id = getMolID(target);
        if (displayID) {
            s.append(id);
            s.append(separator);
        }
        try {
            for (int i = 0; i < cra.length; i++) {
                // The separator is appended before the cell, so a skipped cell still leaves an
                // empty column.
                if (i > 0) {
                    s.append(separator);
                }
                // Column names follow the plugin, service, calculator order of the result array.
                if (i < pluginNames.length) {
                    name = pluginNames[i];
                } else if (i < pluginNames.length + serviceNames.length) {
                    name = serviceNames[i - pluginNames.length];
                } else {
                    name = calculatorCommands[i - (serviceNames.length + pluginNames.length)];
                }
                try {
                    checkResult(cra[i]);
                    // Molecules without coordinates are cleaned to 2D before export when the
                    // format supports cleaning.
                    if (exporter != null) {
                        boolean cleanable = exporter.isCleanable();
                        Molecule[] mols = cra[i].getResultMolecules(target);
                        if (mols != null) {
                            for (Molecule mol : mols) {
                                if (cleanable && mol.getDim() == 0) {
                                    Cleaner.clean(mol, 2);
                                }
                                try {
                                    exporter.write(mol);
                                } catch (IOException e) {
                                    throw new PluginException(e);
                                }
                            }
                        }
                    }
                    // The text result is taken after any molecules are written, and warnings for
                    // this cell are recorded afterwards.
                    result = cra[i].getResult(target);
                    outputRemarks(id, target, name, cra[i]);
                } catch (PluginException e) {
                    outputPluginError(target, name, e);
                    continue;
                } catch (Throwable e) {
                    outputError(target, name, e);
                    if (!ignoreError) {
                        throw new java.util.concurrent.ExecutionException(e);
                    }
                    // Used as the cell text in place of a result.
                    result = name + ":FAILED";
                }
                s.append(result);
            }
        } finally {
            // The row is printed even after an exception, so columns written before the failure
            // are kept.
            if (s.length() > 0) {
                os.println(new String(s));
            }
            // Flushes per row when writing to standard output, so results appear as they are
            // computed.
            if (pOut == null) {
                os.flush();
            }
        }
    }

    /**
     * Stores each result in the molecule property named by tags[i] and then writes the molecule as
     * one SDF record.
     */
    private void outputSDF(CalculatorResultAccess[] cra, Molecule target)
            throws Exception {
        String name, result = null;
        for (int i = 0; i < cra.length; i++) {
            if (i < pluginNames.length) {
                name = pluginNames[i];
            } else if (i < serviceNames.length + pluginNames.length) {
                name = serviceNames[i - pluginNames.length];
            } else {
                name = calculatorCommands[i - pluginNames.length - serviceNames.length];
            }
            try {
                checkResult(cra[i]);
                result = cra[i].getResult(target);
                outputRemarks(target, name, cra[i]);
            } catch (PluginException e) {
                outputPluginError(target, name, e);
                continue;
            } catch (Throwable e) {
                outputError(target, name, e);
                if (!ignoreError) {
                    throw new java.util.concurrent.ExecutionException(e);
                }
                result = "FAILED";
            }
            // An existing value is kept and the new result is added on a new line: a tag already
            // holding "1.2" plus result "1.5" becomes "1.2\n1.5".
            String value = MPropHandler.getPropertyString(target, tags[i]);
            if (value == null) {
                value = result;
            } else {
                value = value + "\n" + result;
            }
            target.setProperty(tags[i], value);
        }
        // Molecules without coordinates are cleaned to 2D before writing.
        if (target.getDim() == 0) {
            Cleaner.clean(target, 2);
        }
        // The position is kept for error messages and then removed from the molecule so it is not
        // written as a tag.
        String molCountString = MPropHandler.getPropertyString(target, MOLCOUNT_PROP);
        target.setProperty(MOLCOUNT_PROP, null);
        write(target, molCountString);
    }

    /**
     * Writes the result molecule of every command through the MRV exporter and records a warning
     * when a command gives none.
     */
    private void outputMRV(CalculatorResultAccess[] cra, Molecule target)
            throws Exception {
        String name;
        Molecule rmol;
        for (int i = 0; i < cra.length; i++) {
            if (i < pluginNames.length) {
                name = pluginNames[i];
            } else if (i < serviceNames.length + pluginNames.length) {
                name = serviceNames[i - pluginNames.length];
            } else {
                name = calculatorCommands[i - pluginNames.length - serviceNames.length];
            }
            try {
                checkResult(cra[i]);
                rmol = cra[i].getResultMolecule(target);
                // A missing result molecule is only a warning; processing continues with the next
                // command.
                if (rmol != null) {
                    if (rmol.getDim() == 0) {
                        Cleaner.clean(rmol, 2);
                    }
                    exporter.write(rmol);
                } else {
                    errors.append(lineSep + getMolID(target) + "\t" + name
                            + ": no result molecule available");
                    logger.log(target, name, new String[]{"no result molecule available"});
                }
                outputRemarks(target, name, cra[i]);
            } catch (PluginException e) {
                outputPluginError(target, name, e);
            } catch (Throwable e) {
                outputError(target, name, e);
                if (!ignoreError) {
                    throw new java.util.concurrent.ExecutionException(e);
                }
            }
        }
    }

    /**
     * Rethrows a stored error; a PluginExecutionException is unwrapped so callers see the plugin's
     * own failure, for example a PluginException handled as a plugin error.
     */
    private static void checkResult(CalculatorResultAccess access) throws Throwable {
        Throwable e = access.getThrowable();
        if (e != null) {
            throw e instanceof PluginExecutionException ? e.getCause() : e;
        }
    }

    /**
     * Plugin errors are always collected as warnings and logged; they do not stop the run.
     */
    private void outputPluginError(
            Molecule target, String pluginName, PluginException e) {
        errors.append(lineSep + getMolID(target) + "\t" + pluginName + ": " + e.getMessage());
        logger.log(target, pluginName, e);
    }

    /**
     * Records the warning only with ignoreError, because otherwise the caller rethrows and the run
     * stops; the logger gets the error either way.
     */
    private void outputError(
            Molecule target, String pluginName, Throwable e) throws Exception {
        String id = getMolID(target);
        if (ignoreError) {
            errors.append(lineSep + id + "\t" + pluginName + ": " + e.getMessage());
        }
        logger.log(target, pluginName, e);
    }

    /**
     * Computes the ID and delegates; used where no ID has been computed yet.
     */
    private void outputRemarks(Molecule target, String pluginName,
            CalculatorResultAccess access) {
        outputRemarks(getMolID(target), target, pluginName, access);
    }

    /**
     * Records a failed status message and any remark as warning lines of the form "id:\tname:
     * text" and sends both to the logger.
     */
    private void outputRemarks(String id, Molecule target,
            String pluginName, CalculatorResultAccess access) {
        // A result not reported as OK contributes its result message.
        if (!access.isOK()) {
            errors.append(lineSep + id + ":\t" + pluginName + ": "
                    + access.getResultMessage());
            logger.log(target, pluginName, new String[]{access.getResultMessage()});
        }
        String remark = access.getRemark();
        if (remark != null) {
            errors.append(lineSep + id + ":\t" + pluginName + ": " + remark);
            logger.log(target, pluginName, new String[]{remark});
        }
    }

    /**
     * Entry point: prints help when asked, splits the arguments into general options and
     * per-command arguments, sets up the logger and runs the calculation, printing errors instead
     * of throwing them.
     */
    public static void main(String[] args) throws Exception {
        LicenseHandler.getInstance().setSoftwareInformation("Beldetia", "Calculator CLI (cxcalc)");
        try {
            // No arguments shows the general help with the list of calculations.
            if (args.length == 0) {
                System.out.println(helptext + getAvailablePluginsHelpText(plugins)
                        + examplestext);
                return;
            }
            CLQ clq = new CLQ(args, null);
            // Command positions decide everything else; with none found, only help or an error
            // message is printed.
            int[] p = getPluginAndServiceNameIndices(args, plugins, services, calculators);
            int n = p.length;
            // Without a command, -h prints help, -T prints a pointer to a separate training tool,
            // and anything else lists the available calculations.
            if (n == 0) {
                if (clq.lookup("-h", "--help", "", 1, false, false) != null) {
                    System.out.println(helptext + getAvailablePluginsHelpText(plugins) + examplestext);
                } else if (clq.lookup("-T", "--generate-training-data", "", 1, false, false) != null) {
                    System.err.println("Use \"cxtrain\" command line application or Instant JChem for prediction training.");
                } else {
                    System.err.println("Calculation name is not found.");
                    System.err.println(getAvailablePluginsHelpText(plugins));
                }
                return;
            }

            // Arguments before the first command are the general options.
            int argLen = p[0];
            String[] calcArgs = new String[argLen];
            System.arraycopy(args, 0, calcArgs, 0, argLen);
            String[] commandNames = new String[n];
            String[][] commandArgs = new String[n][];
            // Each command owns the arguments up to the next command.
            collectCommands(args, p, n, commandNames, commandArgs);

            List<String> pNames = new ArrayList<>();
            List<String> sNames = new ArrayList<>();
            List<String> cNames = new ArrayList<>();
            List<String[]> pArgs = new ArrayList<>();
            List<String[]> sArgs = new ArrayList<>();
            List<String[]> cArgs = new ArrayList<>();
            // Commands are sorted into plugins, services and calculators while keeping their
            // relative order within each kind.
            splitCommands(commandNames, commandArgs, pNames, sNames, cNames, pArgs, sArgs, cArgs);

            String[] pluginNames = pNames.toArray(new String[0]);
            String[] serviceNames = sNames.toArray(new String[0]);
            String[] calculatorNames = cNames.toArray(new String[0]);
            String[][] pluginArgs = pArgs.toArray(new String[0][]);
            String[][] serviceArgs = sArgs.toArray(new String[0][]);
            String[][] calculatorArgs = cArgs.toArray(new String[0][]);

            // From here n counts plugins only.
            n = pluginNames.length;
            CLQ calcClq = new CLQ(calcArgs, null);
            CLQ[] pluginClqs = createCLQs(pluginNames, pluginArgs);
            CLQ[] serviceClqs = createCLQs(serviceNames, serviceArgs);
            CLQ[] calculatorCLqs = createCLQs(calculatorNames, calculatorArgs);
            // A null array means some command asked for help, which has already been printed, so
            // nothing runs.
            if (pluginClqs == null || serviceClqs == null || calculatorCLqs == null) {
                return;
            }
            Cxcalc cxcalc = new Cxcalc();
            // A logger installed through setLogger is kept and the command-line log options are
            // not applied.
            if (!loggerIsSet) {
                logger = createLogger(calcClq, args, cxcalc);
            }
            try {
                cxcalc.run(calcClq, pluginClqs, pluginNames, serviceClqs, serviceNames, calculatorCLqs, calculatorNames);
            } catch (ServiceException | FileNotFoundException se) {
                System.err.println(se.getMessage());
            } catch (PluginException e) {
                System.err.println(e);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // Only a logger created here is closed; a logger set from outside stays open for its
            // owner.
            if (!loggerIsSet) {
                logger.close();
            }
        }
    }

    /**
     * Builds the logger from --logdb, --log, --log-level and --log-options; the level defaults to
     * error and the format to the option given or a default for the log target.
     */
    private static CalculatorLogger createLogger(CLQ clq, String[] args, Cxcalc cxcalc) throws ArgumentException {
        CLQ.Parameter logFile = clq.lookup("--log", "--log", 2, false, false);
        CLQ.Parameter logLevel = clq.lookup("--log-level", "--log-level", 2, false, false);
        CLQ.Parameter logOptions = clq.lookup("--log-options", "--log-options", 2, false, false);
        String level = logLevel == null ? CalculatorLogger.Level.ERROR.toString() : logLevel.getString();
        String[] options = logOptions == null ? null : logOptions.getString().split(",");
        String format = getOption(options, "format");
        // A database logger takes precedence over file or console logging.
        CalculatorLogger logger = createDBLogger(clq);
        if (logger == null) {
            if (logFile == null) {
                // An empty format option means the default format for the target.
                logger = new CalculatorLogger(System.err, format.length() > 0 ? format : "smarts");
            } else {
                logger = new CalculatorLogger(logFile.getString(), format.length() > 0 ? format : "sdf");
            }
        }

        logger.setCommandLineParameters(args);
        logger.setLogLevel(level);
        // Time logging also switches this run to serial mode, so each calculation is timed on its
        // own.
        if (getOption(options, "time").length() > 0) {
            logger.setTimeLogging(true);
            cxcalc.singleTestMode = true;
        }
        // A limit of 500 logs only calculations slower than 500 ms.
        String time = getOption(options, "timelimit");
        if (time.length() > 0) {
            int limit = 0;
            try {
                // A non-numeric limit falls back to 0.
                limit = Integer.parseInt(time);
            } catch (NumberFormatException e) {
            }
            logger.setTimeLimit(limit);
        }
        return logger;
    }

    /**
     * Returns null when --logdb is absent, so createLogger falls back to console or file logging.
     */
    private static CalculatorLogger createDBLogger(CLQ clq) throws ArgumentException {
        CLQ.Parameter db = clq.lookup("--logdb", "--logdb", 2, false, false);
        if (db == null) {
            return null;
        }
        return new DBLogger(db.getString(), "root", "<db-password>");
    }

    /**
     * Returns the text after '=' for the first option starting with key, "true" for a match
     * without '=', and "" when nothing matches or no options were given.
     */
    private static String getOption(String[] optionList, String key) {
        if (optionList == null) {
            return "";
        }
        for (int i = 0; i < optionList.length; i++) {
            // Matching is by prefix, so key "time" also matches an entry "timelimit=500" and
            // returns "500".
            if (optionList[i].startsWith(key.toLowerCase())) {
                int index = optionList[i].indexOf('=');
                // An empty value such as "format=" returns "", which callers treat like an absent
                // option.
                if (index > 0 && index < optionList[i].length()) {
                    return optionList[i].substring(index + 1);
                }
                return "true";
            }
        }
        return "";
    }

    /**
     * Builds a CLQ per command and prints the help of every command carrying -h; returns null if
     * any did, so the caller stops.
     */
    private static CLQ[] createCLQs(String[] names, String[][] args) throws ArgumentException {
        CLQ[] clqs;
        int n = names.length;
        clqs = new CLQ[n];
        boolean help = false;
        // The loop continues after a help request, so all requested help texts are printed.
        for (int i = 0; i < n; i++) {
            clqs[i] = new CLQ(args[i], null);
            if (clqs[i].lookup("-h", "--help", "", 1, false, false) != null) {
                PluginConfig pd = (PluginConfig) plugins.get(names[i]);
                if (pd != null) {
                    System.out.println(getPluginHelpText(pd));
                } else if (services.get(names[i]) != null) {
                    System.out.println(getServiceHelpText(services.get(names[i])));
                } else if (calculators.get(names[i]) != null) {
                    System.out.println(CalculatorRunner.getHelpText(calculators.get(names[i]), names[i]));
                }
                help = true;
            }
        }
        // Help for one command suppresses the run of all of them.
        return help ? null : clqs;
    }

    /**
     * A name that is neither a plugin nor a calculator is treated as a service; plugins are tested
     * first, so a name known in several tables runs as a plugin.
     */
    private static void splitCommands(String[] commandNames, String[][] commandArgs, List<String> pNames, List<String> sNames, List<String> cNames, List<String[]> pArgs, List<String[]> sArgs, List<String[]> cArgs) {
        for (int i = 0; i < commandNames.length; i++) {
            // Command names are lower-cased to match the lower-case table keys.
            if (plugins.containsKey(commandNames[i].toLowerCase())) {
                pNames.add(commandNames[i]);
                pArgs.add(commandArgs[i]);
            } else if (calculators.containsKey(commandNames[i].toLowerCase())) {
                cNames.add(commandNames[i]);
                cArgs.add(commandArgs[i]);
            } else {
                sNames.add(commandNames[i]);
                sArgs.add(commandArgs[i]);
            }
        }
    }

    /**
     * Splits the arguments at the command positions: with p = {2, 5} and eight arguments, command
     * 0 gets arguments 3 and 4, and command 1 gets arguments 6 and 7.
     */
    private static void collectCommands(String[] args, int[] p, int n, String[] commandNames, String[][] commandArgs) {
        for (int i = 0; i < n; i++) {
            commandNames[i] = args[p[i]].toLowerCase();
            // The last command takes everything to the end of the argument list.
            final int len = (i < n - 1) ? p[i + 1] - p[i] - 1 : args.length - p[i] - 1;
            commandArgs[i] = new String[len];
            System.arraycopy(args, p[i] + 1, commandArgs[i], 0, len);
        }
    }

    /**
     * Installs a shared logger before main runs; main then neither replaces nor closes it.
     */
    static void setLogger(CalculatorLogger logger) {
        Cxcalc.logger = logger;
        loggerIsSet = true;
    }

}

/* Stand-in for the framework's CalculatorPlugin: the base of the calculator plugins, with the parameter, molecule, run and result cycle, number formatting and the licence check. */
package beldetia.marvin.plugin;

import beldetia.calculator.CalculatorTag;
import beldetia.common.util.MProgressMonitor;
import beldetia.formats.MolExporter;
import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

/**
 * A calculation on one molecule at a time. The cycle is {@link #setParameters(Properties)},
 * {@link #setMolecule(Molecule)} (standardizes and checks a copy of the input, then hands it to
 * {@link #setInputMolecule(Molecule)}), {@link #run()}, then the results through
 * {@link #getResultTypes()}, {@link #getResultCount(Object)}, {@link #getResult(Object, int)} and
 * {@link #getResultAsString(Object, int, Object)}.
 */
public abstract class CalculatorPlugin {

    /** Result domain: one result per atom. */
    public static final int ATOM = 1;
    /** Result domain: one result for the molecule. */
    public static final int MOLECULE = 2;

    private static final int DEFAULT_PRECISION = 2;

    /** Licence environment handed to the licence checks. */
    protected String licenseEnvironment = "";
    /** Progress monitor of long calculations, may be null. */
    protected MProgressMonitor progressMonitor = null;

    private Molecule inputMolecule = null;
    private Molecule calcMolecule = null;
    private Molecule displayMolecule = null;
    private DecimalFormat numberFormat = createFormat(DEFAULT_PRECISION, false);

    /**
     * Creates a plugin from its class name with the no-argument constructor.
     * @param className fully qualified name of a CalculatorPlugin subclass
     * @return the new plugin
     * @throws PluginException if the class is missing, is no plugin or cannot be created
     */
    public static CalculatorPlugin create(String className) throws PluginException {
        try {
            Class<? extends CalculatorPlugin> cls = Class.forName(className).asSubclass(CalculatorPlugin.class);
            return cls.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            PluginException pe = new PluginException("Plugin class not found: " + className);
            pe.initCause(e);
            throw pe;
        } catch (ClassCastException e) {
            throw new PluginException("Not a calculator plugin: " + className);
        } catch (ReflectiveOperationException e) {
            PluginException pe = new PluginException("Cannot create plugin " + className + ": " + e);
            pe.initCause(e);
            throw pe;
        }
    }

    /**
     * @return the product name the licence of this plugin is checked for
     */
    public abstract String getProductName();

    /**
     * Sets the calculation parameters.
     * @param params the parameters, keyed by the long option names
     * @throws PluginException if a parameter is invalid
     */
    public abstract void setParameters(Properties params) throws PluginException;

    /**
     * Receives the standardized and checked input molecule.
     * @param mol the molecule to calculate
     * @throws PluginException if the molecule cannot be taken
     */
    protected abstract void setInputMolecule(Molecule mol) throws PluginException;

    /**
     * Runs the calculation.
     * @return true on success; on failure {@link #getErrorMessage()} tells why
     * @throws PluginException on error
     */
    public abstract boolean run() throws PluginException;

    /**
     * @return the result types set by the parameters
     */
    public abstract Object[] getResultTypes();

    /**
     * @param type a result type
     * @param index index of the result (atom index for atomic results)
     * @return the result
     * @throws PluginException if there is no such result
     */
    public abstract Object getResult(Object type, int index) throws PluginException;

    // ---- licence and settings

    public void setLicenseEnvironment(String env) {
        licenseEnvironment = env == null ? "" : env;
    }

    /**
     * Asks the licence handler about this plugin's product.
     * @throws PluginException if the product is not licensed, with the
     * {@link LicenseException} as its cause
     */
    protected void checkLicense() throws PluginException {
        try {
            LicenseHandler.getInstance().checkLicense(getProductName(), licenseEnvironment);
        } catch (LicenseException e) {
            throw new PluginException(e);
        }
    }

    public void setProgressMonitor(MProgressMonitor pmon) {
        progressMonitor = pmon;
    }

    /**
     * @return true if one instance can be run on one molecule after another
     */
    public boolean canRepeat() {
        return true;
    }

    /**
     * @return true if instances of this plugin may run on several threads at once
     */
    public boolean isMultiThreadedRunEnabled() {
        return true;
    }

    /**
     * @return true if the plugin calculates a multi-fragment molecule as a whole; false if the
     * callers should run it on each fragment
     */
    public boolean handlesMultiFragmentMolecules() {
        return true;
    }

    /**
     * Sets an argument given in a chemical terms expression; this plugin takes none.
     * @param arg the argument
     * @throws PluginException if the argument is invalid
     */
    @Deprecated
    protected void setChemicalTermsArgument(String arg) throws PluginException {
    }

    /**
     * @return the tags of what this plugin calculates with its current parameters
     */
    public Set<CalculatorTag> tags() {
        return EnumSet.noneOf(CalculatorTag.class);
    }

    // ---- molecule

    /**
     * Checks whether the molecule can be calculated.
     * @param mol the molecule
     * @throws PluginException if there is no molecule
     */
    public void checkMolecule(Molecule mol) throws PluginException {
        if (mol == null) {
            throw new PluginException("No input molecule.");
        }
    }

    /**
     * Standardizes the molecule before the calculation (in place); this base does nothing.
     * @param mol a copy of the input molecule
     */
    public void standardize(Molecule mol) {
    }

    /**
     * Sets the input molecule: a copy is standardized, checked and handed to
     * {@link #setInputMolecule(Molecule)}.
     * @param mol the input molecule, which is not changed
     * @throws PluginException if the molecule cannot be calculated
     */
    public void setMolecule(Molecule mol) throws PluginException {
        setMolecule(mol, true, true);
    }

    /**
     * Sets the input molecule (its largest fragment if the plugin does not handle several).
     * @param mol the input molecule
     * @param copy whether to calculate a copy, leaving the input as it is
     * @param check whether to check the molecule with {@link #checkMolecule(Molecule)}
     * @throws PluginException if the molecule cannot be calculated
     */
    public void setMolecule(Molecule mol, boolean copy, boolean check) throws PluginException {
        if (mol == null) {
            throw new PluginException("No input molecule.");
        }
        inputMolecule = mol;
        displayMolecule = null;
        Molecule calc = copy ? mol.clone() : mol;
        // A plugin that does not handle several fragments calculates the largest one.
        if (!handlesMultiFragmentMolecules() && calc.getFragCount(Molecule.FRAG_BASIC) > 1) {
            Molecule[] frags = calc.convertToFrags();
            calc = frags[0];
            for (Molecule frag : frags) {
                calc = frag.getAtomCount() > calc.getAtomCount() ? frag : calc;
            }
        }
        standardize(calc);
        if (check) {
            checkMolecule(calc);
        }
        calcMolecule = calc;
        setInputMolecule(calc);
    }

    /**
     * @return the standardized molecule being calculated, null before setMolecule
     */
    protected Molecule getCalcMolecule() {
        return calcMolecule;
    }

    /**
     * @return a copy of the input molecule on which results are shown, null before setMolecule
     */
    protected Molecule getDisplayMolecule() {
        if (displayMolecule == null && inputMolecule != null) {
            displayMolecule = inputMolecule.clone();
        }
        return displayMolecule;
    }

    /**
     * @return the dimension of the input molecule (0, 2 or 3), 0 before setMolecule
     */
    public int getInputMolDim() {
        return inputMolecule != null ? inputMolecule.getDim() : 0;
    }

    protected String getQueryMoleculeErrorMessage(Molecule mol) {
        return "Calculation result is not defined for query molecules.";
    }

    /**
     * @return true if the molecule has a pseudo atom (alias, R-group, any-atom)
     */
    protected static boolean containsPseudoAtom(Molecule mol) {
        for (int i = 0; i < mol.getAtomCount(); i++) {
            if (mol.getAtom(i).isPseudo()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if the molecule has an R-group atom (R#, R1, R2, ...)
     */
    protected static boolean isRgrouped(Molecule mol) {
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom a = mol.getAtom(i);
            if (a.isPseudo() && a.getAliasstr() != null && a.getAliasstr().matches("R(#|\\d+)")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks that a result type is one of the given ones (ignoring case).
     * @param type the type asked for
     * @param range the types this plugin has
     * @throws PluginException if it is not one of them
     */
    protected void checkType(String type, String[] range) throws PluginException {
        for (String t : range) {
            if (t.equalsIgnoreCase(type)) {
                return;
            }
        }
        throw new PluginException("Invalid result type: " + type + ". Valid types: " + String.join(", ", range));
    }

    // ---- results

    /**
     * @param type a result type
     * @return the number of results of the type
     */
    public int getResultCount(Object type) {
        return 1;
    }

    /**
     * The result of the first result type: an Integer argument is the result index, any other
     * argument goes to {@link #getResult(Object, String)}.
     * @param arg an index, or a string argument
     * @return the result
     * @throws PluginException if there is no such result
     */
    public Object getResult(Object arg) throws PluginException {
        Object[] types = getResultTypes();
        if (types == null || types.length == 0) {
            throw new PluginException("No result type is set.");
        }
        if (arg instanceof Integer) {
            return getResult(types[0], ((Integer) arg).intValue());
        }
        return getResult(types[0], arg == null ? null : arg.toString());
    }

    /**
     * The result of a type for a string argument; here the argument is the result index
     * (0 if null).
     * @param type a result type
     * @param arg the argument
     * @return the result
     * @throws PluginException if the argument is no index
     */
    public Object getResult(Object type, String arg) throws PluginException {
        int index = 0;
        if (arg != null) {
            try {
                index = Integer.parseInt(arg.trim());
            } catch (NumberFormatException e) {
                throw new PluginException("Argument string is invalid: " + arg);
            }
        }
        return getResult(type, index);
    }

    /**
     * A result as text: numbers in the plugin's number format (double arrays joined by ";"),
     * molecules as SMILES, other arrays as a list, anything else by toString().
     * @param type the result type
     * @param index the result index
     * @param result the result from {@link #getResult(Object, int)}
     * @return the text
     * @throws PluginException if the result cannot be written
     */
    public String getResultAsString(Object type, int index, Object result) throws PluginException {
        if (result instanceof Double || result instanceof Float) {
            return format(((Number) result).doubleValue());
        }
        if (result instanceof double[]) {
            StringBuilder sb = new StringBuilder();
            for (double d : (double[]) result) {
                sb.append(sb.length() == 0 ? "" : ";").append(format(d));
            }
            return sb.toString();
        }
        if (result instanceof Molecule) {
            try {
                return MolExporter.toFormat((Molecule) result, "smiles");
            } catch (IllegalArgumentException e) {
                throw new PluginException(e);
            }
        }
        if (result instanceof int[]) {
            return Arrays.toString((int[]) result);
        }
        if (result instanceof Object[]) {
            return Arrays.toString((Object[]) result);
        }
        return String.valueOf(result);
    }

    /**
     * @param type a result type
     * @return the name of the type shown in headers
     */
    public String getTypeString(Object type) {
        return String.valueOf(type);
    }

    /**
     * @param type a result type
     * @return the domain of the type ({@link #ATOM} or {@link #MOLECULE})
     */
    public int getResultDomain(Object type) {
        return MOLECULE;
    }

    /**
     * @return the domain of the first result type
     */
    public int getResultDomain() {
        Object[] types = getResultTypes();
        return getResultDomain(types != null && types.length > 0 ? types[0] : null);
    }

    /**
     * The input molecule with every result as a property named after its type; several results
     * of one type are joined by ";".
     * @return the result molecule
     * @throws PluginException if a result cannot be had
     */
    public Molecule getResultMolecule() throws PluginException {
        Molecule mol = getDisplayMolecule();
        if (mol == null) {
            throw new PluginException("No input molecule.");
        }
        for (Object type : getResultTypes()) {
            int n = getResultCount(type);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < n; i++) {
                Object result = getResult(type, i);
                sb.append(i == 0 ? "" : ";").append(getResultAsString(type, i, result));
            }
            mol.setProperty(String.valueOf(type), sb.toString());
        }
        return mol;
    }

    /**
     * @return the result structures
     * @throws PluginException if a result cannot be had
     */
    public Molecule[] getResultMolecules() throws PluginException {
        return new Molecule[] {getResultMolecule()};
    }

    /**
     * @return the result structures as documents
     * @throws PluginException if a result cannot be had
     */
    public PluginMDocSource getResultSource() throws PluginException {
        Molecule[] mols = getResultMolecules();
        List<MDocument> docs = new ArrayList<>();
        for (Molecule m : mols) {
            docs.add(getDocument(m));
        }
        Iterator<MDocument> it = docs.iterator();
        return new PluginMDocSource(it, docs.size());
    }

    /**
     * @return the molecule's document, a new one if it has none
     */
    public static MDocument getDocument(Molecule mol) {
        if (mol == null) {
            return null;
        }
        return mol.getDocument() != null ? mol.getDocument() : new MDocument(mol);
    }

    // ---- messages

    /**
     * @return why the last run failed, "" if it did not
     */
    public String getErrorMessage() {
        return "";
    }

    /**
     * @return a warning about the last results, "" if there is none
     */
    public String getWarningMessage() {
        return "";
    }

    /**
     * @return the error message of the last run
     */
    public String getResultMessage() {
        return getErrorMessage();
    }

    /**
     * @return the warning message, or null if there is none
     */
    public String getRemark() {
        String w = getWarningMessage();
        return w == null || w.isEmpty() ? null : w;
    }

    /**
     * @return true if the last run gave no error message
     */
    public boolean isOK() {
        String e = getErrorMessage();
        return e == null || e.isEmpty();
    }

    // ---- number format

    /**
     * Sets the number of decimals of {@link #format(double)}; trailing zeros are dropped.
     * @param precision decimals, a negative value sets the default (2)
     */
    public void setDoublePrecision(int precision) {
        setDoublePrecision(precision, false);
    }

    /**
     * Sets the number of decimals of {@link #format(double)}.
     * @param precision decimals, a negative value sets the default (2)
     * @param fixed true to always write that many decimals, false to drop trailing zeros
     */
    public void setDoublePrecision(int precision, boolean fixed) {
        numberFormat = createFormat(precision < 0 ? DEFAULT_PRECISION : precision, fixed);
    }

    /**
     * Sets the number of decimals from a parameter value.
     * @param precision decimals as text, null for the default (2)
     * @throws NumberFormatException if the text is no integer
     */
    public void setDoublePrecision(String precision) {
        setDoublePrecision(precision == null ? -1 : Integer.parseInt(precision.trim()));
    }

    /**
     * @param value a number
     * @return the number in the plugin's precision
     */
    public String format(double value) {
        synchronized (numberFormat) {
            return numberFormat.format(value);
        }
    }

    private static DecimalFormat createFormat(int precision, boolean fixed) {
        StringBuilder pattern = new StringBuilder("0");
        if (precision > 0) {
            pattern.append('.');
            for (int i = 0; i < precision; i++) {
                pattern.append(fixed ? '0' : '#');
            }
        }
        DecimalFormat f = new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        f.setRoundingMode(RoundingMode.HALF_UP);
        return f;
    }
}

package beldetia.marvin.calculations;

import beldetia.calculator.CalculatorTag;
import beldetia.common.util.EnumTools;
import beldetia.common.util.MProgressMonitor;
import beldetia.formats.MolExporter;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.plugin.PluginMDocSource;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import com.beldetia.calculations.stereoisomers.StereoisomerEnumeration;
import com.beldetia.calculations.stereoisomers.StereoisomerSettings;
import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Calculates structure isomers based on the defined and undefined
 * stereocenters and double bonds.
 *
 * <table border="1">
 * <tr><th>type</th><th>calculated results</th></tr>
 * <tr><td>structure</td><td>{@link beldetia.struc.Molecule Molecule}
 *     <i>(the resulting isomer at the given index)</i>.</td></tr>
 * <tr><td>structures</td><td>array of all resulting
 *     {@link beldetia.struc.Molecule Molecule}</td></tr>
 * <tr><td>count</td><td>{@link java.lang.Integer Integer}, number of generated
 *     isomers</td></tr>
 * </table>
 */
@Deprecated
@PublicApi
public class StereoisomerPlugin
        extends CalculatorPlugin {
    private final String warningmsg = "";
    private static final String[] TYPE_RANGE = new String[]{"structure", "structures", "count"};
    private Object[] types = new Object[]{"structure"};
    /**
     * Generates only tetrahedral stereoisomers.
     */
    public static final int TETRAHEDRAL = 1;
    /**
     * Generates only double bond (cistrans) stereoisomers.
     */
    public static final int DOUBLE_BOND = 2;
    /**
     * Generates both tetrahedral and double bond stereoisomers.
     */
    public static final int BOTH = TETRAHEDRAL | DOUBLE_BOND;

    /**
     * Walks the stored stereoisomers in index order; it reads the current array on each call, so
     * it should be used after run and before the next one.
     */
    private class ResultIterator
            implements Iterator<MDocument> {
        private int currentCount = 0;

        public boolean hasNext() {
            return (currentCount < getStructureCount());
        }

        public MDocument next() {
            // Returns null once exhausted rather than throwing NoSuchElementException.
            return hasNext() ? CalculatorPlugin.getDocument(getStructure(currentCount++)) : null;
        }

        public void remove()
                throws UnsupportedOperationException {
            throw new UnsupportedOperationException("Element removal is not supported.");
        }
    }

    private Molecule mol = null;
    private Molecule[] stereoisomers = null;
    private int maxNumberOfStereoisomers = -1;
    private boolean check3DStereo = false;
    private boolean in3D = false;
    private int stereoisomerism;
    private boolean protectTetrahedralStereo = false;
    private boolean protectDoubleBondStereo = false;

    private MProgressMonitor pm = null;
    private int progressValue = 0;
    private int maxProgressValue;

    public String getProductName() {
        return "Isomers Plugin Group";
    }

    /**
     * @return false
     * @see beldetia.marvin.plugin.CalculatorPlugin#handlesMultiFragmentMolecules()
     */
    public boolean handlesMultiFragmentMolecules() {
        // Returning false tells the framework that this plugin does not handle multi-fragment
        // molecules itself.
        return false;
    }

    public void setProgressMonitor(MProgressMonitor pmon) {
        pm = pmon;
    }

    /**
     * <p>Sets calculation parameters.</p>
     *
     * <dl>
     * <dt>type</dt>
     * <dd>comma-separated list of desired result types</dd>
     * <dt>stereoisomerism</dt>
     * <dd>allow go generate tetrahedral and/or double bond stereoisomers;
     *      values: both default, tetrahedral, doublebond</dd>
     * <dt>maxstereoisomers</dt>
     * <dd>maximum number of stereoisomers to be generated;
     *      value: number (default: 1000)</dd>
     * <dt>generateall</dt>
     * <dd>generate all possible stereoisomers;
     *      value: true, false (default)</dd>
     * <dt>protecttetrahedralstereo</dt>
     * <dd>whether the tetrahedral stereo of the input is protected;
     *      value: false (default), true</dd>
     * <dt>protectdoublebondstereo</dt>
     * <dd>whether the double bond stereo of the input is protected;
     *      value: false (default), true</dd>
     * <dt>verify3D</dt>
     * <dd>whether to recalculate tetrahedral chiralities of input molecule in 3D;
     *      value: false (default), true</dd>
     * <dt>in3D</dt>
     * <dd>whether to write stereoisomers in 3D;
     *      value: false (default), true</dd>
     * </dl>
     *
     * @param params  calculation parameters
     * @throws beldetia.marvin.plugin.PluginException rethrow of an exception
     * arisen
     *
     * @see #getResultTypes
     * @see beldetia.marvin.plugin.CalculatorPlugin#setParameters(java.util.Properties)
     */
    public void setParameters(Properties params)
            throws PluginException {
        String chtypes = params.getProperty("type");
        if (chtypes != null) {
            StringTokenizer st = new StringTokenizer(chtypes, ",");
            // Each token is checked against TYPE_RANGE before being stored, so an unknown type
            // fails here and not later in getResult.
            types = new Object[st.countTokens()];
            int i = 0;
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                checkType(token, TYPE_RANGE);
                types[i++] = token;
            }
        }
        // An unrecognised value leaves the previous stereoisomerism type unchanged rather than
        // failing.
        String stereoisomerismType = params.getProperty("stereoisomerism", "both");
        if (stereoisomerismType.equalsIgnoreCase("tetrahedral")) {
            setStereoisomerismType(TETRAHEDRAL);
        } else if (stereoisomerismType.equalsIgnoreCase("doublebond")) {
            setStereoisomerismType(DOUBLE_BOND);
        } else if (stereoisomerismType.equalsIgnoreCase("both")) {
            setStereoisomerismType(BOTH);
        }
        this.setProtectTetrahedralStereo("true".equalsIgnoreCase(params.getProperty("protecttetrahedralstereo", "false")));
        this.setProtectDoubleBondStereo("true".equalsIgnoreCase(params.getProperty("protectdoublebondstereo", "false")));
        // "generateall" set to true overrides "maxstereoisomers" and stores -1, which run treats
        // as no limit; a non-numeric limit makes parseInt throw NumberFormatException.
        maxNumberOfStereoisomers = "true".equalsIgnoreCase(params.getProperty("generateall")) ? -1 : Integer.parseInt(params.getProperty("maxstereoisomers", "1000"));
        // Both the lower-case and camel-case keys are read because Properties lookups are
        // case-sensitive.
        check3DStereo = ("true".equalsIgnoreCase(params.getProperty("verify3d")) || "true".equalsIgnoreCase(params.getProperty("verify3D")));
        in3D = ("true".equalsIgnoreCase(params.getProperty("in3d")) || "true".equalsIgnoreCase(params.getProperty("in3D")));
    }

    public boolean isIn3D() {
        return in3D;
    }

    public void setProtectTetrahedralStereo(boolean protect) {
        this.protectTetrahedralStereo = protect;
    }

    public void setProtectDoubleBondStereo(boolean protect) {
        this.protectDoubleBondStereo = protect;
    }

    /**
     * Checks if the argument exists, is not a reaction and has no R-groups.
     *
     * @see beldetia.marvin.plugin.CalculatorPlugin#checkMolecule(beldetia.struc.Molecule)
     */
    public void checkMolecule(Molecule mol)
            throws PluginException {
        // The base check comes first so the reaction and R-group tests below get a molecule that
        // passed it.
        super.checkMolecule(mol);
        if (mol.isReaction()) {
            throw new PluginException("Calculation result is not defined for reactions.");
        }
        if (isRgrouped(mol)) {
            throw new PluginException("Calculation result is not defined for molecules with R-groups.");
        }
    }

    /**
     * Sets input molecule.
     */
    protected void setInputMolecule(Molecule mol) {
        this.mol = mol;
    }

    /**
     * Without a monitor maxProgressValue is never set, and controlProgress then only reports that
     * no cancellation happened.
     */
    private void initProgressMonitor(int n) {
        if (pm != null) {
            maxProgressValue = n;
            pm.initProgressMonitor("Generating stereoisomers...", 0, n);
        }
    }

    /**
     * @return true if the operation wasn't cancelled by user
     */
    private boolean controlProgress() {
        if (pm != null) {
            if (pm.isCanceled()) {
                return false;
            }
            // Progress stays one step below the maximum here so that only endProgress sets the bar
            // to full; with a maximum of 5 the loop reports at most 0 to 3.
            if ((progressValue + 1) < maxProgressValue) {
                pm.setProgressValue(progressValue++);
            }
        }
        return true;
    }

    /**
     * Forces the bar to full even when the enumeration or a cancellation stopped early.
     */
    private void endProgress() {
        if (pm != null) {
            pm.setProgressValue(maxProgressValue);
        }
        progressValue = 0;
    }

    private void resetProgressValue() {
        progressValue = 0;
    }

    /**
     * @param itype  int value from the following:<ul>
     * <li>TETRAHEDRAL : 1</li>
     * <li>DOUBLE_BOND : 2</li>
     * <li>BOTH : 3</li>
     * </ul>
     */
    public void setStereoisomerismType(int itype) {
        this.stereoisomerism = itype;
    }

    /**
     * Returns result structures as iterator.
     */
    public PluginMDocSource getResultSource()
            throws PluginException {
        return new PluginMDocSource(new ResultIterator(), getStructureCount());
    }

    /**
     * @see #getStereoisomerCount()
     */
    int getStructureCount() {
        return getStereoisomerCount();
    }

    /**
     * @see #getStereoisomer(int)
     */
    public int getStereoisomerCount() {
        // Throws NullPointerException if called before run has produced a result.
        return stereoisomers.length;
    }

    /**
     * @see #getStereoisomer(int)
     */
    Molecule getStructure(int index) {
        return getStereoisomer(index);
    }

    /**
     * @return the index<sup>th</sup> stereoisomer of the parent
     */
    public Molecule getStereoisomer(int index) {
        return stereoisomers[index];
    }

    /**
     * @see #getStereoisomers()
     */
    Molecule[] getStructures() {
        return getStereoisomers();
    }

    /**
     * @return an array of stereoisomers
     */
    public Molecule[] getStereoisomers() {
        return stereoisomers;
    }

    /**
     * Calculates stereoisomers.
     *
     * @see beldetia.marvin.plugin.CalculatorPlugin#run()
     */
    public boolean run()
            throws PluginException {
        checkLicense();

        // Progress is reset before each run because the counter persists on the instance between
        // runs.
        resetProgressValue();

        StereoisomerSettings settings = StereoisomerSettings.create();

        // Any value other than the three constants leaves the settings' default stereoisomer types
        // in place.
        if (stereoisomerism == DOUBLE_BOND) {
            settings = settings.setStereoisomerType(EnumSet.of(StereoisomerSettings.StereoisomerType.CISTRANS));
        } else if (stereoisomerism == TETRAHEDRAL) {
            settings = settings.setStereoisomerType(EnumSet.of(StereoisomerSettings.StereoisomerType.TETRAHEDRAL));
        } else if (stereoisomerism == BOTH) {
            settings = settings.setStereoisomerType(EnumSet.allOf(StereoisomerSettings.StereoisomerType.class));
        }
        // Only a non-negative limit is passed on; -1 leaves the settings without a maximum count.
        if (maxNumberOfStereoisomers > -1) {
            settings = settings.setMaxStereoisomerCount(maxNumberOfStereoisomers);
        }

        settings = settings
                .setProtectDoubleBondStereo(protectDoubleBondStereo)
                .setProtectTetrahedralStereo(protectTetrahedralStereo)
                .setVerify3d(check3DStereo)
                .setOutputIn3d(in3D);

        // This replaces any result from an earlier run, so getters reflect only the latest call.
        stereoisomers = calculateStereoisomersWithProgressObserver(new StereoisomerEnumeration(mol, settings, licenseEnvironment));

        endProgress();
        return true;
    }

    private Molecule[] calculateStereoisomersWithProgressObserver(StereoisomerEnumeration enumeration) {
        int estimatedStereoisomerCount = enumeration.getEstimatedStereoisomerCount();
        // a negative limit means all stereoisomers are generated
        int maxProgress = maxNumberOfStereoisomers < 0 || estimatedStereoisomerCount < maxNumberOfStereoisomers ? estimatedStereoisomerCount : maxNumberOfStereoisomers;
        initProgressMonitor(maxProgress);
        List<Molecule> listBuilder = new ArrayList<>();
        // Cancelling stops the loop but keeps the isomers found so far, so a cancelled run still
        // stores a shorter, valid result array.
        while (enumeration.hasNext() && controlProgress()) {
            listBuilder.add(enumeration.next());
        }
        List<Molecule> stereoisomerList = Collections.unmodifiableList(listBuilder);
        return stereoisomerList.toArray(new Molecule[stereoisomerList.size()]);
    }

    /**
     * Result types:
     * <ul>
     * <li>structure</li>
     * <li>structures</li>
     * <li>count</li>
     * </ul>
     * @return string array of possible results
     * @see #run()
     */
    public Object[] getResultTypes() {
        return this.types;
    }

    /**
     * @param type possible result types are: structure, structures, count
     * @return String description of the type
     */
    public String getTypeString(Object type) {
        String typestr = type.toString().toLowerCase();
        if (typestr.equals("structure")) {
            return "Stereoisomer";
        } else if (typestr.equals("structures")) {
            return "Stereoisomers";
        } else if (typestr.equals("count")) {
            return "Stereoisomer count";
        }
        return type.toString();
    }

    /**
     * @param type
     * @return The assigned result domain
     * @see #getResultCount(Object)
     */
    public int getResultDomain(Object type) {
        // Domain 4 marks a result that can hold several structures.
        return 4; // it returns more than one structures if any
    }

    /**
     * Result types and counts:
     * <ul>
     * <li>structure: number of stereos</li>
     * <li>structures: 1</li>
     * <li>count: 1</li>
     * </ul>
     *
     * @param type a valid calculation result type
     * @return The number of results for the given type
     */
    public int getResultCount(Object type) {
        String typestr = type.toString();
        // Only "structure" yields one result per isomer; "structures" and "count" are each a
        // single result.
        return typestr.equalsIgnoreCase("structure") ? getStereoisomerCount() : 1;
    }

    /**
     * @return array of result molecules, result count integer or the
     * result molecule at the given index, depending on requested type
     */
    public Object getResult(Object type, int index)
            throws PluginException {
        String typestr = type.toString();
        if (typestr.equalsIgnoreCase("structure")) {
            return getStructure(index);
        } else if (typestr.equalsIgnoreCase("structures")) {
            return getStructures();
        } else if (typestr.equalsIgnoreCase("count")) {
            return getStructureCount();
        } else {
            throw new PluginException("Unknown type: " + type);
        }
    }

    /**
     * Exports structure to sdf format string if result type is molecule
     * or array of molecules
     *
     * @param type  one of the allowed result types
     * @param index  index of the result
     * @param result  structure or other result object
     * @return exported result structure
     * @throws beldetia.marvin.plugin.PluginException  if result type is not
     * a molecule, array of molecules or integer
     * @see #getResult(Object, int)
     */
    public String getResultAsString(Object type, int index, Object result)
            throws PluginException {
        if (result instanceof Molecule) {
            // The "sdf:-a" option string is passed unchanged to every exported molecule so single
            // and array results share one format.
            return MolExporter.toFormat((Molecule) result, "sdf:-a");
        }
        if (result instanceof Molecule[]) {
            StringBuilder buffer = new StringBuilder();
            Molecule[] mols = (Molecule[]) result;
            for (Molecule mol : mols) {
                buffer.append(MolExporter.toFormat(mol, "sdf:-a"));
            }
            return new String(buffer);
        }
        if (result instanceof Integer) {
            return result.toString();
        } else {
            throw new PluginException("Result should be a molecule or integer object\ninstead of: " + result);
        }
    }

    /**
     * There is no warning.
     *
     * @return ""
     * @see beldetia.marvin.plugin.CalculatorPlugin#getWarningMessage()
     */
    public String getWarningMessage() {
        // Both branches return the empty warning, so no warning is ever reported.
        return (getStereoisomerCount() == 0) ? "" : warningmsg;
    }

    /**
     * Sgroups are ungrouped and every atom's stereo group type is set to 0 before calculation.
     */
    public void standardize(Molecule mol) {
        mol.ungroupSgroups();
        for (int i = 0; i < mol.getAtomCount(); ++i) {
            mol.getAtom(i).setStereoGroupType(0);
        }
    }

    @Override
    public Set<CalculatorTag> tags() {
        // The tags follow the current stereoisomerism type; an unset or unknown type yields an
        // empty set.
        Set set;
        switch (stereoisomerism) {
            case TETRAHEDRAL:
                set = CalculatorTag.STEREOISOMER_TETRAHEDRAL.asSet();
                break;
            case DOUBLE_BOND:
                set = CalculatorTag.STEREOISOMER_DOUBLEBOND.asSet();
                break;
            case BOTH:
                set = EnumTools.setOf(CalculatorTag.STEREOISOMER_DOUBLEBOND, CalculatorTag.STEREOISOMER_TETRAHEDRAL);
                break;
            default:
                set = EnumTools.setOf();
        }
        return set;
    }
}

package beldetia.marvin.calculations;

import beldetia.common.util.Pair;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.calculations.elemanal.LegacyElementalAnalysisWrapper;
import com.beldetia.common.annotations.PublicAPI;
import com.google.common.base.Function;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Plugin for the calculation of elemental descriptors, including:
 * molecular weight, exact mass, formula, isotope formula, dot-disconnected formula,
 * grouped dot-disconnected
 * formula, dot-disconnected isotope formula, elemental
 * composition and mass spectrum.
 * 
 * <p>
 * This plugin handles multi-fragment molecules.
 * 
 * <table border="1">
 * <tr><th>Type</th><th>Domain</th><th>Description</th></tr>
 *
 * <tr><td><code>mass</code></td><td><code>MOLECULE</code></td>
 * <td>the molecular weight</td></tr>
 * <tr><td><code>exactmass</code></td><td><code>MOLECULE</code></td>
 * <td>the exact molecular weight</td></tr>
 * <tr><td><code>nominalmass</code></td><td><code>MOLECULE</code></td>
 * <td>the nominal (rounded integer) molecular weight</td></tr>
 * <tr><td><code>formula</code></td><td><code>MOLECULE</code></td>
 * <td>the formula of the molecule</td></tr>
 * <tr><td><code>isotopeformula</code></td><td><code>MOLECULE</code></td>
 * <td>isotope formula, denoting the most abundant isotopes of elements</td></tr>
 * <tr><td><code>dotdisconnectedformula</code></td><td><code>MOLECULE</code></td>
 * <td>concatenation of the formulae of separate fragments, separated by dots</td></tr>
 * <tr><td><code>groupeddotdisconnectedformula</code></td><td><code>MOLECULE</code></td>
 * <td>in addition to fragment formulae, also groups of fragments (i.e. fragments
 * containing identical atoms) are enumerated before their formulae</td></tr>
 * <tr><td><code>dotdisconnectedisotopeformula</code></td><td><code>MOLECULE</code></td>
 * <td>isotope formula of separate fragments</td></tr>
 * <tr><td><code>composition</code></td><td><code>MOLECULE</code></td>
 * <td>the elemental composition, rounded to the given
 * <code>precision</code></td></tr>
 * <tr><td><code>isotopecomposition</code></td><td><code>MOLECULE</code></td>
 * <td>isotope composition of the molecule, rounded to the given
 * <code>precision</code></td></tr>
 * <tr><td><code>massspectrum</code></td><td><code>MOLECULE</code></td>
 * <td>mass spectrum. Each entry of the result displays the molecular mass
 * and the corresponding relative abundance separated by colon (:)</td></tr>
 * <tr><td><code>atomcount</code></td><td><code>MOLECULE</code></td>
 * <td>the atom count in the molecule. If <code>atno</code> is given, then
 * a non-negative value, indicating the atomic number is required as argument.  If the
 * argument is provided, then only the number of specified atoms is returned. Further,
 * the option <code>massno</code> can be used to specify the mass number, and the
 * plugin returns only the number of atoms with the specified atomic number
 * and mass number.
 * </td></tr>
 * </table>
 * 
 * 
 * <table border="1">
 * <tr><th>Option</th><th>Accepted values</th><th>Description</th></tr>
 * <tr><td><code>type</code></td><td><code>string</code></td>
 *     <td>the type of the required output (mass, exactmass, nominalmass, formula, isotopeformula, etc.)</td></tr>
 * <tr><td><code>precision</code></td><td><code>integer</code></td>
 *     <td>the significant digits (decimal places) used in the numeric value output</td></tr>
 * <tr><td><code>digits</code></td><td><code>integer</code></td>
 *     <td>the number of digits used in the molecular formula output</td></tr>
 * <tr><td><code>single</code></td><td><code>true, false</code></td>
 *     <td>indicates if the plugin handles single or multi-fragment molecules</td></tr>
 * <tr><td><code>z</code></td><td><code>integer</code></td>
 *     <td><em>atno</em>: atomic number, used in connection with type =atomcount. Specifies
 *      atom for atom count</td></tr>
 * <tr><td><code>m</code></td><td><code>integer</code></td>
 *     <td><em>massno</em>: mass number, used in connection with type atomcount,
 *     in addition to atomic number. If only z or atno is specified, then the atom
 *     count with the specified atomic number is returned. If also massno is specified,
 *     then the atom count with the specified atomic number and mass number is returned</td></tr>
 * </table>
 */

@PublicAPI
public class
        ElementalAnalyserPlugin extends CalculatorPlugin
{
    /**
     * Every token of the "type" parameter must be one of these names, except "exact mass", which
     * is rewritten to "exactmass" before the check.
     */
    private static String[] TYPE_RANGE = {"mass", "exactmass", "nominalmass", "formula", "isotopeformula", "groupeddotdisconnectedformula",  "dotdisconnectedformula", "dotdisconnectedisotopeformula",  "composition", "isotopecomposition", "massspectrum", "atomcount"};

    /**
     * Default result types used when setParameters gets no "type" entry, or is never called.
     */
    private Object[] types = new Object[] {"mass", "exactmass", "formula", "composition"};
    private LegacyElementalAnalysisWrapper elemanal;

    /**
     * A value of -1 means "not given": precision -1 selects per-type defaults, atno and massno -1
     * select counting all atoms or ignoring mass number.
     */
    private int precision=-1, digits=0, atno=-1, massno = -1;
    private boolean symbolD = true;

    private boolean single = false, formulafrompseudo  = false;
    private String errorMessage = "";
    private static final Function<Molecule, Boolean> MOL_UNGROUPSGROUPS_FUNCTION = new Function<Molecule, Boolean>() {
        @Override
        public Boolean apply(Molecule input) {
            return input.ungroupSgroups();
        }
    };

    /**
     * Initializes plugin.
     */
    public ElementalAnalyserPlugin() {
        elemanal = new LegacyElementalAnalysisWrapper();
    }


    public void setMolecule(String formula)
            throws IllegalArgumentException {
        elemanal.setMolecule(formula);
    }


    public String getProductName() {
        return "Free Plugin";
    }


    @Override
    public void setParameters(Properties params)
            throws PluginException
    {
        // Any value other than a case-insensitive "true", including absence, leaves multi-fragment
        // handling on.
        single = "true".equalsIgnoreCase(params.getProperty("single"));
        formulafrompseudo = params.getProperty("formulafrompseudo") != null &&
                "true".equalsIgnoreCase(params.getProperty("formulafrompseudo"));
        // reset to defaults
        precision = -1;
        atno = -1;
        massno = -1;
        digits = 0;

        // A "type" list replaces the previous types entirely; without it, the types from an
        // earlier call are kept, unlike the numeric options reset above.
        String chtypes=params.getProperty("type");
        if (chtypes!=null){
            StringTokenizer st = new StringTokenizer(chtypes, ",");
            // The array is sized from countTokens before the loop, so each checked token fills
            // exactly one slot.
            types = new Object[st.countTokens()];
            int i=0;
            while (st.hasMoreTokens()){
                String token=st.nextToken();
                if (token.equalsIgnoreCase("exact mass")) token="exactmass";
                checkType(token, TYPE_RANGE);
                types[i++] = token;
            }
        }
        String pr=params.getProperty("precision");
        if (pr!=null){

            precision=Integer.parseInt(pr);
        }
        // Called even when pr is null, so the double precision is reset along with the field.
        setDoublePrecision(pr);
        String d = params.getProperty("digits");
        if (d!=null){
            digits = Integer.parseInt(d);
        }
        String z = params.getProperty("z");
        if (z!=null){
            atno=Integer.parseInt(z);
        }
        // "atno" is read after "z", so when both are given "atno" wins; "massno" likewise
        // overrides "m".
        z = params.getProperty("atno");
        if (z!=null){
            atno=Integer.parseInt(z);
        }
        String m = params.getProperty("m");
        if (m!=null){
            massno=Integer.parseInt(m);
        }
        m = params.getProperty("massno");
        if (m!=null){
            massno=Integer.parseInt(m);
        }
        // symbolD is true when neither spelling is given, or when either spelling is "true"; a
        // non-true value under one spelling still yields true if the other is "true".
        symbolD = (params.getProperty("symbolD") == null && params.getProperty("symbold") == null)
                || (params.getProperty("symbolD") != null && "true".equalsIgnoreCase(params.getProperty("symbolD")))
                || (params.getProperty("symbold") != null && "true".equalsIgnoreCase(params.getProperty("symbold")));
    }


    public void setFormulaRecognition(boolean recognize)
    {
        formulafrompseudo = recognize;
    }


    @Override
    public boolean handlesMultiFragmentMolecules() {
        return !single;
    }


    @Override
    public void checkMolecule(Molecule mol)
            throws PluginException {
        if (mol.isQuery()){
            throw new PluginException(getQueryMoleculeErrorMessage(mol));
        }
        // Pseudo atoms are accepted only when formula recognition from pseudo atoms is enabled,
        // either by parameter or by setFormulaRecognition.
        if (containsPseudoAtom(mol) && !formulafrompseudo){
            throw new PluginException("Calculation result is not defined for molecules with pseudo atoms.");
        }
        if (mol.isReaction()){
            throw new PluginException("Calculation result is not defined for reactions.");
        }
        if (isRgrouped(mol)){
            throw new PluginException("Calculation result is not defined for molecules with R-groups.");
        }
    }


    protected void setInputMolecule(Molecule mol)
            throws PluginException
    {
        elemanal.setMolecule(mol, formulafrompseudo);
    }


    /**
     *  Gets the molecular weight.
     *
     * @return the molecular weight
     */

    public double getMass() {
        return elemanal.mass();
    }


    /**
     *  Gets the exact molecular weight.
     *
     * @return the exact molecular weight
     */

    public double getExactMass() {
        return elemanal.exactMass();
    }


    /**
     * Get the nominal (rounded integer) molecular weight.
     *
     * @return the nominal molecular weight
     */
    public int getNominalMass() {
        return elemanal.nominalMass();
    }


    /**
     *  Gets the formula string.
     *
     * @return the formula string
     */

    public String getFormula() {
        return elemanal.formula();
    }

    /**
     *  Gets the formula string with digits.
     *
     * @return the formula string
     */

    public String getFormula(int digits) {
        return elemanal.formula(digits);
    }


    /**
     *  Gets the isotope formula string.
     *
     * @return the isotope formula string
     */

    public String getIsotopeFormula() {
        return elemanal.isotopeFormula();
    }


    public String getIsotopeFormula(boolean symbolD){
        return elemanal.isotopeFormula(symbolD);
    }


    /**
     *  Gets the dot disconnected formula string.
     *
     * @return the dot disconnected formula string
     */

    public String getDotDisconnectedFormula() {
        return elemanal.dotDisconnectedFormula();
    }


    public String getGroupedDotDisconnectedFormula(){
        return elemanal.dotDisconnectedFormulaWithGrouping();
    }


    public String getDotDisconnectedIsotopeFormula(){
        return elemanal.dotDisconnectedIsotopeFormula();
    }


    public String getDotDisconnectedIsotopeFormula(boolean symbolD){
        return elemanal.dotDisconnectedIsotopeFormula(symbolD);
    }


    /**
     * Gets the elemental composition.
     *
     * @return the composition
     */

    public String getComposition() {
        // Composition defaults to 2 decimal places when no precision was given; the same default
        // applies to isotope composition and mass spectrum.
        int p = (precision>=0?precision:2);
        return elemanal.composition(p);
    }


    public String getIsotopeComposition()
    {
        int p = (precision>=0) ? precision : 2;
        return elemanal.isotopeComposition(p);
    }


    public String getIsotopeComposition(boolean symbolD)
    {
        int p = (precision>=0) ? precision : 2;
        return elemanal.isotopeComposition(p, symbolD);
    }


    public List<Pair<BigDecimal, BigDecimal>> getIsotopeDistribution()
    {
        return elemanal.calcIsotopeDistribution(false);
    }


    public int getAllAtomCount(){
        return elemanal.atomCount();
    }


    public int getAtomCount(int z){
        return elemanal.atomCount(z);
    }


    public int getAtomCount(int z, int m){
        return elemanal.atomCount(z,m);
    }


    @Override
    public Object getResult(Object type, int index)
            throws PluginException {
        String typestr = type.toString();

        if (typestr.equalsIgnoreCase("mass")) {
            return new Double(getMass());
        } else if (typestr.equalsIgnoreCase("exactmass")) {
            return new Double(getExactMass());
        }  else if (typestr.equalsIgnoreCase("nominalmass")) {
            return getNominalMass();
        } else if (typestr.equalsIgnoreCase("formula")) {
            // digits of 0 or below means the parameterless formula is used.
            if (digits > 0) {
                return getFormula(digits);
            } else {
                return getFormula();
            }
        } else if ( typestr.equalsIgnoreCase("isotopeformula") ||
                typestr.equalsIgnoreCase("isotope formula")) {
            return getIsotopeFormula(symbolD);
        } else if ( typestr.equalsIgnoreCase("dotdisconnectedformula") ||
                typestr.equalsIgnoreCase("dot-disconnected formula")) {
            return getDotDisconnectedFormula();
        } else if ( typestr.equalsIgnoreCase("groupeddotdisconnectedformula") ||
                typestr.equalsIgnoreCase("grouped dot-disconnected formula")) {
            return getGroupedDotDisconnectedFormula();
        } else if ( typestr.equalsIgnoreCase("dotdisconnectedisotopeformula") ||
                typestr.equalsIgnoreCase("dot-disconnected isotope formula")) {
            return getDotDisconnectedIsotopeFormula(symbolD);
        } else if (typestr.equalsIgnoreCase("massspectrum")) {

            StringBuffer sb = new StringBuffer ();
            final int p = (precision >= 0) ? precision : 2;
            for (final Pair<BigDecimal, BigDecimal> pair : getIsotopeDistribution()) {
                // Abundances are rounded half-up to p places, and peaks that round to zero are
                // dropped; with p = 2, 0.004 becomes 0.00 and is omitted.
                final BigDecimal value = pair.right().setScale(p, RoundingMode.HALF_UP);
                if (value.compareTo(BigDecimal.ZERO) != 0) {
                    sb.append(pair.left());
                    sb.append(": ");
                    sb.append(value);
                    // Entries are separated by three spaces, so the result keeps trailing spaces
                    // when non-empty and is an empty string when every peak rounds to zero.
                    sb.append("   ");
                }
            }
            return sb.toString();
        } else if (typestr.equalsIgnoreCase("composition")) {
            return getComposition();
        } else if (typestr.equalsIgnoreCase("isotopecomposition") ||
                typestr.equalsIgnoreCase("isotope composition")) {
            return getIsotopeComposition(symbolD);
        } else if (typestr.equalsIgnoreCase("atomcount") ||
                typestr.equalsIgnoreCase("atom count")) {
            // atno below 0 counts all atoms; massno is only applied together with a non-negative
            // atno.
            if (atno < 0) {
                return new Integer(getAllAtomCount());
            } else {
                if (massno >= 0) {
                    return new Integer(getAtomCount(atno, massno));
                } else {
                    return new Integer(getAtomCount(atno));
                }
            }
        } else {
            throw new PluginException("Unknown type: "+type);
        }
    }


    @Override
    public Object getResult(Object type, String arg)
            throws PluginException {
        // arg is read as "atno" or "atno.massno", for example "6.13" gives n = 6 and m = 13; the
        // type is ignored and atom count is always returned.
        int n = -1;
        int m = -1;
        if ( arg!=null ){
            try {
                int k = arg.indexOf(".");
                if (k!=-1){
                    m = Integer.parseInt(arg.substring(k+1));
                    n = Integer.parseInt(arg.substring(0, k));
                } else {
                    n = Integer.parseInt(arg);
                }
            } catch (NumberFormatException e) {
                throw new PluginException("Argument string is invalid: "+arg);
            }
        }
        // Only positive numbers are used here, so an atomic number or mass number of 0 falls back
        // to the broader count, unlike getResult(Object, int), which accepts 0.
        if (n>0){
            if (m>0){
                return new Integer(elemanal.atomCount(n, m));
            } else {
                return new Integer(elemanal.atomCount(n));
            }
        } else {
            return new Integer(elemanal.atomCount());
        }
    }


    @Override
    public String getResultAsString(Object type, int index, Object result)
            throws PluginException {
        String typestr = type.toString();
        if (typestr.equalsIgnoreCase("mass")) {
            // p stays -1 when an explicit precision was set, so the trailing space is added only
            // when the default mass precision is 3.
            int p = -1;
            if (precision == -1){
                p = elemanal.massPrecision();
                // With no precision given, the precision reported for this mass replaces the
                // formatter precision before formatting.
                setDoublePrecision(p, true);
            }
            String res = format(((Double)result).doubleValue());
            if (p==3){
                res+=" ";
            }
            return res;
        } else if (typestr.equalsIgnoreCase("exactmass") || typestr.equalsIgnoreCase("exact mass")){
            if (precision == -1){
                setDoublePrecision(elemanal.exactMassPrecision(), true);
            }
            return format(((Double)result).doubleValue());
        } else {
            return result.toString();
        }
    }


    @Override
    public int getResultCount(Object type){
        return 1;
    }


    public int getResultDomain(Object type){
        return 2;
    }


    /**
     * Get the supported type list
     *
     * @return the supported types
     */

    @Override
    public Object[] getResultTypes() {
        return types;
    }


    @Override
    public String getTypeString(Object type) {
        String typestr = type.toString().toLowerCase();

        if (typestr.equals("mass")) {
            return "Molecular weight";
        } else if (typestr.equals("exactmass")) {
            return "Exact molecular weight";
        } else if (typestr.equals("nominalmass")) {
            return "Nominal mass";
        } else if (typestr.equals("formula")) {
            return "Formula";
        } else if (typestr.equals("isotopeformula")) {
            return "Formula";
        } else if (typestr.equals("dotdisconnectedformula")) {
            return "Dot-disconnected formula";
        } else if (typestr.equals("groupeddotdisconnectedformula")) {
            return "Grouped dot-disconnected formula";
        } else if (typestr.equals("dotdisconnectedisotopeformula")) {
            return "Dot-disconnected formula";
        } else if (typestr.equals("composition")) {
            return "Composition";
        } else if (typestr.equals("isotopecomposition")) {
            return "Composition";
        } else if (typestr.equals("massspectrum")) {
            return "Mass spectrum [m/z: relative abundance]";
        } else if (typestr.equals("atomcount")) {
            String str = "Atom count";
            // A set atno is shown by its element symbol and a set massno as "(m=..)"; type names
            // not listed here are returned lowercased.
            if (atno != -1) {
                str = str + " (" + MolAtom.symbolOf(atno) + ")";
            }
            if (massno!=-1) {
                str+=" (m="+massno+")";
            }
            return str;
        } else {
            return typestr;
        }
    }


    @Override
    public boolean run()
            throws PluginException {
        Molecule calcMolecule = getCalcMolecule();
        // A missing calculation molecule counts as success and leaves any earlier error message in
        // place.
        if (calcMolecule != null) {
            try {
                checkMolecule(calcMolecule);
                errorMessage = "";
            } catch (PluginException e){
                // Check failures are reported through getErrorMessage and a false return instead
                // of an exception.
                errorMessage = e.getMessage();
                return false;
            }
        }
        return true;
    }


    @Override
    public String getErrorMessage(){
        return errorMessage;
    }


    @Override
    public void standardize(Molecule mol) {
        // no standardization
    }


    @Override
    public Molecule getResultMolecule()
            throws PluginException {
        // Each current result type is computed and stored on the display molecule as a string
        // property named after the type.
        Molecule mol = getDisplayMolecule();
        Object result, type;
        for (int t=0; t<types.length; t++){
            type = types[t];
            result = getResult(type, 0);
            mol.setProperty(type.toString(), getResultAsString(type, 0, result));
        }

        return mol;
    }

}

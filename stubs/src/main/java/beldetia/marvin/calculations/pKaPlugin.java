/* Stand-in for the framework's pKaPlugin: ionizable sites found by a short SMARTS table with one pKa per group (carboxylic acid 4.2, phenol 10.0, thiol 10.5, sulfonic acid -1.0, aliphatic amine 10.0, aniline 4.6, pyridine 5.2, imidazole 7.0, amidine/guanidine 12.5, ...); the sites are independent, microspecies are their protonation states, distributions follow Henderson-Hasselbalch over the pH grid, macro pKa values are the site values sorted; the result molecule carries each site's pKa on its atom; correction library ids are the files of the pKa trainings folder. */
package beldetia.marvin.calculations;

import beldetia.common.util.DotfileUtil;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.CdkMolecules;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.function.IntToDoubleFunction;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.smarts.SmartsPattern;

/**
 * pKa values and the microspecies distribution over pH, by a group table.
 */
public class pKaPlugin extends CalculatorPlugin {

    /** Sites above this count give macrospecies (one per charge) instead of microspecies. */
    private static final int MAX_MS_SITES = 8;

    private static final String[] TYPE_RANGE = {"pKa", "acidic", "basic", "msdistr"};

    /**
     * The group table: SMARTS whose first atom is the site, pKa, and whether the site is an acid
     * (loses a proton) or a base (takes one). The first entry matching an atom wins.
     */
    private static final Object[][] GROUPS = {
        {"[OX2H1;+0]-[SX4](=O)=O", -1.0, true},                               // sulfonic acid
        {"[OX2H1;+0]-[PX4]=O", 2.0, true},                                    // phosphoric/phosphonic acid
        {"[OX2H1;+0]-[CX3]=O", 4.2, true},                                    // carboxylic acid
        {"[nH1;+0]1:n:n:n:c:1", 4.9, true},                                   // tetrazole
        {"[nH1;+0]1:n:n:c:n:1", 4.9, true},                                   // tetrazole
        {"[NX3H1;+0](-[CX3]=O)-[CX3]=O", 9.6, true},                          // imide
        {"[OX2H1;+0]-c", 10.0, true},                                         // phenol
        {"[NX3;H1,H2;+0]-[SX4](=O)=O", 10.1, true},                           // sulfonamide
        {"[SX2H1;+0]", 10.5, true},                                           // thiol
        {"[NX2;+0;!a;!$(N-[#7,#8,#16]);!$(N-C=O)]=[CX3;!$(C-[#8,#16])]-[NX3;!a]", 12.5, false}, // amidine, guanidine
        {"[nX2;+0]1:c:[nX3]:c:c:1", 7.0, false},                              // imidazole
        {"[nX2;+0;r6]", 5.2, false},                                          // pyridine
        {"[NX3;+0;$(N-a);!$(N-[#6,#15,#16]=[#6,#7,#8,#16]);!$(N-[#7,#8,#16])]", 4.6, false}, // aniline
        {"[NX3;+0;!$(N-a);!$(N-[#6,#15,#16]=[#6,#7,#8,#16]);!$(N-[#7,#8,#16]);!$(N-C#N)]", 10.0, false}, // aliphatic amine
    };

    private static SmartsPattern[] patterns;

    private Object[] types = {"pKa"};
    private double acidicUpper = 20.0;
    private double basicLower = -10.0;
    private double pH = Double.NaN;
    private double pHLower = 0.0;
    private double pHUpper = 14.0;
    private double pHStep = 1.0;
    private int model = 0;
    private boolean showLogPercentage = false;
    private double logPercentageLimit = -3.0;

    private boolean aromatizedInput = false;
    /** The neutral parent: input without explicit hydrogens, ionized groups neutralized. */
    private Molecule parent = null;
    /** Input atom index of each parent atom. */
    private int[] parentToInput = new int[0];
    /** Sites: parent atom index, pKa and acid flag, in parent atom order. */
    private int[] siteAtoms = new int[0];
    private double[] sitepKas = new double[0];
    private boolean[] siteAcidic = new boolean[0];
    /** Species as bit masks of deprotonated sites (overflow: deprotonation counts). */
    private int[] speciesMasks = new int[0];
    private Molecule[] species = new Molecule[0];
    private boolean overflow = false;
    private String error = "";

    @Override
    public String getProductName() {
        return "pKa";
    }

    @Override
    public void setParameters(Properties params) throws PluginException {
        types = PluginHelper.types(params, types, token -> checkType(token, TYPE_RANGE));
        setDoublePrecision(params.getProperty("precision"));
        basicLower = PluginHelper.number(params, "min", basicLower);
        acidicUpper = PluginHelper.number(params, "max", acidicUpper);
        String s = PluginHelper.pH(params);
        if (s != null && !s.isEmpty()) {
            pH = Double.parseDouble(s);
        }
        pHLower = PluginHelper.number(params, "lower", pHLower);
        pHUpper = PluginHelper.number(params, "upper", pHUpper);
        pHStep = PluginHelper.number(params, "step", pHStep);
        showLogPercentage = "true".equalsIgnoreCase(params.getProperty("logpercentage"));
        logPercentageLimit = PluginHelper.number(params, "loglimit", logPercentageLimit);
    }

    public void setAcidicpKaUpperLimit(double limit) {
        acidicUpper = limit;
    }

    public void setBasicpKaLowerLimit(double limit) {
        basicLower = limit;
    }

    /** Sets the pH of {@link #getSingleMsDistribution(int)}. */
    public void setpH(double pH) {
        this.pH = pH;
    }

    public void setpHLower(double lower) {
        pHLower = lower;
    }

    public void setpHUpper(double upper) {
        pHUpper = upper;
    }

    public void setpHStep(double step) {
        pHStep = step;
    }

    /** Sets the calculation model; the group table serves every model here. */
    public void setModel(int model) {
        this.model = model;
    }

    /**
     * @return the folder where cxtrain keeps pKa trainings, one file per training id
     */
    public static File getCorrectionLibraryDirectory() {
        return DotfileUtil.getDotFile("pka-trainings");
    }

    /**
     * @return the ids of the pKa trainings cxtrain saved (the file names of the trainings
     * folder, sorted)
     */
    public static String[] getCorrectionLibraryIds() {
        return listIds(getCorrectionLibraryDirectory());
    }

    static String[] listIds(File dir) {
        File[] files = dir.listFiles(File::isFile);
        if (files == null) {
            return new String[0];
        }
        String[] ids = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            ids[i] = files[i].getName();
        }
        Arrays.sort(ids);
        return ids;
    }

    // ---- molecule and run

    @Override
    protected void setInputMolecule(Molecule mol) throws PluginException {
        aromatizedInput = false;
        for (MolBond b : mol.bonds()) {
            aromatizedInput |= b.getType() == MolBond.AROMATIC;
        }
        // the parent drops explicit hydrogens (counted on their atoms) and keeps the input index
        Molecule p = mol.clone();
        List<Integer> map = new ArrayList<>();
        for (int i = 0; i < mol.getAtomCount(); i++) {
            map.add(i);
        }
        for (int i = p.getAtomCount() - 1; i >= 0; i--) {
            MolAtom a = p.getAtom(i);
            if (a.getAtno() == 1 && a.getBondCount() == 1 && a.getCharge() == 0 && a.getLigand(0).getAtno() != 1) {
                MolAtom heavy = a.getLigand(0);
                heavy.setImplicitHcount(heavy.getImplicitHcount() + 1);
                p.removeAtom(i);
                map.remove(i);
            }
        }
        for (MolAtom a : p.atoms()) {
            neutralize(a);
        }
        parent = p;
        parentToInput = map.stream().mapToInt(Integer::intValue).toArray();
        species = new Molecule[0];
        speciesMasks = new int[0];
        siteAtoms = new int[0];
        sitepKas = new double[0];
        siteAcidic = new boolean[0];
    }

    /** Gives a charged acid or base group its neutral form (carboxylate to acid, ammonium to amine). */
    private static void neutralize(MolAtom a) {
        int z = a.getAtno();
        if ((z == 8 || z == 16) && a.getCharge() == -1 && a.getBondCount() == 1
                && a.getBond(0).getType() == 1 && a.getLigand(0).getCharge() <= 0) {
            a.setCharge(0);
            a.setImplicitHcount(a.getImplicitHcount() + 1);
        } else if (z == 7 && a.getCharge() == 1 && a.getImplicitHcount() > 0) {
            for (int k = 0; k < a.getBondCount(); k++) {
                if (a.getLigand(k).getCharge() < 0) {
                    return;
                }
            }
            a.setCharge(0);
            a.setImplicitHcount(a.getImplicitHcount() - 1);
        }
    }

    @Override
    public boolean run() throws PluginException {
        if (parent == null) {
            throw new PluginException("No input molecule.");
        }
        error = "";
        IAtomContainer ac = CdkMolecules.toCdk(parent);
        try {
            CdkMolecules.kekulizeIfNeeded(ac);
        } catch (CDKException e) {
            error = "Cannot read the bonds of the molecule: " + e.getMessage();
            return false;
        }
        double[] pka = new double[parent.getAtomCount()];
        Arrays.fill(pka, Double.NaN);
        boolean[] acid = new boolean[pka.length];
        SmartsPattern[] pats = patterns();
        for (int g = 0; g < GROUPS.length; g++) {
            for (int[] match : pats[g].matchAll(ac).uniqueAtoms()) {
                int site = match[0];
                if (Double.isNaN(pka[site])) {
                    pka[site] = (Double) GROUPS[g][1];
                    acid[site] = (Boolean) GROUPS[g][2];
                }
            }
        }
        List<Integer> sites = new ArrayList<>();
        for (int i = 0; i < pka.length; i++) {
            if (!Double.isNaN(pka[i]) && (acid[i] ? pka[i] <= acidicUpper : pka[i] >= basicLower)) {
                sites.add(i);
            }
        }
        int n = sites.size();
        siteAtoms = new int[n];
        sitepKas = new double[n];
        siteAcidic = new boolean[n];
        for (int k = 0; k < n; k++) {
            siteAtoms[k] = sites.get(k);
            sitepKas[k] = pka[sites.get(k)];
            siteAcidic[k] = acid[sites.get(k)];
        }
        overflow = n > MAX_MS_SITES;
        if (overflow) {
            // macrospecies j: the j sites of lowest pKa deprotonated, its likeliest member
            Integer[] order = new Integer[n];
            for (int k = 0; k < n; k++) {
                order[k] = k;
            }
            Arrays.sort(order, Comparator.comparingDouble(k -> sitepKas[k]));
            speciesMasks = new int[n + 1];
            species = new Molecule[n + 1];
            boolean[] dep = new boolean[n];
            for (int j = 0; j <= n; j++) {
                if (j > 0) {
                    dep[order[j - 1]] = true;
                }
                speciesMasks[j] = j;
                species[j] = buildSpecies(dep);
            }
        } else {
            Integer[] masks = new Integer[1 << n];
            for (int m = 0; m < masks.length; m++) {
                masks[m] = m;
            }
            Arrays.sort(masks, Comparator.comparingInt(Integer::bitCount));
            speciesMasks = new int[masks.length];
            species = new Molecule[masks.length];
            boolean[] dep = new boolean[n];
            for (int s = 0; s < masks.length; s++) {
                speciesMasks[s] = masks[s];
                for (int k = 0; k < n; k++) {
                    dep[k] = (masks[s] & (1 << k)) != 0;
                }
                species[s] = buildSpecies(dep);
            }
        }
        return true;
    }

    private static synchronized SmartsPattern[] patterns() {
        if (patterns == null) {
            SmartsPattern[] p = new SmartsPattern[GROUPS.length];
            for (int g = 0; g < GROUPS.length; g++) {
                p[g] = SmartsPattern.create((String) GROUPS[g][0]);
            }
            patterns = p;
        }
        return patterns;
    }

    /** The parent with the given sites deprotonated (acids) and the other basic sites protonated. */
    private Molecule buildSpecies(boolean[] deprotonated) {
        Molecule m = parent.clone();
        for (int k = 0; k < siteAtoms.length; k++) {
            MolAtom a = m.getAtom(siteAtoms[k]);
            if (siteAcidic[k] && deprotonated[k]) {
                a.setCharge(a.getCharge() - 1);
                a.setImplicitHcount(a.getImplicitHcount() - 1);
            } else if (!siteAcidic[k] && !deprotonated[k]) {
                a.setCharge(a.getCharge() + 1);
                a.setImplicitHcount(a.getImplicitHcount() + 1);
            }
        }
        return m;
    }

    // ---- distributions

    /**
     * @return the pH grid from lower to upper by step, both ends included
     */
    public double[] getpHs() {
        int count = pHStep > 0 ? (int) Math.round((pHUpper - pHLower) / pHStep) : 0;
        double[] pHs = new double[Math.max(0, count) + 1];
        for (int i = 0; i < pHs.length; i++) {
            pHs[i] = pHLower + i * pHStep;
        }
        return pHs;
    }

    /**
     * @return the number of microspecies (macrospecies in an overflow calculation)
     */
    public int getMsCount() {
        return species.length;
    }

    /**
     * @param index microspecies index
     * @return a copy of the microspecies
     */
    public Molecule getMsMolecule(int index) {
        return species[index].clone();
    }

    /**
     * @param index microspecies index
     * @return the share of the microspecies in percent at each pH of {@link #getpHs()}
     */
    public double[] getMsDistribution(int index) {
        double[] pHs = getpHs();
        double[] d = new double[pHs.length];
        for (int i = 0; i < pHs.length; i++) {
            d[i] = share(index, pHs[i]);
        }
        return d;
    }

    /**
     * @return the distributions of all microspecies, as {@link #getMsDistribution(int)}
     */
    public double[][] getMsDistributions() {
        double[][] d = new double[species.length][];
        for (int i = 0; i < d.length; i++) {
            d[i] = getMsDistribution(i);
        }
        return d;
    }

    /**
     * @param index microspecies index
     * @return the share of the microspecies in percent at the pH set by {@link #setpH(double)}
     * (7.4 if none is set)
     */
    public double getSingleMsDistribution(int index) {
        return share(index, Double.isNaN(pH) ? 7.4 : pH);
    }

    /**
     * Runs the calculation of a molecule at one pH, or over the pH grid if the pH is NaN.
     * @return the plugin run, null if the run failed
     */
    static pKaPlugin run(Molecule mol, double pH, double lower, double upper, double step) throws PluginException {
        pKaPlugin pka = new pKaPlugin();
        pka.setMolecule(mol);
        boolean single = !Double.isNaN(pH);
        pka.setpHLower(single ? pH : lower);
        pka.setpHUpper(single ? pH : upper);
        pka.setpHStep(single ? 1.0 : step);
        return pka.run() ? pka : null;
    }

    /**
     * @param weight a value of each microspecies, by index
     * @return at each pH of {@link #getpHs()}, the sum of the values weighted by the shares
     */
    double[] getMsAverage(IntToDoubleFunction weight) {
        double[] sum = new double[getpHs().length];
        for (int i = 0; i < getMsCount(); i++) {
            double w = weight.applyAsDouble(i);
            double[] d = getMsDistribution(i);
            for (int j = 0; j < d.length; j++) {
                sum[j] += w * d[j] / 100.0;
            }
        }
        return sum;
    }

    /**
     * @param weight a value of each microspecies, by index
     * @return the sum of the values weighted by the shares at the pH of {@link #setpH(double)}
     */
    double getSingleMsAverage(IntToDoubleFunction weight) {
        double sum = 0;
        for (int i = 0; i < getMsCount(); i++) {
            sum += weight.applyAsDouble(i) * getSingleMsDistribution(i) / 100.0;
        }
        return sum;
    }

    /** Henderson-Hasselbalch share in percent of species s at the pH, sites independent. */
    private double share(int s, double pHValue) {
        int n = siteAtoms.length;
        double[] f = new double[n];
        for (int k = 0; k < n; k++) {
            f[k] = 1.0 / (1.0 + Math.pow(10.0, sitepKas[k] - pHValue));
        }
        if (!overflow) {
            double p = 1.0;
            for (int k = 0; k < n; k++) {
                p *= (speciesMasks[s] & (1 << k)) != 0 ? f[k] : 1.0 - f[k];
            }
            return 100.0 * p;
        }
        // probability of exactly j deprotonated sites
        double[] dist = new double[n + 1];
        dist[0] = 1.0;
        for (int k = 0; k < n; k++) {
            for (int j = k + 1; j > 0; j--) {
                dist[j] = dist[j] * (1.0 - f[k]) + dist[j - 1] * f[k];
            }
            dist[0] *= 1.0 - f[k];
        }
        return 100.0 * dist[speciesMasks[s]];
    }

    /**
     * @param index species index
     * @return the net charge of the species
     */
    public int getMacroSpeciesCharge(int index) {
        return species[index].getFormalCharge();
    }

    /**
     * Fills the arrays with the macro pKa values (site values) and their atom indexes: acidic
     * ones strongest (lowest) first, basic ones strongest (highest) first; unused places get NaN
     * and -1.
     * @param type -1 for acidic, 1 for basic values
     * @param values array to fill
     * @param indexes atom indexes of the values
     */
    public void getMacropKaValues(int type, double[] values, int[] indexes) {
        boolean acidic = type < 0;
        List<Integer> list = new ArrayList<>();
        for (int k = 0; k < siteAtoms.length; k++) {
            if (siteAcidic[k] == acidic) {
                list.add(k);
            }
        }
        list.sort(Comparator.comparingDouble(k -> acidic ? sitepKas[k] : -sitepKas[k]));
        for (int i = 0; i < values.length; i++) {
            values[i] = i < list.size() ? sitepKas[list.get(i)] : Double.NaN;
            if (indexes != null && i < indexes.length) {
                indexes[i] = i < list.size() ? parentToInput[siteAtoms[list.get(i)]] : -1;
            }
        }
    }

    public boolean isMsCalc() {
        for (Object t : types) {
            if ("msdistr".equalsIgnoreCase(t.toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if there were too many sites for microspecies, so the species are
     * macrospecies (one per charge)
     */
    public boolean isOverflowCalculation() {
        return overflow;
    }

    /**
     * @param distribution a distribution in percent
     * @return true if it stays below 1% at every pH
     */
    public boolean isNegligible(double[] distribution) {
        for (double d : distribution) {
            if (d >= 1.0) {
                return false;
            }
        }
        return true;
    }

    public boolean getShowLogPercentage() {
        return showLogPercentage;
    }

    public double getLogPercentageLimit() {
        return logPercentageLimit;
    }

    public boolean isInputMoleculeAromatized() {
        return aromatizedInput;
    }

    // ---- results

    @Override
    public Object[] getResultTypes() {
        return types.clone();
    }

    @Override
    public int getResultDomain(Object type) {
        return "msdistr".equalsIgnoreCase(String.valueOf(type)) ? MOLECULE : ATOM;
    }

    @Override
    public int getResultCount(Object type) {
        if ("msdistr".equalsIgnoreCase(String.valueOf(type))) {
            return getMsCount();
        }
        return getDisplayMolecule() == null ? 0 : getDisplayMolecule().getAtomCount();
    }

    /**
     * pKa types: the pKa of the input atom of the index (NaN if it is no site of that kind);
     * msdistr: the share in percent of the microspecies of the index at the set pH.
     */
    @Override
    public Object getResult(Object type, int index) throws PluginException {
        String t = String.valueOf(type);
        checkType(t, TYPE_RANGE);
        if ("msdistr".equalsIgnoreCase(t)) {
            if (index < 0 || index >= getMsCount()) {
                throw new PluginException("No microspecies " + index);
            }
            return getSingleMsDistribution(index);
        }
        for (int k = 0; k < siteAtoms.length; k++) {
            if (parentToInput[siteAtoms[k]] == index) {
                boolean wanted = "pKa".equalsIgnoreCase(t) || siteAcidic[k] == "acidic".equalsIgnoreCase(t);
                return wanted ? sitepKas[k] : Double.NaN;
            }
        }
        return Double.NaN;
    }

    @Override
    public String getResultAsString(Object type, int index, Object result) throws PluginException {
        if (result instanceof Double && ((Double) result).isNaN()) {
            return "";
        }
        return super.getResultAsString(type, index, result);
    }

    /** The molecule of {@link CalculatorPlugin#getResultMolecule()}, its sites' pKa values also on their atoms (atom property "pKa"). */
    @Override
    public Molecule getResultMolecule() throws PluginException {
        Molecule mol = super.getResultMolecule();
        for (int k = 0; k < siteAtoms.length; k++) {
            mol.getAtom(parentToInput[siteAtoms[k]]).putProperty("pKa", format(sitepKas[k]));
        }
        return mol;
    }

    @Override
    public String getErrorMessage() {
        return error;
    }
}

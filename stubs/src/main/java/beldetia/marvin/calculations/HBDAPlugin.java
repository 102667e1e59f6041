/* Stand-in for the framework's HBDAPlugin: hydrogen bond donors are N, O and S atoms bearing hydrogen (donor sites: their hydrogens); acceptors are N and O atoms that are not positively charged, not amide N and not aromatic N-H (acceptor sites: lone pairs, 2 on O, 1 on N, one more when negatively charged); the ms types average the counts of the pKa stand-in's microspecies by their share at each pH. */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Properties;

/**
 * Hydrogen bond donor and acceptor counts, also as averages over the microspecies at each pH.
 */
public class HBDAPlugin extends CalculatorPlugin {

    private static final String[] TYPE_RANGE = {"acc", "don", "accsitecount", "donsitecount", "msacc", "msdon"};

    private Object[] types = {"acc", "don"};
    private double pH = Double.NaN;
    private double lower = 0.0;
    private double upper = 14.0;
    private double step = 1.0;

    private Molecule input = null;
    /** Acceptor atoms, donor atoms, acceptor sites, donor sites of the input. */
    private int[] counts = new int[4];
    private double[] pHs = new double[0];
    private double[] msAcc = new double[0];
    private double[] msDon = new double[0];

    @Override
    public String getProductName() {
        return "H Bond Donor/Acceptor";
    }

    @Override
    public void setParameters(Properties params) throws PluginException {
        types = PluginHelper.types(params, types, token -> checkType(token, TYPE_RANGE));
        String s = params.getProperty("pH");
        pH = s != null && !s.isEmpty() ? Double.parseDouble(s) : Double.NaN;
        lower = PluginHelper.number(params, "lower", lower);
        upper = PluginHelper.number(params, "upper", upper);
        step = PluginHelper.number(params, "step", step);
        setDoublePrecision(params.getProperty("precision"));
    }

    @Override
    protected void setInputMolecule(Molecule mol) throws PluginException {
        input = mol;
        counts = new int[4];
        pHs = new double[0];
        msAcc = new double[0];
        msDon = new double[0];
    }

    @Override
    public boolean run() throws PluginException {
        if (input == null) {
            throw new PluginException("No input molecule.");
        }
        counts = count(input);
        if (isMsCalc()) {
            pKaPlugin pka = pKaPlugin.run(input, pH, lower, upper, step);
            if (pka == null) {
                return false;
            }
            pHs = pka.getpHs();
            msAcc = pka.getMsAverage(i -> count(pka.getMsMolecule(i))[0]);
            msDon = pka.getMsAverage(i -> count(pka.getMsMolecule(i))[1]);
        }
        return true;
    }

    /** Acceptor atoms, donor atoms, acceptor sites and donor sites of the molecule. */
    private static int[] count(Molecule molecule) {
        Molecule mol = molecule.clone();
        mol.aromatize();
        int[] c = new int[4];
        for (MolAtom a : mol.atoms()) {
            int z = a.getAtno();
            int h = a.getImplicitHcount();
            boolean aromatic = false;
            boolean amide = false;
            for (int k = 0; k < a.getBondCount(); k++) {
                MolAtom l = a.getLigand(k);
                h += l.getAtno() == 1 ? 1 : 0;
                aromatic |= a.getBond(k).getType() == MolBond.AROMATIC;
                if (z == 7 && l.getAtno() == 6 && a.getBond(k).getType() == 1) {
                    for (int j = 0; j < l.getBondCount(); j++) {
                        int lz = l.getLigand(j).getAtno();
                        amide |= l.getBond(j).getType() == 2 && (lz == 8 || lz == 16);
                    }
                }
            }
            if ((z == 7 || z == 8 || z == 16) && h > 0) {
                c[1]++;
                c[3] += h;
            }
            if ((z == 7 || z == 8) && a.getCharge() <= 0 && !amide && !(z == 7 && aromatic && h > 0)) {
                c[0]++;
                c[2] += (z == 8 ? 2 : 1) - a.getCharge();
            }
        }
        return c;
    }

    public int getAcceptorAtomCount() {
        return counts[0];
    }

    public int getDonorAtomCount() {
        return counts[1];
    }

    /**
     * @return true if microspecies averages over pH are calculated (an ms type is set)
     */
    public boolean isMsCalc() {
        for (Object t : types) {
            if (t.toString().toLowerCase().startsWith("ms")) {
                return true;
            }
        }
        return false;
    }

    public double[] getpHs() {
        return pHs.clone();
    }

    public double[] getMsAcceptorCounts() {
        return msAcc.clone();
    }

    public double[] getMsDonorCounts() {
        return msDon.clone();
    }

    @Override
    public Object[] getResultTypes() {
        return types.clone();
    }

    /**
     * acc, don, accsitecount, donsitecount: the count; msacc, msdon: {pHs, averaged counts}.
     */
    @Override
    public Object getResult(Object type, int index) throws PluginException {
        String t = String.valueOf(type).toLowerCase();
        checkType(t, TYPE_RANGE);
        switch (t) {
            case "acc": return counts[0];
            case "don": return counts[1];
            case "accsitecount": return counts[2];
            case "donsitecount": return counts[3];
            case "msacc": return new double[][] {getpHs(), getMsAcceptorCounts()};
            default: return new double[][] {getpHs(), getMsDonorCounts()};
        }
    }

    /** The averaged counts of an ms result, joined by ";". */
    @Override
    public String getResultAsString(Object type, int index, Object result) throws PluginException {
        if (result instanceof double[][]) {
            return super.getResultAsString(type, index, ((double[][]) result)[1]);
        }
        return super.getResultAsString(type, index, result);
    }
}

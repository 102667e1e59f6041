/* Stand-in for the framework's HlbPluginImpl: the hydrophilic-lipophilic balance; methods "beldetia" (the default) and "griffin" by Griffin's rule, 20 x mass of the hydrophilic atoms (N, O, S, P with their hydrogens) / molecular mass; "davies" by Davies' group numbers, 7 + hydrophilic group numbers - 0.475 x carbons bearing hydrogen (groups found by CDK's SMARTS matching). */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

import org.openscience.cdk.config.Isotopes;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.smarts.SmartsPattern;

/**
 * Hydrophilic-lipophilic balance. Result type: hlb.
 */
public class HlbPluginImpl extends CalculatorPlugin {

    private static final String[] TYPE_RANGE = {"hlb"};
    private static final String[] METHODS = {"beldetia", "griffin", "davies"};
    /** Davies' hydrophilic groups: SMARTS and group number. */
    private static final String[][] DAVIES_GROUPS = {
        {"[CX3](=O)[O-]", "19.1"},
        {"[CX3](=O)[OX2H1]", "2.1"},
        {"[CX3](=O)[OX2][#6]", "2.4"},
        {"[OX2H1][#6;!$(C=O)]", "1.9"},
        {"[OX2]([#6;!$(C=O)])[#6;!$(C=O)]", "1.3"},
        {"[NX3;H0;!$(NC=O)]([#6])([#6])[#6]", "9.4"},
    };
    /** Davies' lipophilic group: a carbon bearing hydrogen. */
    private static final String DAVIES_CH = "[#6;!H0]";
    private static final double DAVIES_CH_NUMBER = -0.475;

    private String method = "beldetia";
    private Molecule mol = null;
    private double hlb = Double.NaN;

    @Override
    public String getProductName() {
        return "hlb";
    }

    /**
     * Reads "method" (beldetia, griffin or davies) and "precision".
     */
    @Override
    public void setParameters(Properties params) throws PluginException {
        String m = params.getProperty("method");
        if (m != null) {
            method = m.toLowerCase();
            if (!Arrays.asList(METHODS).contains(method)) {
                throw new PluginException("Invalid HLB method: " + m + ". Valid methods: " + String.join(", ", METHODS));
            }
        }
        setDoublePrecision(params.getProperty("precision"));
    }

    @Override
    protected void setInputMolecule(Molecule mol) throws PluginException {
        this.mol = mol;
        hlb = Double.NaN;
    }

    @Override
    public boolean run() throws PluginException {
        hlb = "davies".equals(method) ? davies() : griffin();
        return true;
    }

    /** 20 x mass of N, O, S, P and their hydrogens / molecular mass. */
    private double griffin() throws PluginException {
        Isotopes iso;
        try {
            iso = Isotopes.getInstance();
        } catch (IOException e) {
            throw new PluginException(e);
        }
        double hMass = iso.getNaturalMass(1);
        double hydrophilic = 0;
        for (MolAtom a : mol.atoms()) {
            if (isHydrophilic(a)) {
                hydrophilic += iso.getNaturalMass(a.getAtno()) + a.getImplicitHcount() * hMass;
            } else if (a.getAtno() == 1 && a.getBondCount() == 1 && isHydrophilic(a.getLigand(0))) {
                hydrophilic += hMass;
            }
        }
        double mass = mol.getMass();
        return mass > 0 ? 20 * hydrophilic / mass : 0;
    }

    private static boolean isHydrophilic(MolAtom a) {
        int z = a.getAtno();
        return !a.isPseudo() && (z == 7 || z == 8 || z == 15 || z == 16);
    }

    /** 7 + the hydrophilic group numbers - 0.475 per carbon bearing hydrogen. */
    private double davies() throws PluginException {
        IAtomContainer ac = CdkStructures.aromatized(mol);
        double sum = 7;
        for (String[] g : DAVIES_GROUPS) {
            sum += SmartsPattern.create(g[0]).matchAll(ac).countUnique() * Double.parseDouble(g[1]);
        }
        sum += SmartsPattern.create(DAVIES_CH).matchAll(ac).countUnique() * DAVIES_CH_NUMBER;
        return sum;
    }

    @Override
    public Object[] getResultTypes() {
        return TYPE_RANGE.clone();
    }

    @Override
    public Object getResult(Object type, int index) throws PluginException {
        checkType(String.valueOf(type), TYPE_RANGE);
        return hlb;
    }

    @Override
    public String getTypeString(Object type) {
        return "HLB";
    }
}

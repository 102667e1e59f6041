/* Stand-in for the framework's MSAPlugin: molecular surface areas by CDK's numerical surface on a 3D structure with explicit hydrogens (the input's coordinates, or CDK's 3D model builder): van der Waals surface with probe radius 0, solvent-accessible surface with the solvent radius (1.4 Å by default), its polar part the area on N, O and the hydrogens bound to them. */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.util.Properties;

import org.openscience.cdk.geometry.surface.NumericalSurface;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;

/**
 * Molecular surface area. Surface type 0 (parameter type=vanderwaals) gives the result type VDWSA,
 * surface type 1 (type=ASA) the result types ASA and ASA_polar, in Å².
 */
public class MSAPlugin extends CalculatorPlugin {

    /** Surface type: van der Waals. */
    private static final int VDW = 0;
    /** Surface type: solvent accessible. */
    private static final int ASA = 1;
    private static final String[] TYPE_RANGE = {"VDWSA", "ASA", "ASA_polar"};
    private static final int TESSELLATION_LEVEL = 4;

    private int surfaceType = VDW;
    private double solventRadius = 1.4;
    private Molecule mol = null;
    private IAtomContainer structure = null;
    private double vdwsa = Double.NaN;
    private double asa = Double.NaN;
    private double asaPolar = Double.NaN;

    @Override
    public String getProductName() {
        return "msa";
    }

    /**
     * Reads "type" (vanderwaals or ASA), "solventradius" (Å) and "precision".
     */
    @Override
    public void setParameters(Properties params) throws PluginException {
        String t = params.getProperty("type");
        if (t != null) {
            if (t.equalsIgnoreCase("vanderwaals")) {
                surfaceType = VDW;
            } else if (t.equalsIgnoreCase("ASA")) {
                surfaceType = ASA;
            } else {
                throw new PluginException("Invalid surface type: " + t + ". Valid types: vanderwaals, ASA");
            }
        }
        String r = params.getProperty("solventradius");
        if (r != null) {
            try {
                solventRadius = Double.parseDouble(r);
            } catch (NumberFormatException e) {
                throw new PluginException("Invalid solvent radius: " + r);
            }
        }
        setDoublePrecision(params.getProperty("precision"));
    }

    /**
     * @param type 0 for the van der Waals surface, 1 for the solvent-accessible surface
     */
    public void setSurfaceAreaType(int type) {
        surfaceType = type == ASA ? ASA : VDW;
    }

    @Override
    protected void setInputMolecule(Molecule mol) throws PluginException {
        this.mol = mol;
        structure = null;
        vdwsa = Double.NaN;
        asa = Double.NaN;
        asaPolar = Double.NaN;
    }

    @Override
    public boolean run() throws PluginException {
        if (structure == null) {
            structure = CdkStructures.build(mol);
        }
        NumericalSurface surface = new NumericalSurface(structure, surfaceType == ASA ? solventRadius : 0,
                TESSELLATION_LEVEL);
        surface.calculateSurface();
        double[] areas = surface.getAllSurfaceAreas();
        if (surfaceType == VDW) {
            vdwsa = surface.getTotalSurfaceArea();
            return true;
        }
        asa = surface.getTotalSurfaceArea();
        asaPolar = 0;
        for (int i = 0; i < structure.getAtomCount(); i++) {
            IAtom a = structure.getAtom(i);
            IAtom polar = a;
            if (a.getAtomicNumber() == 1 && structure.getConnectedAtomsCount(a) == 1) {
                polar = structure.getConnectedAtomsList(a).get(0);
            }
            if (polar.getAtomicNumber() == 7 || polar.getAtomicNumber() == 8) {
                asaPolar += areas[i];
            }
        }
        return true;
    }

    @Override
    public Object[] getResultTypes() {
        return surfaceType == ASA ? new Object[] {"ASA", "ASA_polar"} : new Object[] {"VDWSA"};
    }

    @Override
    public Object getResult(Object type, int index) throws PluginException {
        checkType(String.valueOf(type), TYPE_RANGE);
        PluginHelper.checkRun(structure);
        String t = String.valueOf(type);
        return t.equalsIgnoreCase("VDWSA") ? vdwsa : t.equalsIgnoreCase("ASA") ? asa : asaPolar;
    }

    /**
     * @return the solvent-accessible surface area of the last run with surface type 1, Å²
     */
    public double getASA() {
        return asa;
    }

    /**
     * @return the part of the solvent-accessible surface area on N, O and their hydrogens, Å²
     */
    public double getASAPolar() {
        return asaPolar;
    }

    /**
     * @return the van der Waals surface area of the last run with surface type 0, Å²
     */
    public double getVDWSA() {
        return vdwsa;
    }
}

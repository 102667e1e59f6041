/* Stand-in for the framework's ResonancePlugin: resonance structures of the input by CDK's StructureResonanceGenerator (lone pair and pi bond shifts, charge separation), told apart by their charges and bond orders, the input's form first; cleaned ones get 2D coordinates from CDK's layout. */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.CdkMolecules;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IAtomContainerSet;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.tools.LonePairElectronChecker;
import org.openscience.cdk.tools.StructureResonanceGenerator;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

/**
 * Resonance structures of a molecule. Parameters: "type" (structures or count).
 */
public class ResonancePlugin extends CalculatorPlugin {

    private static final String[] TYPES = {"structures", "count"};
    /** The largest number of resonance structures. */
    private static final int MAX_STRUCTURES = 100;

    private String type = "structures";
    private boolean clean = false;
    private Molecule input;
    private final List<Molecule> structures = new ArrayList<>();
    private String error = "";

    @Override
    public String getProductName() {
        return "Resonance";
    }

    @Override
    public void setParameters(Properties params) throws PluginException {
        type = params.getProperty("type", "structures").trim().toLowerCase(Locale.ENGLISH);
        checkType(type, TYPES);
    }

    /**
     * @param clean true to give the result structures new 2D coordinates
     */
    public void setCleanResultStructures(boolean clean) {
        this.clean = clean;
    }

    @Override
    protected void setInputMolecule(Molecule mol) throws PluginException {
        input = mol;
    }

    @Override
    public boolean run() throws PluginException {
        structures.clear();
        error = "";
        try {
            IAtomContainer ac = AtomContainerManipulator.suppressHydrogens(CdkMolecules.toCdk(input));
            CdkMolecules.kekulizeIfNeeded(ac);
            ac.setStereoElements(new ArrayList<>());
            for (IBond b : ac.bonds()) {
                b.setIsAromatic(false);
            }
            for (IAtom a : ac.atoms()) {
                a.setIsAromatic(false);
            }
            AtomContainerManipulator.percieveAtomTypesAndConfigureUnsetProperties(ac);
            new LonePairElectronChecker().saturate(ac);
            StructureResonanceGenerator gen = new StructureResonanceGenerator();
            gen.setMaximalStructures(MAX_STRUCTURES);
            IAtomContainerSet set = gen.getStructures(ac);
            Set<String> seen = new HashSet<>();
            seen.add(key(ac));
            structures.add(result(ac));
            for (IAtomContainer c : set.atomContainers()) {
                if (seen.add(key(c))) {
                    structures.add(result(c));
                }
            }
        } catch (CDKException | RuntimeException e) {
            error = "Cannot generate resonance structures: " + e.getMessage();
            return false;
        }
        return true;
    }

    /** Charges and bond orders in atom and bond order: the same for the same resonance structure. */
    private static String key(IAtomContainer c) {
        StringBuilder sb = new StringBuilder();
        for (IAtom a : c.atoms()) {
            sb.append(a.getFormalCharge()).append(',');
        }
        for (IBond b : c.bonds()) {
            sb.append(c.indexOf(b.getBegin())).append('-').append(c.indexOf(b.getEnd()))
                    .append(b.getOrder().numeric()).append(',');
        }
        return sb.toString();
    }

    private Molecule result(IAtomContainer c) throws CDKException {
        IAtomContainer copy;
        try {
            copy = c.clone();
        } catch (CloneNotSupportedException e) {
            throw new CDKException("Cannot copy molecule", e);
        }
        if (clean) {
            StructureDiagramGenerator sdg = new StructureDiagramGenerator();
            sdg.generateCoordinates(copy);
        }
        Molecule m = CdkMolecules.fromCdk(copy);
        m.setName(input.getName());
        return m;
    }

    @Override
    public String getErrorMessage() {
        return error;
    }

    @Override
    public Object[] getResultTypes() {
        return new Object[] {type};
    }

    @Override
    public int getResultCount(Object type) {
        return "count".equals(type) ? 1 : structures.size();
    }

    @Override
    public Object getResult(Object type, int index) throws PluginException {
        if ("count".equals(type)) {
            return structures.size();
        }
        if (index < 0 || index >= structures.size()) {
            throw new PluginException("No resonance structure " + index + ".");
        }
        return structures.get(index).clone();
    }

    @Override
    public Molecule[] getResultMolecules() throws PluginException {
        return PluginHelper.copies(structures, structures.size());
    }

    /** Structures are written through one output, in input order. */
    @Override
    public boolean canRepeat() {
        return false;
    }
}

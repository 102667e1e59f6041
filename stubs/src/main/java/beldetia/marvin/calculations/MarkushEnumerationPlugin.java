/* Stand-in for the framework's MarkushEnumerationPlugin: full enumeration of a Markush structure read from an MDL RGfile by CDK's RGroupQuery (R-group substituents, occurrences and rest-H rules), results laid out in 2D by CDK; a molecule without R-groups enumerates to itself. */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.CdkMolecules;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.io.RGroupQueryReader;
import org.openscience.cdk.isomorphism.matchers.RGroupQuery;
import org.openscience.cdk.layout.StructureDiagramGenerator;

/**
 * Enumerates the structures of a Markush structure. Parameters: "type" (structures or count)
 * and "maxcount" (the largest number of structures given; all by default).
 */
public class MarkushEnumerationPlugin extends CalculatorPlugin {

    private static final String[] TYPES = {"structures", "count"};

    private String type = "structures";
    private long maxCount = -1;
    private Molecule input;
    private final List<Molecule> structures = new ArrayList<>();
    private boolean laidOut = true;
    private String error = "";

    @Override
    public String getProductName() {
        return "Markush Enumeration";
    }

    @Override
    public void setParameters(Properties params) throws PluginException {
        type = params.getProperty("type", "structures").trim().toLowerCase(Locale.ENGLISH);
        checkType(type, TYPES);
        String max = params.getProperty("maxcount");
        try {
            maxCount = max == null || max.trim().isEmpty() ? -1 : Long.parseLong(max.trim());
        } catch (NumberFormatException e) {
            throw new PluginException("Invalid maxcount: " + max);
        }
    }

    @Override
    protected void setInputMolecule(Molecule mol) throws PluginException {
        input = mol;
    }

    @Override
    public boolean run() throws PluginException {
        structures.clear();
        laidOut = true;
        error = "";
        if (input.getRgfile() == null) {
            if (isRgrouped(input)) {
                error = "The R-groups of the molecule are not defined (read it from an RGfile).";
                return false;
            }
            structures.add(input.clone());
            return true;
        }
        try (RGroupQueryReader r = new RGroupQueryReader(new StringReader(input.getRgfile()))) {
            RGroupQuery q = r.read(new RGroupQuery(CdkMolecules.builder()));
            for (IAtomContainer c : q.getAllConfigurations()) {
                for (IAtom a : c.atoms()) {
                    a.setImplicitHydrogenCount(null);
                    a.setPoint3d(null);
                    a.setPoint2d(null);
                }
                Molecule m = CdkMolecules.fromCdk(c);
                m.setName(input.getName());
                try {
                    new StructureDiagramGenerator().generateCoordinates(c);
                    for (int i = 0; i < c.getAtomCount(); i++) {
                        m.getAtom(i).setXYZ(c.getAtom(i).getPoint2d().x, c.getAtom(i).getPoint2d().y, 0);
                    }
                    m.setDim(2);
                } catch (CDKException | RuntimeException e) {
                    laidOut = false;
                }
                structures.add(m);
            }
        } catch (CDKException | IOException | RuntimeException e) {
            error = "Cannot enumerate: " + e.getMessage();
            return false;
        }
        return true;
    }

    @Override
    public String getErrorMessage() {
        return error;
    }

    /**
     * @return the number of structures of the full enumeration
     */
    public BigInteger countEnumerations() {
        return BigInteger.valueOf(structures.size());
    }

    /**
     * @return true if the structures need a 2D clean (CDK could not lay out one of them)
     */
    public boolean isCleanNeeded() {
        return !laidOut;
    }

    /**
     * @return the size of the full library as text
     */
    public String getLibrarySizeString() {
        return countEnumerations().toString();
    }

    /**
     * @return the number of structures given (at most maxcount)
     */
    public long getStructureCount() {
        return getLimitedStructureCount();
    }

    /**
     * @return false: no filter is applied to the enumeration
     */
    public boolean isFiltered() {
        return false;
    }

    /**
     * @return the number of structures given: the library size, at most maxcount
     */
    public long getLimitedStructureCount() {
        return maxCount >= 0 ? Math.min(maxCount, structures.size()) : structures.size();
    }

    @Override
    public Object[] getResultTypes() {
        return new Object[] {type};
    }

    @Override
    public int getResultCount(Object type) {
        return "count".equals(type) ? 1 : (int) getLimitedStructureCount();
    }

    @Override
    public Object getResult(Object type, int index) throws PluginException {
        if ("count".equals(type)) {
            return countEnumerations();
        }
        if (index < 0 || index >= getLimitedStructureCount()) {
            throw new PluginException("No structure " + index + ".");
        }
        return structures.get(index).clone();
    }

    @Override
    public Molecule[] getResultMolecules() throws PluginException {
        return PluginHelper.copies(structures, (int) getLimitedStructureCount());
    }

    /** Structures are written through one output, in input order. */
    @Override
    public boolean canRepeat() {
        return false;
    }
}

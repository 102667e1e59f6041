/* Stand-in for the framework's MolecularDynamicsPlugin: a trajectory of frames of the 3D structure from CDK's model builder, each rotatable bond turned by a fixed step (10 degrees by default) per frame; no forces are integrated. */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.vecmath.Point3d;

/**
 * Frames of a molecule's motion. Parameters: "frames" (number of frames, 36 by default) and
 * "step" (turn of each rotatable bond per frame in degrees, 10 by default). Bonds turn in
 * alternating directions.
 */
public class MolecularDynamicsPlugin extends CalculatorPlugin {

    private int frameCount = 36;
    private double step = 10;
    private Molecule input;
    private final List<Molecule> frames = new ArrayList<>();
    private String error = "";

    @Override
    public String getProductName() {
        return "Molecular Dynamics";
    }

    @Override
    public void setParameters(Properties params) throws PluginException {
        try {
            frameCount = Integer.parseInt(params.getProperty("frames", "36").trim());
            step = Double.parseDouble(params.getProperty("step", "10").trim());
        } catch (NumberFormatException e) {
            throw new PluginException("Invalid number: " + e.getMessage());
        }
        if (frameCount < 1) {
            throw new PluginException("frames must be positive: " + frameCount);
        }
    }

    @Override
    protected void setInputMolecule(Molecule mol) throws PluginException {
        input = mol;
    }

    @Override
    public boolean run() throws PluginException {
        frames.clear();
        error = "";
        try {
            ConformerSearch search = new ConformerSearch(input);
            Point3d[] xyz = search.getStart();
            for (int f = 0; f < frameCount; f++) {
                if (f > 0) {
                    for (int r = 0; r < search.getRotorCount(); r++) {
                        search.turn(xyz, r, r % 2 == 0 ? step : -step);
                    }
                }
                frames.add(search.toMolecule(xyz));
            }
        } catch (PluginException e) {
            error = e.getMessage();
            return false;
        }
        return true;
    }

    @Override
    public String getErrorMessage() {
        return error;
    }

    @Override
    public Object[] getResultTypes() {
        return new Object[] {"structures"};
    }

    @Override
    public int getResultCount(Object type) {
        return frames.size();
    }

    @Override
    public Object getResult(Object type, int index) throws PluginException {
        if (index < 0 || index >= frames.size()) {
            throw new PluginException("No frame " + index + ".");
        }
        return frames.get(index).clone();
    }

    @Override
    public Molecule[] getResultMolecules() throws PluginException {
        return PluginHelper.copies(frames, frames.size());
    }

    /** Structures are written through one output, in input order. */
    @Override
    public boolean canRepeat() {
        return false;
    }
}

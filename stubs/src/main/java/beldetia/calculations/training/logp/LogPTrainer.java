/* Stand-in for the framework's LogPTrainer: pairs the experimental logP of each molecule (an SDF tag) with the logP stand-in's value (the logD stand-in's value at the pH, if one is set) and saves the mean difference experimental - predicted, with the fit before and after it, as a text file named by the training id in the logP trainings folder; the framework's built-in training set can't be had, so none is added. */
package beldetia.calculations.training.logp;

import beldetia.marvin.calculations.logDPlugin;
import beldetia.marvin.calculations.logPPlugin;
import beldetia.marvin.io.MPropHandler;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * logP correction training.
 */
public class LogPTrainer {

    private double pH = Double.NaN;
    private final List<double[]> pairs = new ArrayList<>();

    LogPTrainer() {
    }

    /**
     * Sets the pH the experimental values were measured at: they are then compared with the logD
     * at that pH.
     * @param pH the pH
     */
    public void setPH(double pH) {
        this.pH = pH;
    }

    /**
     * Would add the framework's built-in training set, which the stand-in does not have.
     * @return false: nothing is added
     */
    public boolean addPrimerData() {
        return false;
    }

    /**
     * Adds a molecule of the training set.
     * @param mol the molecule
     * @param tag name of the SDF tag with its experimental logP
     * @throws PluginException if the logP of the molecule cannot be calculated
     * @throws IllegalArgumentException if the tag is missing or no number
     */
    public void add(Molecule mol, String tag) throws PluginException {
        String value = MPropHandler.getPropertyString(mol, tag);
        if (value == null) {
            throw new IllegalArgumentException("No " + tag + " tag.");
        }
        double experimental = Double.parseDouble(value.trim());
        double predicted;
        if (Double.isNaN(pH)) {
            logPPlugin plugin = new logPPlugin();
            plugin.setMolecule(mol);
            if (!plugin.run()) {
                throw new PluginException(plugin.getErrorMessage());
            }
            predicted = plugin.getlogPTrue();
        } else {
            logDPlugin plugin = new logDPlugin();
            Properties params = new Properties();
            params.setProperty("pH", Double.toString(pH));
            plugin.setParameters(params);
            plugin.setMolecule(mol);
            if (!plugin.run()) {
                throw new PluginException("logD cannot be calculated.");
            }
            predicted = plugin.getlogDs()[0];
        }
        pairs.add(new double[] {experimental, predicted});
    }

    /**
     * Saves the correction under the training id in {@link logPPlugin#getTrainingDirectory()}.
     * @param id training id, the name of the training file
     * @throws IOException if no molecule was added or the file cannot be written
     */
    public void saveResults(String id) throws IOException {
        if (pairs.isEmpty()) {
            throw new IOException("No molecules in the logP training set; nothing saved.");
        }
        double correction = 0;
        for (double[] p : pairs) {
            correction += p[0] - p[1];
        }
        correction /= pairs.size();
        double before = 0;
        double after = 0;
        for (double[] p : pairs) {
            before += (p[0] - p[1]) * (p[0] - p[1]);
            after += (p[0] - p[1] - correction) * (p[0] - p[1] - correction);
        }
        before = Math.sqrt(before / pairs.size());
        after = Math.sqrt(after / pairs.size());
        File dir = logPPlugin.getTrainingDirectory();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create the training folder " + dir);
        }
        File file = new File(dir, id);
        try (PrintWriter w = new PrintWriter(file, StandardCharsets.UTF_8)) {
            w.println("# logP training " + id + ": correction = mean(experimental - predicted)");
            w.println("molecules\t" + pairs.size());
            if (!Double.isNaN(pH)) {
                w.println("pH\t" + format(pH));
            }
            w.println("correction\t" + format(correction));
            w.println("rmse.predicted\t" + format(before));
            w.println("rmse.corrected\t" + format(after));
        }
        System.out.println("logP training " + id + ": " + pairs.size() + " molecules, correction "
                + format(correction) + " (RMSE " + format(before) + " -> " + format(after) + "), saved to " + file);
    }

    private static String format(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }
}

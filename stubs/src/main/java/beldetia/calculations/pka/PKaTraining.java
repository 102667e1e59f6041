/* Stand-in for the framework's PKaTraining: reads molecules with experimental pKa values (SDF tag "PKA"), pairs them in ascending order with the site values of the pKa stand-in and saves, per site group (acidic or basic, predicted value), the mean difference experimental - predicted as a text file named by the training id; the validation file lists each site before and after the correction. */
package beldetia.calculations.pka;

import beldetia.formats.MolImporter;
import beldetia.marvin.calculations.pKaPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * pKa correction training.
 */
public final class PKaTraining {

    /** Name of the SDF tag (any letter case) with the experimental pKa values of a molecule. */
    public static final String PKA_TAG = "PKA";

    private PKaTraining() {
    }

    /**
     * Trains pKa corrections. The tag of each molecule holds its experimental pKa values,
     * separated by spaces, commas, semicolons or new lines; they are paired in ascending order
     * with the ascending site pKa values of the pKa stand-in (acidic and basic together).
     * Molecules without the tag, or with another number of values than sites, are skipped.
     * @param importer the training set
     * @param path folder of the training file; null for
     * {@link pKaPlugin#getCorrectionLibraryDirectory()}
     * @param id training id, the name of the training file
     * @param validation file for the validation results, or null
     * @throws IOException if the input cannot be read or the files cannot be written
     * @throws PluginException if the pKa stand-in refuses a molecule
     */
    public static void calculatepKaIncrements(MolImporter importer, String path, String id, String validation)
            throws IOException, PluginException {
        // group key -> experimental-predicted differences; rows for the validation file
        Map<String, List<Double>> groups = new TreeMap<>();
        List<Object[]> sites = new ArrayList<>();
        int count = 0;
        int used = 0;
        Molecule mol;
        while ((mol = importer.read()) != null) {
            count++;
            double[] experimental = experimentalValues(mol, count);
            if (experimental == null) {
                System.err.println("Skipped molecule " + count + ": no " + PKA_TAG + " tag.");
                continue;
            }
            pKaPlugin plugin = new pKaPlugin();
            plugin.setMolecule(mol);
            if (!plugin.run()) {
                System.err.println("Skipped molecule " + count + ": " + plugin.getErrorMessage());
                continue;
            }
            int n = mol.getAtomCount();
            double[] acidic = new double[n];
            int[] acidicAtoms = new int[n];
            double[] basic = new double[n];
            int[] basicAtoms = new int[n];
            plugin.getMacropKaValues(-1, acidic, acidicAtoms);
            plugin.getMacropKaValues(1, basic, basicAtoms);
            List<Object[]> predicted = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                if (!Double.isNaN(acidic[i])) {
                    predicted.add(new Object[] {"acidic", acidic[i], acidicAtoms[i]});
                }
                if (!Double.isNaN(basic[i])) {
                    predicted.add(new Object[] {"basic", basic[i], basicAtoms[i]});
                }
            }
            if (predicted.size() != experimental.length) {
                System.err.println("Skipped molecule " + count + ": " + experimental.length
                        + " experimental pKa values for " + predicted.size() + " predicted sites.");
                continue;
            }
            predicted.sort((a, b) -> Double.compare((Double) a[1], (Double) b[1]));
            Arrays.sort(experimental);
            for (int k = 0; k < experimental.length; k++) {
                Object[] p = predicted.get(k);
                String group = p[0] + "\t" + format((Double) p[1]);
                groups.computeIfAbsent(group, g -> new ArrayList<>()).add(experimental[k] - (Double) p[1]);
                sites.add(new Object[] {count, (Integer) p[2] + 1, group, experimental[k], p[1]});
            }
            used++;
        }
        if (groups.isEmpty()) {
            throw new IllegalArgumentException("No molecule of the training set has usable experimental pKa values (tag "
                    + PKA_TAG + "); nothing saved.");
        }
        Map<String, Double> corrections = new TreeMap<>();
        for (Map.Entry<String, List<Double>> e : groups.entrySet()) {
            corrections.put(e.getKey(), e.getValue().stream().mapToDouble(Double::doubleValue).average().orElse(0));
        }
        File dir = path != null ? new File(path) : pKaPlugin.getCorrectionLibraryDirectory();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create the training folder " + dir);
        }
        File file = new File(dir, id);
        try (PrintWriter w = new PrintWriter(file, StandardCharsets.UTF_8)) {
            w.println("# pKa training " + id + ": correction (experimental - predicted) per site group");
            w.println("# type\tpredicted\tcorrection\tsites");
            for (Map.Entry<String, Double> e : corrections.entrySet()) {
                w.println(e.getKey() + "\t" + format(e.getValue()) + "\t" + groups.get(e.getKey()).size());
            }
        }
        System.out.println("pKa training " + id + ": " + sites.size() + " sites of " + used + " molecules (of "
                + count + ") in " + groups.size() + " groups, saved to " + file);
        if (validation != null) {
            double before = 0;
            double after = 0;
            try (PrintWriter w = new PrintWriter(new File(validation), StandardCharsets.UTF_8)) {
                w.println("# molecule\tatom\ttype\tpredicted\texperimental\tcorrected");
                for (Object[] s : sites) {
                    double exp = (Double) s[3];
                    double pred = (Double) s[4];
                    double corr = pred + corrections.get((String) s[2]);
                    before += (exp - pred) * (exp - pred);
                    after += (exp - corr) * (exp - corr);
                    w.println(s[0] + "\t" + s[1] + "\t" + s[2] + "\t" + format(exp) + "\t" + format(corr));
                }
                before = Math.sqrt(before / sites.size());
                after = Math.sqrt(after / sites.size());
                w.println("# RMSE predicted " + format(before) + ", corrected " + format(after));
            }
            System.out.println("Validation: RMSE predicted " + format(before) + ", corrected " + format(after)
                    + ", written to " + validation);
        }
    }

    /** The experimental values of the molecule's pKa tag, null if it has none. */
    private static double[] experimentalValues(Molecule mol, int index) {
        for (String key : mol.properties().getKeys()) {
            if (PKA_TAG.equalsIgnoreCase(key)) {
                String value = mol.getProperty(key);
                if (value == null || value.trim().isEmpty()) {
                    return null;
                }
                String[] tokens = value.trim().split("[\\s,;]+");
                double[] values = new double[tokens.length];
                for (int i = 0; i < tokens.length; i++) {
                    try {
                        values[i] = Double.parseDouble(tokens[i]);
                    } catch (NumberFormatException e) {
                        throw new IllegalArgumentException("Invalid pKa value at molecule " + index + ": \""
                                + value + "\".");
                    }
                }
                return values;
            }
        }
        return null;
    }

    private static String format(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }
}

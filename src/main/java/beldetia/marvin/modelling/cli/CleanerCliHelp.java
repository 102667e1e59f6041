/*
 * Builds the help text of the 3D cleaner command line: a fixed description, the JCommander usage
 * generated from the annotations of CleanerCliParameters, the input formats with their
 * descriptions, and two examples.
 */
package beldetia.marvin.modelling.cli;

import com.beldetia.calculations.io.Segmenters;
import com.beust.jcommander.JCommander;

/**
 * Help text of {@link CleanerCli}.
 */
final class CleanerCliHelp {

    private CleanerCliHelp() {
    }

    static String composeHelp() {
        StringBuilder sb = new StringBuilder();
        sb.append("Cleans structures in 3D and writes them as SDF. Each structure gets 3D coordinates\n");
        sb.append("and its energy in the \"Energy\" property; a structure that cannot be parsed or\n");
        sb.append("cleaned is reported on standard error and written to the -err location.\n\n");
        // A fresh parameters object supplies the option names and descriptions, and usage lines
        // wrap at 100 columns.
        JCommander jc = JCommander.newBuilder()
                .addObject(new CleanerCliParameters())
                .programName("java -cp calculations.jar " + CleanerCli.class.getName())
                .columnSize(100)
                .build();
        jc.getUsageFormatter().usage(sb);
        sb.append("\nInput formats (-inf):\n");
        // Only these four formats are described, taking their descriptions from Segmenters,
        // whatever the -inf option description lists.
        for (String f : new String[]{"smiles", "sdf", "mol", "mol2"}) {
            sb.append("    ").append(f).append(": ").append(Segmenters.ofFormat(f).getDescription()).append('\n');
        }
        sb.append("\nExamples:\n");
        sb.append("    -in mols.smi -inf smiles -out cleaned.sdf -err failed.smi\n");
        sb.append("    -src \"CC(O)C(=O)O\" -timeprop time");
        return sb.toString();
    }
}

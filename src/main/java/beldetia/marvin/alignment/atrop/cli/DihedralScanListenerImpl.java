/*
 * Writes SDF files that record a dihedral scan. Each calculation gets one file holding its input
 * molecule and its standardized molecule. Each scanned bond gets a "movie" file with two
 * structures per step: one before optimization and one after. The movie stream is opened on a
 * bond's first step and shared by the later steps of that bond. scanFinished closes it, so the
 * steps of one bond must come before that bond's scanFinished.
 */
package beldetia.marvin.alignment.atrop.cli;

import beldetia.formats.MolExporter;
import beldetia.marvin.alignment.atrop.BondInfo;
import beldetia.marvin.alignment.atrop.DihedralScanListener;
import beldetia.marvin.alignment.atrop.DihedralScanStep;
import beldetia.struc.Molecule;

import com.beldetia.calculations.util.CmdlineUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;

class DihedralScanListenerImpl implements DihedralScanListener {

    /**
     * Prefix from which every output file location is built.
     */
    final String basename;
    /**
     * Stream for the bond being scanned now; null between scans, which tells dihedralScanStep to
     * open a new file.
     */
    PrintStream movie = null;

    public DihedralScanListenerImpl(String basename) {
        this.basename = basename;
    }

    /**
     * Sets the note on a clone rather than on m, exports the clone as one SDF record and prints it
     * to ps. An export IOException is rethrown unchecked.
     */
    private static void appendMolTo(Molecule m, String note, PrintStream ps) {
        Molecule mc = m.clone();
        String s;
        try {
            mc.properties().setString("note", note);
            s = MolExporter.exportToFormat(mc, "sdf");
        } catch (IOException ex) {
            throw new IllegalArgumentException(ex);
        }
        ps.print(s);
    }

    @Override
    public void newCalculation(Molecule input, Molecule standardized) {
        try {
            // For example, basename "run1" gives "run1-init.sdf". Closing in finally releases the
            // file even when an export throws.
            PrintStream ps = CmdlineUtils.printStreamFromLocation(basename + "-init.sdf");
            try {
                appendMolTo(input, "Original input structue", ps);
                appendMolTo(standardized, "Standardized structue", ps);
            } finally {
                ps.close();
            }
        } catch (FileNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Bond start and skip events write nothing.
     */
    @Override
    public void newBond(BondInfo bond) {

    }

    @Override
    public void bondSkipped(BondInfo bond, String cause) {

    }

    @Override
    public void dihedralScanStep(BondInfo bond, DihedralScanStep step, Molecule beforeOptimization, Molecule afterOptimization) {
        // On the first step of a bond with atoms 3 and 7, bond index 5 and basename "x", this
        // opens "x-a-3-7-b-5-scan.sdf". Later steps of that bond append to the same stream.
        if (movie == null) {
            try {
                movie = CmdlineUtils.printStreamFromLocation(basename + "-a-" + bond.getAtom1Index() + "-" + bond.getAtom2Index() + "-b-" + bond.getBondIndex() + "-scan.sdf");
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        appendMolTo(beforeOptimization, "Before optimization", movie);
        appendMolTo(afterOptimization, "After optimization " + step.toString(), movie);
    }

    @Override
    public void scanFinished(BondInfo bond) {
        movie.close();
        // Resetting to null makes the next bond's first step open a file of its own.
        movie = null;
    }
}

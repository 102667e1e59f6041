package beldetia.calculations.ui.solubility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import beldetia.calculations.ui.solubility.result.SolubilityResult;
import beldetia.calculations.ui.solubility.result.SolubilityResultView;
import beldetia.formats.MolImporter;
import beldetia.license.LicenseException;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.Molecule;

import com.beldetia.calculations.solubility.DefaultSolubilityCategory;
import com.lowagie.text.PageSize;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The solubility window through the host's call, which stops at the licence check, and its result
 * view fed from behind the check.
 */
class SolubilityPredictionTest {

    @Test
    void openingTheWindowStopsAtTheLicenceCheck() throws Exception {
        SketchPanel sketch = new SketchPanel(new Properties());
        sketch.setMol(MolImporter.importMol("CCO"));
        // The constructor itself throws, so no window is shown.
        LicenseException e = assertThrows(LicenseException.class, () -> new SolubilityPrediction(sketch));
        assertTrue(e.getMessage().startsWith("No valid license"), e.getMessage());
        // the refused window leaves no listener behind: the sketcher's molecule still changes
        sketch.setMol(MolImporter.importMol("CCCO"));
        // CCCO has four heavy atoms, so the count proves the new molecule was taken.
        assertEquals(4, sketch.getMol().getAtomCount());
    }

    @Test
    void resultViewShowsTheCurveAndWritesAReport(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        // the calculation stops at a second check (the solubility plugin's), so the view gets a
        // curve as displayResult would hand it: an acid with pKa 4.2 and logS0 -1.6
        Molecule mol = MolImporter.importMol("OC(=O)c1ccccc1");
        // 141 rows cover pH 0 to 14 in steps of 0.1.
        double[][] rows = new double[141][];
        for (int i = 0; i < rows.length; i++) {
            // logS = logS0 + log10(1 + 10^(pH - pKa)). At pH 4.2 this is -1.6 + log10 2, about
            // -1.30; at pH 14 it is about 8.2.
            rows[i] = new double[] {i * 0.1, -1.6 + Math.log10(1 + Math.pow(10, i * 0.1 - 4.2))};
        }
        SolubilityResult result = new SolubilityResult(mol, rows, -1.6, DefaultSolubilityCategory.HIGH);
        SolubilityResultView view = new SolubilityResultView(new SolubilityPredictionSettings());
        // Swing components are created and fed on the EDT.
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame("Aqueous Solubility Prediction");
            frame.add(view);
            // A visible, sized frame gives the view a layout before the PDF is exported.
            frame.setSize(1024, 768);
            frame.setVisible(true);
            view.setSolubility(result);
        });
        File pdf = dir.resolve("report.pdf").toFile();
        view.exportPDF(pdf.getPath(), PageSize.A4, false);
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
        // This class has no cleanup method, so the frame is disposed here.
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(view).dispose());
    }
}

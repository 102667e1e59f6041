/*
 * Tests that drive the NMR prediction window the way a host would: a sketch panel is given a
 * molecule, NMRPrediction is built on the event thread with updateMolecule() called, and the test
 * then waits for the resulting frame and inspects its Swing components. The ethanol test checks
 * the multiplet rows, the atom highlight that follows a row selection, the solvent peak added
 * through the solvent dialog, and PDF export. The other tests check the error dialog for pseudo
 * atoms and the replacement of a tautomer list. Windows are disposed after each test, so one
 * test's frames cannot be matched by the window lookups of the next.
 */
package beldetia.calculations.ui.nmr;

import static com.beldetia.calculations.gui.SwingWindows.descendants;
import static com.beldetia.calculations.gui.SwingWindows.waitForWindow;
import static com.beldetia.calculations.gui.SwingWindows.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculations.ui.nmr.result.NMRAtomInfo;
import beldetia.calculations.ui.nmr.result.NMRMultipletInfo;
import beldetia.calculations.ui.nmr.result.NMRResultView;
import beldetia.calculations.ui.nmr.spectrum.NMRDataSource;
import beldetia.calculations.ui.nmr.tautomers.TautomerInfo;
import beldetia.calculations.ui.nmr.tautomers.TautomerTable;
import beldetia.formats.MolImporter;
import beldetia.marvin.sketch.swing.SketchPanel;

import com.beldetia.chart.gui.GuidelineChartComponent;
import com.beldetia.chart.gui.ZoomableChartComponent;
import com.lowagie.text.PageSize;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The NMR window through the host's calls: the constructor and updateMolecule() for the sketch.
 */
class NMRPredictionTest {

    /**
     * Disposal runs on the event thread and finishes before the next test starts, so waitForWindow
     * never finds a frame left over from an earlier test.
     */
    @AfterEach
    void closeWindows() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    @Test
    void ethanolSpectrumWithSolventAndReport(@TempDir Path dir) throws Exception {
        // The window needs a real display, so in a headless environment the test is skipped rather
        // than failed.
        assumeFalse(GraphicsEnvironment.isHeadless());
        SketchPanel sketch = new SketchPanel(new Properties());
        sketch.setMol(MolImporter.importMol("CCO"));
        // A one-element array lets the lambda on the event thread store the instance that the test
        // uses later for the solvent dialog.
        NMRPrediction[] prediction = new NMRPrediction[1];
        SwingUtilities.invokeAndWait(() -> {
            prediction[0] = new NMRPrediction(sketch, NMRSpectrum.Nucleus.H1);
            prediction[0].updateMolecule();
        });
        JFrame frame = (JFrame) waitForWindow(w -> w instanceof JFrame && "HNMR Prediction".equals(((JFrame) w).getTitle()));
        NMRMultipletInfo table = descendants(frame, NMRMultipletInfo.class).get(0);
        // The table fills after the window appears, so the test waits for three rows: one each for
        // the CH3, CH2 and OH groups of CCO.
        waitUntil(() -> table.getRowCount() == 3);
        List<String> rows = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < 3; i++) {
                // Columns are read in the order 1, 3, 2, so each string reads as shift,
                // multiplicity, count, for example "1.20 ppm t 3".
                rows.add(table.getModel().getValueAt(i, 1) + " " + table.getModel().getValueAt(i, 3) + " " + table.getModel().getValueAt(i, 2));
            }
        });
        // CH3 triplet, CH2 quartet, OH singlet
        assertEquals(List.of("1.20 ppm t 3", "3.50 ppm q 2", "2.00 ppm s 1"), rows);

        // selecting the quartet marks its atom, number 2, in the atom table
        NMRAtomInfo atoms = descendants(frame, NMRAtomInfo.class).get(0);
        // A row counts as marked when its rendered cell has the table's selection background, so
        // this checks what the user sees rather than the selection model.
        List<Object> marked = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            // Row 1 is the quartet, by the row order asserted above.
            table.setRowSelectionInterval(1, 1);
            for (int i = 0; i < atoms.getRowCount(); i++) {
                if (atoms.getSelectionBackground().equals(atoms.prepareRenderer(atoms.getCellRenderer(i, 0), i, 0).getBackground())) {
                    marked.add(atoms.getValueAt(i, 0));
                }
            }
        });
        assertEquals(List.of(2), marked);

        // a solvent chosen in the solvent dialog adds its signal (CHCl3 near 7.2 ppm)
        SwingUtilities.invokeLater(prediction[0]::displaySolventSelector);
        // The dialog is opened with invokeLater, so the test waits for a JDialog that contains
        // check boxes.
        Window dialog = waitForWindow(w -> w instanceof JDialog && !descendants(w, JCheckBox.class).isEmpty());
        SwingUtilities.invokeAndWait(() -> {
            // get() throws if no CDCl check box or OK button exists, which fails the test.
            descendants(dialog, JCheckBox.class).stream().filter(b -> b.getActionCommand().startsWith("CDCl")).findFirst().get().doClick();
            descendants(dialog, AbstractButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().get().doClick();
        });
        // Guideline chart components are skipped so that the first remaining chart is the
        // spectrum.
        ZoomableChartComponent chart = descendants(frame, ZoomableChartComponent.class).stream()
                .filter(c -> !(c instanceof GuidelineChartComponent)).findFirst().get();
        NMRSpectrum spectrum = ((NMRDataSource) chart.getChart().getEntries().get(0).getSource()).getSpectrum();
        // The solvent signal appears later, so the test waits for it; the low value at 6.0 shows
        // that the peak is narrow and not a raised baseline.
        waitUntil(() -> spectrum.getValueAt(7.2) > 50);
        assertTrue(spectrum.getValueAt(6.0) < 1);

        File pdf = dir.resolve("nmr.pdf").toFile();
        descendants(frame, NMRResultView.class).get(0).exportPDF(pdf.getPath(), PageSize.A4, false);
        // ISO-8859-1 maps each byte to one char, so the "%PDF" header check works on binary
        // content.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }

    @Test
    void pseudoAtomsAreRefusedWithTheErrorList() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        SketchPanel sketch = new SketchPanel(new Properties());
        // The "*" in the SMILES is a pseudo atom, which the C13 prediction refuses.
        sketch.setMol(MolImporter.importMol("*CC"));
        // invokeLater leaves the test thread free to find the error dialog; a modal dialog shown
        // during this call would keep invokeAndWait from returning.
        SwingUtilities.invokeLater(() -> new NMRPrediction(sketch, NMRSpectrum.Nucleus.C13).updateMolecule());
        Window error = waitForWindow(w -> w instanceof JDialog && "Prediction Error".equals(((JDialog) w).getTitle()));
        String text = descendants(error, JOptionPane.class).get(0).getMessage().toString();
        assertTrue(text.contains("<sup>13</sup>C NMR prediction is not available") && text.contains("<li>The molecule contains pseudo or query atoms.</li>"), text);
        // closing the error takes the busy dimming off the window
        SwingUtilities.invokeAndWait(() -> descendants(error, AbstractButton.class).get(0).doClick());
        // The frame's glass pane provides the busy dimming, so its being hidden shows that the
        // window is usable again.
        waitUntil(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JFrame
                && "CNMR Prediction".equals(((JFrame) w).getTitle()) && !((JFrame) w).getGlassPane().isVisible()));
    }

    @Test
    void aNewTautomerListReplacesTheShownOne() throws Exception {
        // No window is opened here, so this test also runs headless.
        TautomerTable table = new TautomerTable();
        table.setTautomers(tautomers("Oc1ccccn1", "O=c1cccc[nH]1"));
        List<TautomerInfo> shown = tautomers("CC(C)=O", "CC(O)=C", "CC=CO");
        table.setTautomers(shown);
        // Three components means the rows of the first, two-item list were removed, not kept
        // beside the new ones.
        assertEquals(3, table.getComponentCount());
        TautomerInfo selection = new TautomerInfo();
        selection.setIndex(2);
        selection.setNeeded(true);
        // The selection is a separate object, matched to the shown list by index 2, and its needed
        // flag is copied onto the third shown tautomer.
        table.setSelectedTautomers(List.of(selection));
        assertTrue(shown.get(2).isNeeded());
    }

    /**
     * Each index equals the tautomer's position in the list, 0 to n-1.
     */
    private static List<TautomerInfo> tautomers(String... smiles) throws Exception {
        List<TautomerInfo> tautomers = new ArrayList<>();
        for (String s : smiles) {
            TautomerInfo tautomer = new TautomerInfo();
            tautomer.setIndex(tautomers.size());
            tautomer.setTautomer(MolImporter.importMol(s));
            tautomers.add(tautomer);
        }
        return tautomers;
    }
}

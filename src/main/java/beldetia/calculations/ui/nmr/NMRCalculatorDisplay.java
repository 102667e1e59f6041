package beldetia.calculations.ui.nmr;

import beldetia.calculations.nmr.NMRCalculator;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculator.CalculatorError;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Checks the input of an NMR prediction and runs the prediction off the Swing event thread; the
 * spectrum goes to {@link NMRPrediction#displayResult(NMRSpectrum)}.
 */
public class NMRCalculatorDisplay {

    private final SketchPanel sketch;
    private final NMRPredictionSettings settings;
    private final NMRPrediction prediction;

    public NMRCalculatorDisplay(SketchPanel sketch, NMRPredictionSettings settings, NMRPrediction prediction) {
        this.sketch = sketch;
        this.settings = settings;
        this.prediction = prediction;
    }

    /**
     * @return The reasons why the molecule cannot be predicted; empty if it can.
     */
    public List<CalculatorError> check(Molecule molecule) {
        List<CalculatorError> errors = new ArrayList<>();
        if (molecule == null || molecule.getAtomCount() == 0) {
            errors.add(new CalculatorError("The molecule is empty."));
            return errors;
        }
        // This does not return early, so a reaction is still scanned for pseudo atoms and may
        // report two errors.
        if (molecule.isReaction()) {
            errors.add(new CalculatorError("Reactions are not supported."));
        }
        // The loop stops at the first pseudo atom, or atom with atomic number zero or below, so
        // this error appears at most once.
        for (MolAtom atom : molecule.getAtomArray()) {
            if (atom.isPseudo() || atom.getAtno() <= 0) {
                errors.add(new CalculatorError("The molecule contains pseudo or query atoms."));
                break;
            }
        }
        return errors;
    }

    /**
     * Starts the prediction in a new thread; a failure is shown by the sketch's error display.
     */
    public void start(Molecule molecule, NMRSpectrum.Nucleus nucleus) {
        Thread worker = new Thread(() -> {
            try {
                // Settings are applied before the hand-over, so displayResult only ever receives
                // the adjusted spectrum.
                NMRSpectrum spectrum = new NMRCalculator.Builder().setNucleus(nucleus).build().calculate(molecule);
                settings.applySettings(spectrum);
                prediction.displayResult(spectrum);
            } catch (RuntimeException e) {
                // The error display is a Swing component, so the report is posted to the event
                // thread.
                SwingUtilities.invokeLater(() -> sketch.getErrorDisplay().error("NMR prediction failed", e));
            }
        }, "NMR prediction");
        // A daemon thread does not keep the JVM alive if the application exits while a prediction
        // runs.
        worker.setDaemon(true);
        worker.start();
    }
}

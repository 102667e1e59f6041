/*
 * Runs a solubility calculation for one molecule on background threads and hands the outcome to a
 * SolubilityPrediction. start resets the cancel flag, switches the controls into run mode and
 * launches two threads: one sleeps while holding this object's monitor, the other calls calculate.
 * calculate fetches the intrinsic value and values sampled from pH 0 to 14, converts them to the
 * unit chosen in the settings, and passes them on unless canceled was set. The dialog, panel, bar
 * and button are built lazily on first access and share the runMode and canceled fields.
 */
package beldetia.calculations.ui.solubility;

import beldetia.calculator.CalculatorError;
import beldetia.license.HasSpecialLicenseRule;
import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.Molecule;

import com.beldetia.calculations.solubility.SolubilityCalculator;
import com.beldetia.calculations.solubility.SolubilityResult;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

@HasSpecialLicenseRule
public class SolubilityCalculatorDisplay {

    private static final String DIALOG_TITLE = "Aqueous Solubility Prediction";

    protected JPanel mainPanel = null;
    protected JProgressBar progressBar = null;
    protected JButton closeButton = null;

    protected ProgressDialog dialog = null;

    /**
     * Component whose window parents the progress dialog and on which error message boxes are
     * centred.
     */
    final protected SketchPanel sketch;

    /**
     * While true, the close button reads "Cancel" and a click also marks the run as canceled.
     */
    protected boolean runMode = true;
    /**
     * Volatile because it is written by Swing event handlers and read on the calculator thread.
     */
    protected volatile boolean canceled = false;

    /**
     * Milliseconds the displayer runnable sleeps after each start.
     */
    protected static final int PROGRESS_CHECK_DELAY = 2000;
    protected static final int PROGRESS_CHECK_INTERVAL = 500;

    protected Runnable dialogDisplayerRunnable = null;

    private final SolubilityCalculator calculator;
    private final SolubilityPrediction prediction;
    private final SolubilityPredictionSettings settings;

    /**
     * With these limits and STEP, calculate builds (14.0 - 0.0) / 0.1 + 1 = 141 pH samples.
     */
    private static final double MIN_PH = 0.0;
    private static final double MAX_PH = 14.0;
    private static final double STEP = 0.1;
            
    public SolubilityCalculatorDisplay(SketchPanel sketch, SolubilityPrediction prediction, SolubilityPredictionSettings settings) {
        // The license check runs before any field is assigned.
        LicenseHandler.getInstance().checkLicense("Marvin Beans");
        this.sketch = sketch;
        this.settings = settings;
        this.calculator = new SolubilityCalculator();
        this.prediction = prediction;
    }

    /**
     * Synchronized on this object, the same monitor the displayer runnable sleeps under, so a
     * second start waits until that sleep ends.
     */
    public synchronized void start(Molecule molecule) {
        canceled = false;
        setRunMode(true);
        new Thread(getDialogDisplayerRunnable()).start();
        new Thread(getCalculatorRunnable(molecule)).start();
    }

    private Runnable getCalculatorRunnable(Molecule molecule) {
        return () -> calculate(molecule);
    }

    protected void setRunMode(boolean runMode) {
        this.runMode = runMode;
        // Both controls are created here if needed, so calling this also builds the progress bar
        // and button.
        getCloseButton().setText(runMode ? "Cancel" : "Close");
        getProgressBar().setVisible(runMode);
    }

    protected synchronized void stop() {
        hideDialog();
    }

    protected Runnable getDialogDisplayerRunnable() {
        // The runnable is created once and reused by every later start.
        if (dialogDisplayerRunnable == null) {
            dialogDisplayerRunnable = () -> {
                synchronized (this) {
                    try {
                        Thread.sleep(PROGRESS_CHECK_DELAY);
                    } catch (InterruptedException e) {}
                }
            };
        }
        return dialogDisplayerRunnable;
    }

    /**
     * Clearing the field after dispose makes the next getDialog build a fresh dialog; calling this
     * twice is harmless because of the null check.
     */
    protected void hideDialog() {
        if (dialog != null) {
            dialog.setVisible(false);
            dialog.dispose();
            dialog = null;
        }
    }

    protected String getDialogTitle() {
        return DIALOG_TITLE;
    }

    protected JDialog getDialog() {
        if (dialog == null) {
            // Dialog is owned by, and centred over, the window that contains the sketch.
            Window ancestor = SwingUtilities.getWindowAncestor(sketch);
            dialog = new ProgressDialog(ancestor, getDialogTitle());
            dialog.setContentPane(getMainPanel());
            dialog.forcePack();
            dialog.setLocationRelativeTo(SwingUtilities.getWindowAncestor(sketch));
            dialog.setModal(true);
            // Closing the dialog counts as a cancel, so calculate then skips displaying the
            // result.
            dialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    canceled = true;
                }
            });

        }
        return dialog;
    }

    protected JPanel getMainPanel() {
        if (mainPanel == null) {
            mainPanel = new JPanel();
            mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
            mainPanel.add(getProgressBar());
            mainPanel.add(Box.createVerticalStrut(10));
            mainPanel.add(getCloseButton());
            mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        }
        return mainPanel;
    }

    protected JProgressBar getProgressBar() {
        if (progressBar == null) {
            progressBar = new JProgressBar(0, 100);
            progressBar.setValue(0);
            progressBar.setAlignmentX(0.5f);
            progressBar.setStringPainted(true);
        }
        return progressBar;
    }

    protected JButton getCloseButton() {
        if (closeButton == null) {
            closeButton = new JButton(new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Only a click during run mode counts as a cancel; in close mode it just
                    // dismisses the dialog.
                    if (runMode)
                        canceled = true;
                    stop();
                    hideDialog();
                }
            });
            closeButton.setAlignmentX(0.5f);
        }
        return closeButton;
    }

    public boolean isCanceled() {
        return canceled;
    }

    static class ProgressDialog extends JDialog {
        ProgressDialog(Window ancestor, String dialogTitle) {
            super(ancestor);
            setTitle(dialogTitle);
        }
        /**
         * Exposes pack under another name; getDialog calls it after the content pane is set.
         */
        public void forcePack() {
            super.pack();
        }
    }

    /**
     * Runs on the calculator thread; the boolean result is discarded by the lambda in
     * getCalculatorRunnable.
     */
    private boolean calculate(Molecule molecule) {
        try {
            SolubilityResult intrSolResult = calculator.calculateIntrinsicSolubility(molecule);
            
            double intrinsicSolubility = intrSolResult.getSolubility(settings.getUnit());            
            
            // pH samples from MIN_PH to MAX_PH in STEP increments
            List<Double> pHs = new LinkedList<>();
            // 141 matches the sample count for MIN_PH, MAX_PH and STEP; change it together with
            // those constants.
            int length = 141;

            double pH = MIN_PH;
            for (int i = 0; i < length; i++) {
                pHs.add(pH);
                // The running sum accumulates floating-point error, so later samples are close to,
                // not exactly, multiples of 0.1.
                pH += STEP;
            }
            double[] pHArray = pHs.stream().mapToDouble(Double::doubleValue).toArray();

            SolubilityResult[] phDepResult = calculator.calculatePhDependentSolubility(molecule, MIN_PH, MAX_PH, STEP);

            // Each row is {pH, solubility}; phDepResult is indexed in step with pHArray, so it
            // must hold at least 141 entries.
            double solubilities[][] = new double[pHArray.length][2];
            for (int i = 0; i < solubilities.length; i++) {
                solubilities[i][0] = pHArray[i];
                solubilities[i][1] = phDepResult[i].getSolubility(settings.getUnit());
            }

            hideDialog();
            // The result is handed to the prediction only if neither the close button nor the
            // dialog's close listener recorded a cancel.
            if (!isCanceled()) {
                prediction.displayResult(solubilities, intrinsicSolubility, 
                            intrSolResult.getSolubilityCategory(),
                            intrSolResult.getMolecule());
            }
            return true;
        } catch (LicenseException exception) {
            JOptionPane.showMessageDialog(sketch,
                    exception.getLocalizedMessage(),
                    "License error", JOptionPane.ERROR_MESSAGE);
            return false;
        } catch (IllegalArgumentException iae) {
            JOptionPane.showMessageDialog(sketch,
                    iae.getMessage(),
                    "Calculation error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Lets callers validate a molecule before start; SolubilityPrediction.predict uses it to stop
     * early when errors are listed.
     */
    public List<CalculatorError> check(Molecule molecule) {
        return calculator.check(molecule);
    }
}

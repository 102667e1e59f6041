package beldetia.calculations.ui.nmr.tautomers;

import beldetia.calculations.ui.nmr.NMRPrediction;
import beldetia.common.util.MProgressMonitor;
import beldetia.license.HasSpecialLicenseRule;
import beldetia.license.LicenseException;
import beldetia.marvin.calculations.TautomerizationPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.Molecule;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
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
public class TautomerCalculatorDisplay {
    private static final String DIALOG_TITLE = "Tautomer calculation";
    protected JPanel mainPanel = null;
    protected JProgressBar progressBar = null;
    protected JButton closeButton = null;
    /**
     * Created lazily by getDialog and cleared again by hideDialog.
     */
    protected ProgressDialog dialog = null;
    protected final SketchPanel sketch;
    protected boolean runMode = true;
    /**
     * Volatile because the dialog window and the calculation thread both read and write it.
     */
    protected volatile boolean canceled = false;

    /**
     * Milliseconds to wait before showing the progress dialog, so short calculations never open
     * it.
     */
    protected static final int PROGRESS_CHECK_DELAY = 2000;
    /**
     * Not referenced by the code here.
     */
    protected static final int PROGRESS_CHECK_INTERVAL = 500;

    protected Runnable dialogDisplayerRunnable = null;
    private final TautomerizationPlugin calculator;
    /**
     * Volatile because calculate replaces it on the worker thread while UI code reads it.
     */
    private volatile TautomerProgressMonitor monitor;
    private final NMRPrediction target;
    /**
     * Set by hideDialog; checked by the displayer thread so a finished calculation does not open
     * the dialog afterwards.
     */
    private boolean finished = false;

    /**
     * Constructor, stores relevant objects
     * @param sketch {@link SketchPanel} in which the tautomer calculation is running
     * @param target {@link NMRPrediction} which receives the calculated structures
     */
    public TautomerCalculatorDisplay(SketchPanel sketch, NMRPrediction target) {
        this.sketch = sketch;
        this.target = target;
        calculator = new TautomerizationPlugin();
        // This monitor is registered with the plugin. calculate later assigns a fresh monitor to
        // the field without passing it to the plugin.
        monitor = new TautomerProgressMonitor(0, 100);
        calculator.setProgressMonitor(monitor);
        // Both dominant-tautomer options are on so that getDominantTautomerDistribution gives a
        // value for each structure.
        calculator.setDominantTautomerDistributionCalculation(true);
        calculator.setTakeDominantTautomers(true);
    }

    /**
     * Starts the tautomer calculation process with the provided molecule.
     * <br><br>
     * This method creates two threads. One runs a {@link ProgressDialog} that shows the progress of the tautomer
     * calculation, while the other one starts the actual tautomer calculation.
     * @param molecule {@link Molecule} used in the calculation
     */
    public synchronized void start(Molecule molecule) {
        // Reset per run, so a cancel from a previous run does not suppress this run's results.
        canceled = false;
        setRunMode(true);
        getProgressBar().setValue(0);
        (new Thread(getDialogDisplayerRunnable())).start();
        (new Thread(getCalculatorRunnable(molecule))).start();
    }

    private Runnable getCalculatorRunnable(Molecule molecule) {
        return () -> calculate(molecule);
    }

    /**
     * Sets the state of the {@link ProgressDialog}. <code>true</code> for run
     * <code>false</code> for stop.
     * @param runMode New state of the dialog
     */
    protected void setRunMode(boolean runMode) {
        this.runMode = runMode;
        getCloseButton().setText(runMode ? "Cancel" : "Close");
        getProgressBar().setVisible(runMode);
    }

    /**
     * Stops the tautomer prediction.
     */
    protected synchronized void stop() {
        if (monitor != null && monitor.isRunning()) {
            monitor.setCanceled(true);
        }
        hideDialog();
    }

    /**
     * Gets the Runnable which waits PROGRESS_CHECK_DELAY milliseconds for the
     * tautomer prediction to complete. If the prediction is still running, it
     * will display the {@link ProgressDialog}
     * @return {@link Runnable} which shows the {@link ProgressDialog}
     */
    protected Runnable getDialogDisplayerRunnable() {
        if (dialogDisplayerRunnable == null) {
            dialogDisplayerRunnable = () -> {
                // Holds the instance lock while sleeping, so stop, which is also synchronized,
                // waits up to PROGRESS_CHECK_DELAY for this block.
                synchronized (TautomerCalculatorDisplay.this) {
                    try {
                        Thread.sleep(PROGRESS_CHECK_DELAY);
                    } catch (InterruptedException e) {
                        //InterruptedException should not get thrown
                    } finally {
                        // Shown only if the run is still going after the delay and nobody canceled
                        // or finished it meanwhile.
                        if (monitor != null && monitor.isRunning() && !isCanceled() && !finished) {
                            // The dialog is modal, so this call blocks this thread until the
                            // dialog closes.
                            getDialog().setVisible(true);
                        }
                    }
                }
            };
        }
        return dialogDisplayerRunnable;
    }

    /**
     * Sets the {@link ProgressDialog} visibility to false.
     */
    protected void hideDialog() {
        // Set even when no dialog exists yet, so the displayer thread knows not to open one.
        finished = true;
        if (dialog != null) {
            dialog.setVisible(false);
            dialog.dispose();
            dialog = null;
        }
    }

    /**
     * Gets the title of the progress dialog.
     * @return title of the progress dialog
     */
    protected String getDialogTitle() {
        return DIALOG_TITLE;
    }

    /**
     * Gets the {@link ProgressDialog} if exists, creates it otherwise.
     * @return existing {@link ProgressDialog}
     */
    protected JDialog getDialog() {
        if (dialog == null) {
            Window ancestor = SwingUtilities.getWindowAncestor(sketch);
            dialog = new ProgressDialog(ancestor, getDialogTitle());
            dialog.setContentPane(getMainPanel());
            dialog.forcePack();
            dialog.setLocationRelativeTo(SwingUtilities.getWindowAncestor(sketch));
            // Modal after packing and placement; setVisible(true) then blocks the caller until the
            // dialog closes.
            dialog.setModal(true);
            dialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    // Closing the window while running counts as a user cancel; closing after the
                    // run does not.
                    if (TautomerCalculatorDisplay.this.runMode) {
                        TautomerCalculatorDisplay.this.canceled = true;
                    }
                    TautomerCalculatorDisplay.this.stop();
                }
            });
        }
        return dialog;
    }

    /**
     * Gets the contents of the {@link ProgressDialog}.
     * @return JPanel containing the contents of the {@link ProgressDialog}
     */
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

    /**
     * Gets the {@link JProgressBar}.
     * @return {@link JProgressBar} to display the part of the prediction work done
     */
    protected JProgressBar getProgressBar() {
        if (progressBar == null) {
            progressBar = new JProgressBar(0, 100);
            progressBar.setValue(0);
            progressBar.setAlignmentX(Component.CENTER_ALIGNMENT);
            progressBar.setStringPainted(true);
        }
        return progressBar;
    }

    /**
     * Gets the {@link JButton} that stops the prediction process and calls
     * {@link TautomerCalculatorDisplay#stop()}.
     * @return {@link JButton} for stopping the process
     */
    protected JButton getCloseButton() {
        if (closeButton == null) {
            closeButton = new JButton(new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // "Cancel" only marks the run canceled in run mode; in "Close" mode it just
                    // closes the dialog.
                    if (runMode) {
                        canceled = true;
                    }
                    stop();
                    hideDialog();
                }
            });
            closeButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        }
        return closeButton;
    }

    /**
     * Displays the progress of the calculation on the {@link JProgressBar}.
     * @param x progress (0-100) to set as the value of the {@link JProgressBar}
     */
    protected void progressResult(int x) {
        if (monitor != null) {
            // Once the monitor reports it is no longer running (max reached or canceled), the
            // dialog is closed.
            if (monitor.isRunning()) {
                getProgressBar().setValue(x);
            } else {
                stop();
            }
        }
    }

    /**
     * Gets whether the calculation was canceled by the user.
     * @return <code>true</code> if canceled <code>false</code> otherwise
     */
    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Dialog showing the progress of the calculation.
     */
    static class ProgressDialog extends JDialog {
        ProgressDialog(Window ancestor, String dialogTitle) {
            super(ancestor);
            setTitle(dialogTitle);
        }

        public void forcePack() {
            super.pack();
        }
    }

    private boolean calculate(Molecule molecule) {
        try {
            // Reset here because an earlier run's hideDialog left it true.
            finished = false;
            List<TautomerInfo> result = new ArrayList<>();
            monitor = new TautomerProgressMonitor(0, 100);
            calculator.setMolecule(molecule);
            calculator.run();
            for (int i = 0; i < calculator.getStructureCount(); i++) {
                TautomerInfo entry = new TautomerInfo();
                entry.setIndex(i);
                entry.setTautomer(calculator.getStructure(i));
                // Every structure starts unselected; the table later selects the first one.
                entry.setNeeded(false);
                entry.setDistribution(calculator.getDominantTautomerDistribution(i));
                // Names are 1-based: index 0 becomes "T1".
                entry.setName("T" + (i + 1));
                result.add(entry);
            }
            // The dialog closes before results are passed on, even when canceled.
            hideDialog();
            // Results from a canceled run are dropped.
            if (!canceled) {
                target.displayTautomers(result);
            }
            return true;
        } catch (LicenseException | PluginException pluginException) {
            JOptionPane.showMessageDialog(sketch,
                                          pluginException.getLocalizedMessage(),
                                          "License error",
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Checks whether the structure can be processed for tautomer calculation.
     * @param molecule {@link Molecule} to check for tautomer processing
     * @return the error message if the structure cannot be processed, <code>null</code> otherwise
     */
    public String check(Molecule molecule) {
        try {
            calculator.checkMolecule(molecule);
        } catch (PluginException e) {
            // A non-null return means the molecule cannot be processed; null means it can.
            return e.getMessage();
        }
        return null;
    }

    private class TautomerProgressMonitor implements MProgressMonitor {

        int max = 100;
        int min = 0;
        int value = min;

        boolean cancelled;

        TautomerProgressMonitor(int min, int max) {
            initProgressMonitor("", min, max);
        }

        /**
         * Always returns true; cancelling is reported through isCanceled instead.
         */
        public boolean setProgressValue(int x) {
            this.value = x;
            progressResult(x);
            return true;
        }

        public void setMaximum(int maximum) {
            this.max = maximum;
        }

        public MProgressMonitor newInstance() {
            return new TautomerProgressMonitor(min, max);
        }

        public boolean isDialogVisible() {
            return false;
        }

        public boolean isCanceled() {
            return cancelled;
        }

        public void setCanceled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        public void initProgressMonitor(String note, int min, int max) {
            this.max = max;
            this.min = min;
        }

        public int getMaximum() {
            return max;
        }

        public int getLevel() {
            return 0;
        }

        public MProgressMonitor getChild() {
            return null;
        }

        /**
         * Checks whether the prediction process is still running or not
         * @return <code>true</code> if value < max && not canceled
         * <code>false</code> otherwise
         */
        public boolean isRunning() {
            // Running means progress below max and not canceled, e.g. value 100 with max 100
            // counts as done.
            return value < max && !isCanceled();
        }
    }
}

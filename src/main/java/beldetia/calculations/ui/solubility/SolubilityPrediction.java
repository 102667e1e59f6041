/*
 * Owns the solubility prediction window and wires the sketch, settings, calculator and result view
 * together. A sketch edit, a manual update request from the result view, or a unit change in the
 * settings each lead to predict, which validates the molecule, remembers it and starts a
 * background run in SolubilityCalculatorDisplay. That run calls back into displayResult, which
 * fills the result view and shows the lazily built frame. Menu actions come from
 * SolubilityActions, and the frame's menus, PDF export chooser and help link call back into the
 * public methods here.
 */
package beldetia.calculations.ui.solubility;

import beldetia.calculations.ui.ReportPageFormatAccessory;
import beldetia.calculations.ui.solubility.result.SolubilityResult;
import beldetia.calculations.ui.solubility.result.SolubilityResultView;
import beldetia.calculator.CalculatorError;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.Molecule;
import beldetia.util.NetUtil;

import com.beldetia.calculations.gui.InputMoleculeSupplier;
import com.beldetia.calculations.solubility.SolubilityCategory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.filechooser.FileFilter;

public class SolubilityPrediction {

    /**
     * Opened in the system browser by showHelp through NetUtil.
     */
    private static final String HELP_URL = "https://docs.calcplugins.example/display/CALCPLUGS/Solubility+Predictor";
    
    private final SketchPanel pane;

    /**
     * Given this object at construction so menu items can call exportPDF, exit,
     * restoreDefaultSettings and showHelp.
     */
    private final SolubilityActions actions;
    private final SolubilityCalculatorDisplay calculator;

    private final SolubilityPredictionSettings settings;
    
    private final SolubilityResultView resultView;
    /**
     * Created on first display by getFrame; stays null until a result has been shown.
     */
    private JFrame solubilityFrame;
    private JFileChooser pdfFileChooser;
    /**
     * Page size and view flag used by exportPDF; both default here and are updated by the chooser
     * accessory's events.
     */
    private Rectangle reportPageSize = PageSize.A4;
    private boolean keepSettingsInReport = false;
    private JMenu unitMenu;
    /**
     * Molecule of the last prediction that passed validation, reused when the unit changes.
     */
    private Molecule lastMolecule;

    public SolubilityPrediction(SketchPanel pane) {
        this.pane = pane;
        // Settings are created first because the actions, calculator display and result view all
        // receive the same instance.
        this.settings = new SolubilityPredictionSettings();
        this.actions = new SolubilityActions(settings, this);
        // Passes this object so the background calculation can report back through displayResult.
        this.calculator = new SolubilityCalculatorDisplay(pane, this, settings);
        this.resultView = new SolubilityResultView(settings);
        this.pane.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Both a selection change and a molecule change in the sketch re-run the
                // prediction, but only while automatic update is selected in the result view.
                if ("selectionChanged".equals(evt.getPropertyName()) || "mol".equals(evt.getPropertyName())) {
                    if (resultView.getMoleculeViewer().isAutomaticUpdateSelected()) {
                        updateMolecule();
                    }
                }
            }
        });
        // Lets the result view request a recalculation explicitly, regardless of the automatic
        // update option.
        resultView.addPropertyChangeListener((evt) -> {
            if (evt.getPropertyName().equals("moleculeUpdatePropertyKey")) {
                updateMolecule();
            }
        });
        settings.getPropertyChangeSupport().addPropertyChangeListener((evt) -> {
            // A null property name, which PropertyChangeSupport uses for a change to possibly all
            // properties, also triggers a recalculation, so a settings reset redraws the result.
            if (evt.getPropertyName() == null || evt.getPropertyName().equals(SolubilityPredictionSettings.PROPERTY_KEY_UNIT)) {
                this.predict(lastMolecule);
            }
        });
    }

    public void predict(Molecule molecule) {
        try {
            InputMoleculeSupplier supplier = new InputMoleculeSupplier(molecule);
            // The molecule is checked before any thread starts; on errors a message box lists them
            // and lastMolecule keeps its previous value.
            List<CalculatorError> errors = calculator.check(supplier.get());
            if (errors != null && !errors.isEmpty()) {
                JOptionPane.showMessageDialog(pane, generateErrorText(errors),
                        "Prediction Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // The supplier is queried again for storing and for starting; both receive whatever
            // supplier.get returns.
            lastMolecule = supplier.get();
            calculator.start(supplier.get());
        } catch (IllegalArgumentException iae) {
            // Invalid input is reported through the sketch's own error display instead of a
            // message box.
            pane.getErrorDisplay().error(iae.getMessage(), iae);
        }

    }

    public void updateMolecule() {
        // Predicts on a clone of the sketch's molecule, not on the molecule object the sketch
        // holds.
        predict(pane.getMol().cloneMoleculeWithDocument());
    }

    public void displayResult(double[][] solubilities, double intrinsicSolubility, SolubilityCategory cat, Molecule molecule) {
        // Null or empty sample data gives a warning box and leaves the result view and frame
        // unchanged.
        if ((solubilities == null) || (solubilities.length == 0)) {
            JOptionPane.showMessageDialog(pane, "Solubility prediction for this molecue is not possible!", "Error", JOptionPane.WARNING_MESSAGE);
        } else {
            // The view is updated before the frame is shown, so the first display already holds
            // the new result.
            resultView.setSolubility(new SolubilityResult(molecule, solubilities, intrinsicSolubility, cat));
            getFrame().setVisible(true);
        }
    }


    private JFrame getFrame() {
        if (solubilityFrame == null) {
            solubilityFrame = new JFrame("Aqueous Solubility Prediction");
            solubilityFrame.setSize(1024, 768);
            solubilityFrame.setMinimumSize(new Dimension(800, 600));
            solubilityFrame.setLayout(new BorderLayout());
            solubilityFrame.setJMenuBar(getMenuBar());
            // The icon is loaded from a resource path relative to this class's package.
            solubilityFrame.setIconImage(new ImageIcon(SolubilityPrediction.class.getResource("icons/prediction_16.png")).getImage());
            
            solubilityFrame.add(resultView, BorderLayout.CENTER);
            
            // Closing the window persists the current settings, including the chosen unit.
            solubilityFrame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    settings.save();
                }
            });
        }
        return solubilityFrame;
    }

    private JFileChooser getPDFFileChooser() {
        if (pdfFileChooser == null) {
            pdfFileChooser = new JFileChooser();
            pdfFileChooser.setFileFilter(new FileFilter() {
                @Override
                public String getDescription() {
                    return "Portable Document Format files (*.pdf)";
                }

                @Override
                public boolean accept(File f) {
                    // Directories stay visible so the user can navigate; only names ending in
                    // lower-case ".pdf" are listed as files.
                    if (f.isDirectory()) {
                        return true;
                    }
                    String filename = f.getName();
                    return filename.endsWith(".pdf");
                }
            });
            ReportPageFormatAccessory rpfa = new ReportPageFormatAccessory(pdfFileChooser);
            pdfFileChooser.setAccessory(rpfa);
            // The accessory reports page format choices as property events; the last values are
            // kept in fields for exportPDF.
            rpfa.addPropertyChangeListener((evt) -> {
                if (evt.getPropertyName().equals("pageSize")) {
                    reportPageSize = ((ReportPageFormatAccessory.PageInfo) evt.getNewValue()).getSize();
                }
                if (evt.getPropertyName().equals("keepView")) {
                    keepSettingsInReport = (Boolean) evt.getNewValue();
                }
            });
        }
        return pdfFileChooser;
    }

    public void exportPDF() {
        getPDFFileChooser().setDialogTitle("Export prediction");
        // Parented on the result frame, which must already exist for the dialog to be centred on
        // it.
        int result = getPDFFileChooser().showSaveDialog(solubilityFrame);
        if (result == JFileChooser.APPROVE_OPTION) {
            String path = getPDFFileChooser().getSelectedFile().getAbsolutePath();
            // The extension check is case-sensitive, so "report.PDF" becomes "report.PDF.pdf".
            if (!path.endsWith(".pdf")) {
                path = path.concat(".pdf");
            }
            File target = new File(path);

            boolean save = true;
            if (target.exists()) {
                // Any answer other than Yes, including closing the box, cancels the export.
                int action = JOptionPane.showConfirmDialog(solubilityFrame, "The target file exists already! Do you want to override?", "Export error", JOptionPane.YES_NO_OPTION);
                if (action != JOptionPane.YES_OPTION) {
                    save = false;
                }
            }

            if (save) {
                resultView.exportPDF(target.getAbsolutePath(), reportPageSize, keepSettingsInReport);
            }
        }
    }

    public void exit() {
        // Hides but does not dispose the frame, so the next displayResult reuses it; requires that
        // getFrame has run.
        solubilityFrame.setVisible(false);
    }

    public void restoreDefaultSettings() {
        settings.restoreDefaultSettings();
    }
  
    private JMenuBar getMenuBar() {
        JMenuBar result = new JMenuBar();
        result.add(getFileMenu());
        result.add(getOptionsMenu());
        result.add(getHelpMenu());
        return result;
    }

    private JMenu getFileMenu() {
        JMenu result = new JMenu("File");
        result.setMnemonic('f');

        result.add(actions.getExportPDF());
        result.add(actions.getExit());

        return result;
    }

    /**
     * Cached so the radio group is built only once; the three items share one ButtonGroup so only
     * one unit can be selected.
     */
    private JMenu getUnitMenu() {
        if (unitMenu == null) {
            unitMenu = new JMenu("Measurement Unit");
            ButtonGroup itemGroup = new ButtonGroup();
            JRadioButtonMenuItem logs = new JRadioButtonMenuItem(actions.getSetLogSUnit());
            JRadioButtonMenuItem mol = new JRadioButtonMenuItem(actions.getSetMolUnit());
            JRadioButtonMenuItem mg = new JRadioButtonMenuItem(actions.getSetMgUnit());
            itemGroup.add(logs);
            itemGroup.add(mol);
            itemGroup.add(mg);

            unitMenu.add(logs);
            unitMenu.add(mol);
            unitMenu.add(mg);
        }
        return unitMenu;
    }

    private JMenu getOptionsMenu() {
        JMenu result = new JMenu("Options");
        result.setMnemonic('o');
        result.add(getUnitMenu());
        result.add(actions.getRestoreDefaultSettings());
        return result;
    }

    private JMenu getHelpMenu() {
        JMenu result = new JMenu("Help");
        result.setMnemonic('h');
        result.add(actions.getShowHelp());
        return result;
    }

    public void showHelp() {
        NetUtil.openURL(HELP_URL);
    }

    /**
     * Wrapped in HTML so the message box renders the errors as a bullet list under a heading.
     */
    private String generateErrorText(List<CalculatorError> errors) {
        StringBuilder builder = new StringBuilder("<html>");
        builder.append("Solubility prediction is not available for the given molecule.<br/>");
        builder.append("Error list:<br/><ul>");
        for (CalculatorError error : errors) {
            builder.append("<li>");
            builder.append(error.getMessage());
            builder.append("</li>");
        }
        builder.append("</ul></html>");
        return builder.toString();
    }
}

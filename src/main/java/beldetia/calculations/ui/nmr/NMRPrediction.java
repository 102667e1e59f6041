/*
 * Builds and runs a Swing window that shows a predicted NMR spectrum for a molecule taken from a
 * sketch panel. The constructor wires a settings object and a prediction target, and change events
 * from the target re-run predict(). That method checks the molecule, may warn about its size, and
 * hands it to the calculator display, while displayResult or displayTautomers later hide the
 * dimming glass pane and show the frame. The frame, menu bar, toolbar, several menus and the file
 * choosers are built on first use and cached in fields. Menu items and toolbar buttons share the
 * same Action objects from NMRActions, and most public methods forward to the result view.
 */
package beldetia.calculations.ui.nmr;

import beldetia.calculations.ElementalAnalyser;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculations.ui.InputDialog;
import beldetia.calculations.ui.ReportPageFormatAccessory;
import beldetia.calculations.ui.ValidatedInputDialog;
import beldetia.calculations.ui.nmr.result.NMRChartColorPicker;
import beldetia.calculations.ui.nmr.result.NMRResultView;
import beldetia.calculations.ui.nmr.result.QuickHelp;
import beldetia.calculations.ui.nmr.solvents.SolventSelector;
import beldetia.calculations.ui.nmr.tautomers.TautomerCalculatorDisplay;
import beldetia.calculations.ui.nmr.tautomers.TautomerInfo;
import beldetia.calculations.ui.nmr.tautomers.TautomerTable;
import beldetia.calculator.CalculatorError;
import beldetia.formats.MFileFormat;
import beldetia.formats.MFileFormatUtil;
import beldetia.marvin.common.swing.modules.MolFileFilter;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.Molecule;
import beldetia.util.NetUtil;

import com.beldetia.calculations.gui.InputMoleculeSupplier;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.ColorUIResource;

public class NMRPrediction {

    /**
     * Result view holding the chart and tables; zoom, copy, import and export calls all forward to
     * it.
     */
    private final NMRResultView nmrView;
    /**
     * Molecule export chooser, created on first use by getMoleculeFileChooser with the sdf and mrv
     * filters.
     */
    private JFileChooser fileChooser;
    /**
     * One chooser serves both JCAMP-DX import and export, so each caller sets the dialog title
     * before showing it.
     */
    private JFileChooser spectrumFileChooser;

    /**
     * Cached by getUnitMenu, so repeated calls return the same menu instead of building a new one.
     */
    private JMenu unitMenu;
    /**
     * Created by getFrame; the import and export dialogs read this field directly as their parent
     * component.
     */
    private JFrame nmrFrame;
    private static final String HELP_URL = "https://docs.beldetia.com/display/docs/nmr-predictor.md";
    private final QuickHelp quickHelp = new QuickHelp();
    /**
     * PDF chooser with a page format accessory whose events update reportPageSize and
     * keepSettingsInReport.
     */
    private JFileChooser pdfFileChooser;
    /**
     * Page size passed to the PDF report; it stays A4 until the accessory reports a "pageSize"
     * change.
     */
    private Rectangle reportPageSize = PageSize.A4;
    /**
     * Set from the accessory's "keepView" event and passed unchanged to exportPDF.
     */
    private boolean keepSettingsInReport = false;
    private final SketchPanel pane;
    private final NMRActions actions;
    private JToolBar mainToolBar;
    private JMenuItem referenceMenu;
    /**
     * Checks the molecule and runs the prediction; it receives this instance so results can be
     * delivered back here.
     */
    private final NMRCalculatorDisplay calculator;
    private final NMRPredictionSettings settings;
    /**
     * Last spectrum passed to displayResult; the Swing task reads it from this field on the event
     * thread.
     */
    private NMRSpectrum result;
    /**
     * Created in getEditMenu and kept here so the settings listener can enable or disable it when
     * the "coupling" setting changes.
     */
    private Action couplingAction;
    /**
     * Cached by getFrequencyMenu; item i stands for element i of
     * NMRSpectrum.getMeaningfulFrequencies(), and the settings listener relies on that matching
     * order.
     */
    private JMenu frequencyMenu;
    /**
     * Holds the molecule, solvents and tautomers; its change events drive predict().
     */
    private final NMRPredictionTarget target;

    /**
     * Heavy-atom limit for 1H prediction; above it the user must confirm before prediction starts.
     */
    private static final int ATOM_COUNT_GATE = 300;

    public NMRPrediction(SketchPanel pane, NMRSpectrum.Nucleus nucleus) {
        this.pane = pane;
        this.settings = new NMRPredictionSettings();
        settings.setNucleus(nucleus);
        // A "coupling" event sets couplingAction's enabled state from the new Boolean value. A
        // null property name, which treats every property as changed, or a "frequency" event
        // re-selects the matching radio item in the frequency menu.
        settings.getPropertyChangeSupport().addPropertyChangeListener((evt) -> {
            if (evt.getPropertyName() != null && evt.getPropertyName().equals("coupling")) {
                couplingAction.setEnabled((Boolean)evt.getNewValue());
            } else if (evt.getPropertyName() == null || evt.getPropertyName().equals("frequency")) {
                // The loop compares doubles exactly and relies on the menu having been built from
                // this same array in the same order. With frequencies {300, 400, 500} and a
                // setting of 400, item 1 is selected and the loop returns at once.
                double freqs[] = NMRSpectrum.getMeaningfulFrequencies();
                for (int i = 0; i < freqs.length; i++) {
                    if (this.settings.getFrequency() == freqs[i]) {
                        ((JMenuItem)this.getFrequencyMenu().getMenuComponent(i)).setSelected(true);
                        return;
                    }
                }
            }
        });
        // Each target event named below starts a full prediction run. A molecule set through
        // predict(Molecule), tautomers accepted in displayTautomers, or a selection change can all
        // lead here.
        this.target = new NMRPredictionTarget();
        this.target.getSupport().addPropertyChangeListener((evt) -> {
            if ("moleculeChanged".equals(evt.getPropertyName()) || "tautomersChanged".equals(evt.getPropertyName()) || "selectionChanged".equals(evt.getPropertyName())) {
                this.predict();
            }
        });

        // The view is given the same settings and target instances, so changes made in the view
        // and changes made here act on shared state.
        this.nmrView = new NMRResultView(settings, target);

        // The view can ask for the molecule to be reread from the sketch panel, which runs the
        // whole prediction path again.
        nmrView.addPropertyChangeListener((PropertyChangeEvent evt) -> {
            if ("moleculeUpdatePropertyKey".equals(evt.getPropertyName())) {
                updateMolecule();
            }
        });

        // Actions are created after the settings and view exist, because the menus and toolbar
        // built later take their items from them.
        this.actions = new NMRActions(this, settings);
        // The calculator takes its settings from the view, which holds the same settings object
        // created above.
        this.calculator = new NMRCalculatorDisplay(pane, nmrView.getSettings(), this);

        // Tooltip settings
        UIManager.put("ToolTip.background", new ColorUIResource(255, 255, 200));

    }

    /**
     * Takes the sketch panel's current molecule through cloneMoleculeWithDocument and passes it to
     * predict(Molecule).
     */
    public void updateMolecule() {
        predict(pane.getMol().cloneMoleculeWithDocument());
    }

    /**
     * Converts the molecule with InputMoleculeSupplier and stores it on the target. If the
     * conversion throws IllegalArgumentException, the message goes to the sketch panel's error
     * display and the target keeps its previous molecule.
     */
    public void predict(Molecule molecule) {
        try {
            InputMoleculeSupplier supplier = new InputMoleculeSupplier(molecule);
            target.setMolecule(supplier.get());
        } catch (IllegalArgumentException e) {
            pane.getErrorDisplay().error(e.getMessage(), e);
        }
    }

     /**
      * Shows the glass pane before running the check, so the frame is dimmed while prediction
      * runs. The glass pane is hidden again by displayResult or displayTautomers. If the
      * check fails or the user cancels the size warning, it is hidden here.
      */
     private void predict() {
        // Dims the frame. Building the frame here on first use also creates its menus and toolbar.
        getFrame().getRootPane().getGlassPane().setVisible(true);
        // A null or empty list means the molecule passed the calculator's check.
        List<CalculatorError> errors = this.calculator.check(target.getMolecule());
        if (errors != null && !errors.isEmpty()) {
            // The errors are shown as an HTML list, and the glass pane is cleared because no
            // result will arrive to clear it.
            JOptionPane.showMessageDialog(pane, generateErrorText(errors), "Prediction Error", JOptionPane.ERROR_MESSAGE);
            getFrame().getRootPane().getGlassPane().setVisible(false);
        } else {
            // Defaults to OK so that prediction starts whenever the size warning is not shown.
            int result = JOptionPane.OK_OPTION;
            ElementalAnalyser analyzer = new ElementalAnalyser();
            analyzer.setMolecule(target.getMolecule());
            // Heavy atoms are all atoms minus atoms with atomic number 1. For example, 320 atoms
            // including 15 hydrogens gives 305, which is above 300, so a 1H run asks first; 13C
            // runs never ask.
            if (settings.getNucleus() == NMRSpectrum.Nucleus.H1 && (analyzer.atomCount() - analyzer.atomCount(1)) > ATOM_COUNT_GATE) {
                result = JOptionPane.showConfirmDialog(pane,
                        "The number of heavy atoms in the molecule is above " + ATOM_COUNT_GATE + ". Depending on the speed of your computer,"
                        + "\nthe prediction and the user interface might be slow."
                        + "\nDo you really want to predict?",
                        "Warning",
                        JOptionPane.OK_CANCEL_OPTION);
            }

            if (result == JOptionPane.OK_OPTION) {
                // The glass pane stays visible here; displayResult hides it once the spectrum is
                // delivered.
                calculator.start(target.getMolecule(), settings.getNucleus());
            } else {
                getFrame().getRootPane().getGlassPane().setVisible(false);
            }
        }
    }

    /**
     * Builds the HTML body of the error dialog. The header is 13C for C13 and 1H for every other
     * nucleus, and two errors "a" and "b" end as "<ul><li>a</li><li>b</li></ul></html>".
     */
    private String generateErrorText(List<CalculatorError> errors) {
        StringBuilder builder = new StringBuilder("<html>");
        builder.append(settings.getNucleus() == NMRSpectrum.Nucleus.C13 ? "<sup>13</sup>C" : "<sup>1</sup>H");
        builder.append(" NMR prediction is not available for the given molecule.<br/>");
        builder.append("Error list:<br/><ul>" );
        for (CalculatorError error: errors) {
            builder.append("<li>");
            builder.append(error.getMessage());
            builder.append("</li>");
        }
        builder.append("</ul></html>");
        return builder.toString();
    }

    /**
     * Stores the spectrum, then does all Swing work through invokeLater, so callers off the event
     * thread can use this method. The task reads the field rather than the parameter, so it shows
     * whatever spectrum was stored last when it runs.
     */
    void displayResult(NMRSpectrum result) {
        this.result = result;
        SwingUtilities.invokeLater(() -> {
            nmrView.setSpectrum(NMRPrediction.this.result, true);
            getFrame().getRootPane().getGlassPane().setVisible(false);
            getFrame().setVisible(true);
        });
    }

    /**
     * Builds the window once and then returns the cached instance. The title starts with C for a
     * C13 view and H otherwise, for example "HNMR Prediction".
     */
    private JFrame getFrame() {
        if (this.nmrFrame == null) {
            this.nmrFrame = new JFrame((NMRSpectrum.Nucleus.C13.equals(nmrView.getNucleusType()) ? "C" : "H") + "NMR Prediction");
            // The dimming panel is installed before the frame is ever shown, so predict() can make
            // it visible on the first run.
            this.nmrFrame.getRootPane().setGlassPane(getGlassPane());
            this.nmrFrame.setSize(1024, 768);
            this.nmrFrame.setMinimumSize(new Dimension(800, 600));
            this.nmrFrame.setLayout(new BorderLayout());
            // Building the menu bar here is what creates couplingAction and the frequency menu, so
            // both exist only after the first getFrame call.
            this.nmrFrame.setJMenuBar(getMenuBar());
            this.nmrFrame.setIconImage(new ImageIcon(NMRPrediction.class.
                    getResource("/beldetia/icons/marvin/calculations/nmr/nmr_16.png")).getImage());
            this.nmrFrame.add(this.nmrView, BorderLayout.CENTER);
            this.nmrFrame.add(getMainToolbar(), BorderLayout.NORTH);
            // Closing the window saves the settings. A JFrame hides on close by default, so the
            // same frame can be shown again by the next result.
            this.nmrFrame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    NMRPrediction.this.settings.save();
                }
            });
        }
        return this.nmrFrame;
    }

    /**
     * Returns a non-opaque panel that paints a 15% black layer over the frame while it is visible.
     */
    private Component getGlassPane() {
        final JPanel glassPanel = new JPanel() {
            @Override
            public void paintComponent(Graphics g) {
                super.paintComponent(g);
                // Dim the content below with translucent black
                Graphics2D g2d = (Graphics2D) g.create();
                float a = 0.15f;
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, a));
                g2d.setColor(Color.BLACK);
                g2d.fillRect(0, 0, getWidth(), getHeight());
                g2d.dispose();
            }
        };
        // Without this the panel would paint its own background and fully hide the frame contents
        // instead of dimming them.
        glassPanel.setOpaque(false);
        return glassPanel;
    }

    private JMenuBar getMenuBar() {
        // Menus are added in the order File, Edit, Options, View, Help.
        JMenuBar result = new JMenuBar();
        result.add(getFileMenu());
        result.add(getEditMenu());
        result.add(getOptionsMenu());
        result.add(getViewMenu());
        result.add(getHelpMenu());
        return result;
    }

    private JMenu getEditMenu() {
        JMenu result = new JMenu("Edit");
        result.setMnemonic('e');
        // Each copy action passes a different component type to the view's clipboard copy.
        Action action = new AbstractAction("Copy Spectrum") {
            @Override public void actionPerformed(ActionEvent e) {
                nmrView.copyToClipBoard(NMRResultView.ComponentType.SPECTRUM);
            }
        };
        // Action.MNEMONIC_KEY expects an Integer key code, and the char cast gives the code for
        // that letter, so 'S' becomes 83.
        action.putValue(Action.MNEMONIC_KEY, (int)'S');
        Action action2 = new AbstractAction("Copy Spectrum Preview") {
            @Override public void actionPerformed(ActionEvent e) {
                nmrView.copyToClipBoard(NMRResultView.ComponentType.GUIDE);
            }
        };
        action2.putValue(Action.MNEMONIC_KEY, (int)'G');
        Action action3 = new AbstractAction("Copy Molecule") {
            @Override public void actionPerformed(ActionEvent e) {
                nmrView.copyToClipBoard(NMRResultView.ComponentType.MOLECULE);
            }
        };
        action3.putValue(Action.MNEMONIC_KEY, (int)'M');

        Action action4 = new AbstractAction("Copy Multiplet Table") {
            @Override public void actionPerformed(ActionEvent e) {
                nmrView.copyToClipBoard(NMRResultView.ComponentType.MULTIPLET);
            }
        };
        action4.putValue(Action.MNEMONIC_KEY, (int)'U');
        Action action5 = new AbstractAction("Copy Atom Table") {
            @Override public void actionPerformed(ActionEvent e) {
                nmrView.copyToClipBoard(NMRResultView.ComponentType.ATOMINFO);
            }
        };
        action5.putValue(Action.MNEMONIC_KEY, (int)'A');
        couplingAction = new AbstractAction("Copy Coupling Table") {
            @Override public void actionPerformed(ActionEvent e) {
                nmrView.copyToClipBoard(NMRResultView.ComponentType.COUPLINGINFO);
            }
        };
        couplingAction.putValue(Action.MNEMONIC_KEY, (int)'C');
        // Coupling data exists only for 1H runs with coupling on, so the action starts disabled
        // otherwise. After that, "coupling" events from the settings listener change its state.
        couplingAction.setEnabled(settings.isCouplingNeeded() && settings.getNucleus() == NMRSpectrum.Nucleus.H1);
        result.add(new JMenuItem(action));
        result.add(new JMenuItem(action2));
        result.add(new JMenuItem(action3));
        result.add(new JMenuItem(action4));
        result.add(new JMenuItem(action5));
        result.add(new JMenuItem(couplingAction));
        result.addSeparator();
        // The separator sets the reload action apart from the copy actions.
        result.add(actions.getReloadMolecule());
        return result;
    }

    private JMenu getHelpMenu() {
        JMenu result = new JMenu("Help");
        result.setMnemonic('h');
        // The Help menu and the toolbar get separate quick-help actions from NMRActions.
        result.add(this.actions.getShowQuickHelpInMenu());
        result.add(this.actions.getShowHelp());
        return result;
    }

    private JMenu getOptionsMenu() {
        JMenu result = new JMenu("Options");
        result.setMnemonic('o');
        Action action = this.actions.getSwitchCoupling();
        result.add(new JCheckBoxMenuItem(action));
        // Implicit-H mode is offered only for 1H views, and the separator after it appears only in
        // that case.
        if (NMRSpectrum.Nucleus.H1 == this.nmrView.getNucleusType()) {
            action = this.actions.getSwitchImplicitHMode();
            result.add(new JCheckBoxMenuItem(action));
            result.addSeparator();
        }

        //frequencies
        result.add(getFrequencyMenu());
        result.addSeparator();

        //Solvents
        result.add(this.actions.getDisplaySolventSelector());

        // tautomers
        result.add(actions.getDisplayTautomerSelector());
        result.add(actions.getClearTautomers());

        result.addSeparator();
        // Restoring defaults goes through the settings object, whose change events update the
        // frequency selection and the coupling action.
        result.add(actions.getRestoreDefaultSettings());
        return result;
    }

    private JMenu getViewMenu() {
        JMenu result = new JMenu("View");
        result.setMnemonic('v');

        result.add(getRenderMenu());
        result.add(getDisplayInformationMenu());
        result.add(getUnitMenu());

        result.addSeparator();
        // Only one integral toggle is added, chosen by the nucleus; any other nucleus gets none.
        if (settings.getNucleus() == NMRSpectrum.Nucleus.C13) {
            result.add(new JCheckBoxMenuItem(this.actions.getSwitch13CIntegralDisplay()));
        } else if (settings.getNucleus() == NMRSpectrum.Nucleus.H1) {
            result.add(new JCheckBoxMenuItem(this.actions.getSwitch1HIntegralDisplay()));
        }
        result.add(new JCheckBoxMenuItem(this.actions.getSwitchDisplayLegend()));

        //Reference spectrum
        result.addSeparator();
        // Uses the cached reference menu, which stays disabled until a JCAMP-DX spectrum has been
        // imported.
        result.add(getReferenceMenu());

        //Configure colors
        result.addSeparator();
        result.add(actions.getConfigureColors());

        //Selection behaviour
        result.addSeparator();
        // These checkbox items share their actions with the toolbar toggles, so both show the same
        // state.
        result.add(new JCheckBoxMenuItem(this.actions.getSwitchZoomFollowsSelection()));
        result.add(new JCheckBoxMenuItem(this.actions.getSwitchSelectIndividualMultiplet()));

        //Zoom
        result.addSeparator();
        result.add(this.actions.getHorizontalZoomIn());
        result.add(this.actions.getHorizontalZoomOut());
        result.add(this.actions.getVerticalZoomIn());
        result.add(this.actions.getVerticalZoomOut());
        result.add(this.actions.getResetZoom());

        //Scale reference
        result.addSeparator();
        // Reference scaling actions are enabled and disabled together with the reference menu by
        // setReferenceLoaded.
        result.add(this.actions.getScaleUpReference());
        result.add(this.actions.getScaleDownReference());

        return result;
    }

    /**
     * Builds the radio items once, one for each meaningful frequency. Choosing an item writes that
     * frequency to the settings, and the resulting "frequency" event runs the constructor
     * listener, which selects the matching item again.
     */
    private JMenu getFrequencyMenu() {
        if (this.frequencyMenu == null) {
            double freqs[] = NMRSpectrum.getMeaningfulFrequencies();
            frequencyMenu = new JMenu("NMR Prediction Frequency");
            frequencyMenu.setIcon(new ImageIcon(NMRPrediction.class.
                    getResource("/beldetia/icons/marvin/calculations/nmr/nmr_hz_16.png")));
            ButtonGroup itemGroup = new ButtonGroup();
            for (int i = 0; i < freqs.length; i++) {
                // The loop index is copied into a final local so the listener lambda can capture
                // it.
                final int index = i;
                final JRadioButtonMenuItem item = new JRadioButtonMenuItem(this.getFrequencyText(freqs[i]));
                item.addActionListener((e) -> {
                    item.setSelected(true);
                    settings.setFrequency(freqs[index]);
                });
                frequencyMenu.add(item);
                itemGroup.add(item);
                // The item matching the current setting starts selected; the ButtonGroup keeps at
                // most one item selected.
                item.setSelected(this.settings.getFrequency() == freqs[i]);
            }
        }
        return frequencyMenu;
    }

    /**
     * For 1H the label is only the value, for example "400.0 MHz". For 13C it is a two-column HTML
     * row with the value and a bracketed quarter of it, so 400.0 gives "400.0 MHz" and "[100.0
     * MHz]".
     */
    private String getFrequencyText(double frequency) {
        StringBuilder result = new StringBuilder();
        if (this.settings.getNucleus() == NMRSpectrum.Nucleus.C13) {
            result.append("<html><tr><td width=100>");
        }
        result.append(frequency);
        result.append(" MHz");
        if (this.settings.getNucleus() == NMRSpectrum.Nucleus.C13) {
            result.append("</td><td>[");
            result.append(frequency/4);
            result.append(" MHz]</td></tr></html>");
        }
        return result.toString();
    }

    /**
     * Hz and ppm items share a ButtonGroup so only one unit is selected; they use the same actions
     * as the toolbar unit toggles.
     */
    private JMenu getUnitMenu() {
        if (this.unitMenu == null) {
            this.unitMenu = new JMenu("Measurement Unit");
            ButtonGroup itemGroup = new ButtonGroup();
            JRadioButtonMenuItem hz = new JRadioButtonMenuItem(this.actions.getSetHzUnit());
            JRadioButtonMenuItem ppm = new JRadioButtonMenuItem(this.actions.getSetPpmUnit());
            itemGroup.add(hz);
            itemGroup.add(ppm);
            this.unitMenu.add(hz);
            this.unitMenu.add(ppm);
        }
        return this.unitMenu;
    }

    /**
     * Builds a new menu on each call, with the realistic and peak display items in one exclusive
     * group.
     */
    private JMenu getRenderMenu() {
        JMenu result = new JMenu("Spectrum Display");
        ButtonGroup itemGroup = new ButtonGroup();
        JRadioButtonMenuItem real = new JRadioButtonMenuItem(this.actions.getSwitchToRealisticDisplay());
        JRadioButtonMenuItem peaks = new JRadioButtonMenuItem(this.actions.getSwitchToPeaksDisplay());
        result.add(real);
        result.add(peaks);

        itemGroup.add(real);
        itemGroup.add(peaks);
        return result;
    }

    /**
     * Export, import and exit items all come from NMRActions.
     */
    private JMenu getFileMenu() {
        JMenu result = new JMenu("File");
        result.setMnemonic('f');
        result.add(this.actions.getExportPDF());
        result.add(this.actions.getExportJCAMPDX());
        result.add(this.actions.getExportMolecule());
        result.addSeparator();
        result.add(this.actions.getImportJCAMPDX());
        result.add(this.actions.getRemoveImportedSpectrum());
        result.addSeparator();
        result.add(this.actions.getExit());
        return result;
    }

    /**
     * Shift, atom-number and no-label items form one exclusive group, followed by the text
     * orientation action.
     */
    private JMenu getDisplayInformationMenu() {
        JMenu result = new JMenu("Spectrum Labels");
        ButtonGroup itemGroup = new ButtonGroup();
        JRadioButtonMenuItem shiftItem = new JRadioButtonMenuItem(this.actions.getDisplayShifts());
        JRadioButtonMenuItem numberItem = new JRadioButtonMenuItem(this.actions.getDisplayAtomNumbers());
        JRadioButtonMenuItem noneItem = new JRadioButtonMenuItem(this.actions.getDisplayNone());
        result.add(shiftItem);
        result.add(numberItem);
        result.add(noneItem);

        itemGroup.add(shiftItem);
        itemGroup.add(numberItem);
        itemGroup.add(noneItem);

        result.addSeparator();
        result.add(this.actions.getSwitchTextOrientation());
        return result;
    }

    /**
     * Called once through getReferenceMenu, which caches the result and starts it disabled.
     */
    private JMenu getReferenceSpectrumMenu() {
        JMenu result = new JMenu("Reference Spectrum");
        ButtonGroup itemGroup = new ButtonGroup();
        JRadioButtonMenuItem shiftItem = new JRadioButtonMenuItem(this.actions.getReferenceDisplayShifts());
        JRadioButtonMenuItem noneItem = new JRadioButtonMenuItem(this.actions.getReferenceDisplayNone());
        result.add(shiftItem);
        result.add(noneItem);
        itemGroup.add(shiftItem);
        itemGroup.add(noneItem);
        return result;
    }

    /**
     * Built once. Every filter from createSaveFileFilters is added, and the default is the last
     * filter whose description contains "mrv".
     */
    private JFileChooser getMoleculeFileChooser() {
        if (fileChooser == null) {
            fileChooser = new JFileChooser();
            FileFilter[] filters = createSaveFileFilters();
            FileFilter mrvFilter = null;
            for (FileFilter filter: filters) {
                fileChooser.addChoosableFileFilter(filter);
                if (filter.getDescription().contains("mrv")) {
                    mrvFilter = filter;
                }
            }
            fileChooser.setFileFilter(mrvFilter);
        }
        return fileChooser;
    }

    /**
     * Directories are accepted so the user can move between folders. File names must end in
     * lowercase ".jdx" to be listed, so "a.JDX" is hidden.
     */
    private JFileChooser getSpectrumFileChooser() {
        if (spectrumFileChooser == null) {
            spectrumFileChooser = new JFileChooser();
            spectrumFileChooser.setFileFilter(new FileFilter() {
                @Override
                public String getDescription() {
                    return "JCAMP-DX spectrum files (*.jdx)";
                }

                @Override
                public boolean accept(File f) {
                    if (f.isDirectory()) {
                        return true;
                    } else {
                        final String filename = f.getName();
                        return filename.endsWith(".jdx");
                    }
                }
            });
        }
        return spectrumFileChooser;
    }

    /**
     * Built once with a ".pdf" filter that works like the JCAMP one. The page format accessory is
     * attached, and its events keep the report fields up to date while the dialog is open.
     */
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
                    if (f.isDirectory()) {
                        return true;
                    } else {
                        final String filename = f.getName();
                        return filename.endsWith(".pdf");
                    }
                }
            });
            ReportPageFormatAccessory rpfa = new ReportPageFormatAccessory(pdfFileChooser);
            pdfFileChooser.setAccessory(rpfa);
            rpfa.addPropertyChangeListener((PropertyChangeEvent evt) -> {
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

    /**
     * Looks up the sdf and mrv formats with the given flag values, wraps each format in a
     * MolFileFilter, and sorts the filters by description so their order does not depend on the
     * lookup order.
     */
    public static FileFilter[] createSaveFileFilters() {
        MFileFormat[] formatSDF = MFileFormatUtil.findFormats("sdf", 1L, 385L);
        MFileFormat[] formatMRV = MFileFormatUtil.findFormats("mrv", 1L, 385L);
        List<FileFilter> filters = new ArrayList<>();
        for (int i = 0; i < formatSDF.length; i++) {
            filters.add(new MolFileFilter(formatSDF[i]));
        }
        for (int i = 0; i < formatMRV.length; i++) {
            filters.add(new MolFileFilter(formatMRV[i]));
        }

        // The descriptions are compared with String.compareTo, which is case-sensitive.
        Collections.sort(filters, (o1, o2) -> o1.getDescription().compareTo(o2.getDescription()));
        return filters.toArray(new FileFilter[filters.size()]);
    }

    /**
     * Shows the shared QuickHelp instance created with this object.
     */
    public void showQuickHelp() {
        this.quickHelp.setVisible(true);
    }

    public void showHelp() {
        // Opens the fixed documentation URL through NetUtil.
        NetUtil.openURL(HELP_URL);
    }

    /**
     * The color picker edits the shared settings object directly; the dialog wraps it in a scroll
     * pane and uses the frame as its parent.
     */
    public void showConfigureColors() {
        NMRChartColorPicker picker = new NMRChartColorPicker(this.settings);
        InputDialog dialog = new InputDialog(new JScrollPane(picker));
        dialog.showDialog(getFrame(), "Chart color selector");
    }

    public void verticalZoomIn() {
        this.nmrView.verticalZoomIn();
    }

    public void verticalZoomOut() {
        this.nmrView.verticalZoomOut();
    }

    public void horizontalZoomIn() {
        this.nmrView.horizontalZoomIn();
    }

    public void horizontalZoomOut() {
        this.nmrView.horizontalZoomOut();
    }

    public void resetZoom() {
        this.nmrView.resetZoom();
    }

    /**
     * After removing the reference spectrum, its menu and the scale actions are disabled.
     */
    public void removeReferenceSpectrum() {
        this.nmrView.removeReferenceSpectrum();
        setReferenceLoaded(false);
    }

    /**
     * Works only if the dialog is approved. A missing file produces a warning; otherwise the
     * Boolean from importJCAMP decides whether the reference controls are enabled.
     */
    public void importSpectrum() {
        this.getSpectrumFileChooser().setDialogTitle("Import spectrum");
        int result = this.getSpectrumFileChooser().showOpenDialog(this.nmrFrame);
        if (result == JFileChooser.APPROVE_OPTION) {
            File target = this.getSpectrumFileChooser().getSelectedFile();
            if (!target.exists()) {
                JOptionPane.showMessageDialog(this.nmrFrame, "The target file dose not exist!",
                        "Import error", JOptionPane.WARNING_MESSAGE);
            } else {
                setReferenceLoaded(this.nmrView.importJCAMP(target.getAbsolutePath()));
            }
        }
    }

    /**
     * Enables or disables the reference menu and both scale actions together.
     */
    private void setReferenceLoaded(boolean loaded) {
        this.getReferenceMenu().setEnabled(loaded);
        this.actions.getScaleDownReference().setEnabled(loaded);
        this.actions.getScaleUpReference().setEnabled(loaded);
    }

    /**
     * Created on first use and starts disabled, because no reference spectrum is loaded yet.
     */
    private JMenuItem getReferenceMenu() {
        if (referenceMenu == null) {
            referenceMenu = getReferenceSpectrumMenu();
            referenceMenu.setEnabled(false);
        }
        return referenceMenu;
    }

    /**
     * Saves only when the selected filter is a MolFileFilter; any other filter choice does
     * nothing.
     */
    public void exportMolecule() {
        this.getMoleculeFileChooser().setDialogTitle("Export molecule and spectrum data");
        int result = this.getMoleculeFileChooser().showSaveDialog(this.nmrFrame);
        if (result == JFileChooser.APPROVE_OPTION) {
            FileFilter filter = this.getMoleculeFileChooser().getFileFilter();
            if (filter instanceof MolFileFilter) {
                MolFileFilter mfilter = (MolFileFilter)filter;
                String fileName = this.getMoleculeFileChooser().getSelectedFile().getAbsolutePath();
                String ext = mfilter.getExtension();
                File file;
                // The extension is added only if "." + ext appears nowhere in the path. With mrv,
                // "/tmp/a" becomes "/tmp/a.mrv", while "/tmp/a.mrv.bak" is kept as it is.
                if (fileName.lastIndexOf("." + ext) == -1) {
                    file = new File(fileName + "." + ext);
                } else {
                    file = this.getMoleculeFileChooser().getSelectedFile();
                }
                boolean save = true;
                // An existing file is replaced only when the user answers Yes; No or closing the
                // dialog cancels the export.
                if (file.exists()) {
                    int action = JOptionPane.showConfirmDialog(this.nmrFrame,
                            "The target file exists already! Do you want to override?",
                            "Export error", JOptionPane.YES_NO_OPTION);
                    if (action != JOptionPane.YES_OPTION) {
                        save = false;
                    }
                }
                if (save) {
                    this.nmrView.export(file.getAbsolutePath(), ext, "NMR Spectrum");
                }
            }

        }
    }

    /**
     * Appends ".jdx" unless the path already ends with it in lowercase, so "x.JDX" becomes
     * "x.JDX.jdx". It then asks before replacing an existing file.
     */
    public void exportSpectrum() {
        this.getSpectrumFileChooser().setDialogTitle("Export spectrum");
        int result = this.getSpectrumFileChooser().showSaveDialog(this.nmrFrame);
        if (result == JFileChooser.APPROVE_OPTION) {
            String path = this.getSpectrumFileChooser().getSelectedFile().getAbsolutePath();
            if (!path.endsWith(".jdx")) {
                path = path.concat(".jdx");
            }
            File target = new File(path);
            boolean save = true;
            if (target.exists()) {
                int action = JOptionPane.showConfirmDialog(this.nmrFrame,
                        "The target file exists already! Do you want to override?",
                        "Export error", JOptionPane.YES_NO_OPTION);
                if (action != JOptionPane.YES_OPTION) {
                    save = false;
                }
            }
            if (save) {
                this.nmrView.exportJCAMP(target.getAbsolutePath());
            }

        }
    }

    /**
     * Same path and overwrite handling as exportSpectrum, with ".pdf". The report uses the page
     * size and keep-view flag last reported by the accessory.
     */
    public void exportPDF() {
        this.getPDFFileChooser().setDialogTitle("Export prediction");
        int result = this.getPDFFileChooser().showSaveDialog(this.nmrFrame);
        if (result == JFileChooser.APPROVE_OPTION) {
            String path = this.getPDFFileChooser().getSelectedFile().getAbsolutePath();
            if (!path.endsWith(".pdf")) {
                path = path.concat(".pdf");
            }
            File target = new File(path);
            boolean save = true;
            if (target.exists()) {
                int action = JOptionPane.showConfirmDialog(this.nmrFrame,
                        "The target file exists already! Do you want to override?",
                        "Export error", JOptionPane.YES_NO_OPTION);
                if (action != JOptionPane.YES_OPTION) {
                    save = false;
                }
            }
            if (save) {
                this.nmrView.exportPDF(target.getAbsolutePath(), reportPageSize, keepSettingsInReport);
            }
        }
    }

    /**
     * Only hides the window. setVisible(false) does not fire windowClosing, so settings are not
     * saved on this path.
     */
    public void exit() {
        this.nmrFrame.setVisible(false);
    }

    /**
     * Built once. Toggle buttons share their actions with the menu items, and each group of
     * alternatives gets its own ButtonGroup so only one stays selected.
     */
    private JToolBar getMainToolbar() {
        if (mainToolBar == null) {
            mainToolBar = new JToolBar();
            mainToolBar.setRollover(true);
            mainToolBar.add(this.actions.getExportPDF());
            mainToolBar.addSeparator();
            JToggleButton realistic = new JToggleButton(this.actions.getSwitchToRealisticDisplay());
            realistic.setHideActionText(true);
            JToggleButton peaks = new JToggleButton(this.actions.getSwitchToPeaksDisplay());
            peaks.setHideActionText(true);
            mainToolBar.add(realistic);
            mainToolBar.add(peaks);
            mainToolBar.addSeparator();
            // The group variable is reused for three separate groups: render mode, labels and
            // units.
            ButtonGroup group = new ButtonGroup();
            group.add(realistic);
            group.add(peaks);

            //label display
            JToggleButton shifts = new JToggleButton(this.actions.getDisplayShifts());
            shifts.setHideActionText(true);
            JToggleButton indexes = new JToggleButton(this.actions.getDisplayAtomNumbers());
            indexes.setHideActionText(true);
            JToggleButton none = new JToggleButton(this.actions.getDisplayNone());
            none.setHideActionText(true);
            group = new ButtonGroup();
            group.add(shifts);
            group.add(indexes);
            group.add(none);

            mainToolBar.add(shifts);
            mainToolBar.add(indexes);
            mainToolBar.add(none);

            mainToolBar.addSeparator();

            // coupling and integral
            JToggleButton integral = null;
            JToggleButton coupling = new JToggleButton(this.actions.getSwitchCoupling());
            coupling.setHideActionText(true);
            mainToolBar.add(coupling);
            // The integral toggle follows the nucleus, matching the View menu.
            if (this.settings.getNucleus() == NMRSpectrum.Nucleus.C13) {
                integral = new JToggleButton(this.actions.getSwitch13CIntegralDisplay());
            } else if (this.settings.getNucleus() == NMRSpectrum.Nucleus.H1) {
                integral = new JToggleButton(this.actions.getSwitch1HIntegralDisplay());
            }
            integral.setHideActionText(true);
            mainToolBar.add(integral);

            mainToolBar.addSeparator();

            //Measurement unit
            JToggleButton ppm = new JToggleButton(this.actions.getSetPpmUnit());
            ppm.setHideActionText(true);
            JToggleButton hz = new JToggleButton(this.actions.getSetHzUnit());
            hz.setHideActionText(true);
            mainToolBar.add(ppm);
            mainToolBar.add(hz);
            group = new ButtonGroup();
            group.add(ppm);
            group.add(hz);

            mainToolBar.addSeparator();
            //Zoom follows selection
            JToggleButton follows = new JToggleButton(this.actions.getSwitchZoomFollowsSelection());
            follows.setHideActionText(true);
            mainToolBar.add(follows);
            JToggleButton individual = new JToggleButton(this.actions.getSwitchSelectIndividualMultiplet());
            individual.setHideActionText(true);
            mainToolBar.add(individual);

            mainToolBar.addSeparator();
            //Zoom functions
            mainToolBar.add(this.actions.getHorizontalZoomIn());
            mainToolBar.add(this.actions.getHorizontalZoomOut());
            mainToolBar.add(this.actions.getVerticalZoomIn());
            mainToolBar.add(this.actions.getVerticalZoomOut());
            mainToolBar.add(this.actions.getResetZoom());

            mainToolBar.addSeparator();

            mainToolBar.add(this.actions.getScaleUpReference());
            mainToolBar.add(this.actions.getScaleDownReference());

            // The glue pushes the quick-help button to the far end of the toolbar.
            mainToolBar.add(Box.createHorizontalGlue());

            mainToolBar.add(this.actions.getShowQuickHelpInToolbar());
        }
        return mainToolBar;
    }

    /**
     * Scaling works only on an imported reference spectrum; these actions are enabled only after a
     * successful import.
     */
    public void scaleDownReference() {
        this.nmrView.scaleDownReference();
    }

    public void scaleUpReference() {
        this.nmrView.scaleUpReference();
    }

    /**
     * Preselects any solvents already set on the target and stores the new choice only if the
     * dialog returns OK. Cancel leaves the target unchanged.
     */
    public void displaySolventSelector() {
        SolventSelector selector = new SolventSelector();
        if (target.getSolvents() != null) {
            selector.setSelectedSolvents(target.getSolvents());
        }
        InputDialog dialog = new InputDialog(new JScrollPane(selector.getComponent()));
        if (JOptionPane.OK_OPTION == dialog.showDialog(getFrame(), "Select solvents of NMR Prediction")) {
            target.setSolvents(selector.getSelectedSolvents());
        }
    }

    public void restoreDefaultSettings() {
        settings.restoreDefaultSettings();
    }

    /**
     * When no tautomers are cached, the frame is dimmed and tautomer generation is started;
     * displayTautomers later clears the dimming. If the check returns an error, the message is
     * shown and the dimming is removed here instead. Cached tautomers are shown directly.
     */
    public void displayTautomerSelector() {
        if (target.getTautomers() == null) {
            //Generate tautomers
            getFrame().getRootPane().getGlassPane().setVisible(true);
            TautomerCalculatorDisplay display = new TautomerCalculatorDisplay(this.pane, this);
            String error = display.check(target.getMolecule());
            if (error != null) {
                JOptionPane.showMessageDialog(getFrame(), "Tautomer generation for the current molecule is not possible. Cause:\n" + error,
                    "Tautomer generation error",
                    JOptionPane.ERROR_MESSAGE);
                getFrame().getRootPane().getGlassPane().setVisible(false);
            } else {
                display.start(target.getMolecule());
            }
        } else {
            //Display tautomers
            displayTautomers(target.getTautomers());
        }

    }

    /**
     * Clears the dimming first, even when the list is null. On OK the list is stored on the
     * target, and a "tautomersChanged" event from the target would start predict() through the
     * constructor listener.
     */
    public void displayTautomers(List<TautomerInfo> tautomers) {
        getFrame().getRootPane().getGlassPane().setVisible(false);
        if (tautomers != null) {
            TautomerTable selector = new TautomerTable();
            selector.setTautomers(tautomers);

            ValidatedInputDialog dialog = new ValidatedInputDialog(getFrame(), selector);
            dialog.setVisible(true);

            if (dialog.getResult() == JOptionPane.OK_OPTION) {
                target.setTautomers(tautomers);
            }
        }
    }

    /**
     * Setting null makes the next displayTautomerSelector call generate tautomers again.
     */
    public void clearTautomers() {
        target.setTautomers(null);
    }
}

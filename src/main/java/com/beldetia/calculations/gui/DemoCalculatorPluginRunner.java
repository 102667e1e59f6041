/*
 * Runs a calculator plugin on a molecule and shows its results in Swing windows. run stores the
 * factory and panel and then calls runPlugin. If the plugin's options pane is hidden or unfocused,
 * runPlugin only brings that pane up. Otherwise it reads the options, picks the input molecule,
 * runs the plugin on the whole molecule or on each fragment, and shows each result or an error
 * component. Failures are reported through the panel's error display, and a finally block clears
 * the display and re-enables the pane's actions.
 */
package com.beldetia.calculations.gui;

import beldetia.common.util.MProgressMonitor;
import beldetia.license.LicenseException;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.plugin.gui.OptionsPane;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * A calculator plugin runner.
 */
public class DemoCalculatorPluginRunner implements CalculatorPluginRunner {

    /**
     * Used to put an exception's message on its own line under the "Cannot run plugin" heading.
     */
    private static final String lineSep = System.getProperty("line.separator");
    protected MolPanel mpan = null;
    private PluginFactory factory = null;
    /**
     * A single Properties instance is reused by every run of this runner. It is filled from the
     * options pane and handed to both the plugin and its display.
     */
    private final Properties parameters = new Properties();

    /**
     * run must come before any other path here, because error reads mpan and runPlugin reads
     * factory.
     */
    @Override
    public void run(CalculatorPluginParameters data) {
        factory = data.getFactory();
        mpan = data.getPanel();
        runPlugin(data);
    }

    private void runPlugin(CalculatorPluginParameters data) {

        CalculatorPluginDisplay<?> display = null;
        OptionsPane opane = null;

        try {
            // If the pane is hidden or unfocused, this call only brings it forward and returns.
            // The calculation goes ahead on a call made while the pane is visible and focused. If
            // fetching the pane throws, the error is reported and the run continues without
            // options, because opane stays null.
            opane = factory.getOptionsPane(data.getIndex());
            if (opane != null && (!opane.isVisible() || !opane.isFocused())) {
                showOptionsPane(opane);
                return;
            }
        } catch (PluginException e) {
            error("Cannot get OptionsPane: " + factory.getKey(data.getIndex()),
                    e.getException());
        }

        try {
            if (opane != null) {
                showOptionsPane(opane);
            }
            // Without a molecule the options pane may still be shown, but nothing is computed; the
            // finally block still re-enables the pane's actions.
            if (data.getMolecule() == null) {
                return;
            }

            display = factory.getDisplay(data.getIndex());
            CalculatorPlugin plugin = display.getPlugin();
            plugin.setLicenseEnvironment(data.getLenv());
            display.setCellIndex(data.getIcell());
            if (opane != null) {
                opane.getParameters(parameters);
                opane.setActionsEnabled(false);
            }

            // A "3D Alignment" product receives the original molecule, with the selection ignored.
            // A "Free Plugin" product receives the selected atoms without the completeness check.
            // Every other product needs each fragment to be fully selected or fully unselected.
            if ("3D Alignment".equals(plugin.getProductName())) {
                runPlugin(parameters, plugin, display, data.getMolecule());
                return;
            }

            if ("Free Plugin".equals(plugin.getProductName())) {
                runPlugin(parameters, plugin, display, data.getInputMoleculeSupplier().get());
                return;
            }

            if (data.getInputMoleculeSupplier().isSelectionComplete()) {
                runPlugin(parameters, plugin, display, data.getInputMoleculeSupplier().get());
            } else {
                // This exception is caught by the RuntimeException handler below and shown as
                // "Cannot run plugin: <menu>" followed by this text on a new line.
                throw new IllegalArgumentException("Only complete molecules should be selected." +
                        " Cutting bonds with selection is not permitted.");
            }
        } catch (LicenseException e) {
            error(e.getMessage(), e);
        } catch (RuntimeException e) {
            // A null message adds nothing, so the text stays "Cannot run plugin: <menu>" rather
            // than ending in "null".
            String msg = e.getMessage() != null ? lineSep + e.getMessage() : "";
            error("Cannot run plugin: " + factory.getMenu(data.getIndex()) +
                    msg, e);
        } catch (PluginException e) {
            error("Cannot run plugin: " + factory.getMenu(data.getIndex()) +
                    lineSep + e.getMessage(), e.getException());
        } finally {
            // This also runs after the early returns inside this try. display is still null if the
            // return came before it was fetched.
            if (display != null)
                display.clear();
            if (opane != null)
                opane.setActionsEnabled(true);
        }
    }

    private void showOptionsPane(OptionsPane opane) {
        if (SwingUtilities.isEventDispatchThread()) {
            showOptionsPaneImpl(opane);
        } else {
            SwingUtilities.invokeLater(() -> showOptionsPaneImpl(opane));
        }
    }

    private void showOptionsPaneImpl(OptionsPane opane) {
        if (!opane.isShowing()) {
            SwingUtilities.updateComponentTreeUI(opane);
            opane.pack();
        }
        opane.setVisible(true);
        opane.toFront();
    }

    /**
     * The parameters go to both plugin and display before the run, and the progress monitor is
     * taken from the display's parent. A plugin that cannot handle several fragments gets a
     * molecule with more than one basic fragment split into fragments; for a reaction, the display
     * first receives the arrow. If no result component is shown at all, the display's error
     * component is shown instead.
     */
    private void runPlugin(final Properties params,
                           CalculatorPlugin plugin,
                           CalculatorPluginDisplay<?> display,
                           Molecule mol) throws PluginException {

        if (params != null) {
            plugin.setParameters(params);
            display.setParameters(params);
        }

        final MProgressMonitor pmon = display.getProgressMonitor(display.getParent());
        plugin.setProgressMonitor(pmon);

        boolean componentDisplayed = false;

        if (!plugin.handlesMultiFragmentMolecules() &&
                mol.getFragCount(Molecule.FRAG_BASIC) > 1) {

            if (mol.isReaction()) {
                RxnMolecule rxn = RxnMolecule.getReaction(mol);
                display.setReactionArrow(rxn.getReactionArrow());
            }

            Molecule[] frags = mol.convertToFrags();

            // With a single-result display, each fragment's result is shown on its own with index
            // i. For example, three fragments open windows offset by 0, 30 and 60 pixels. A
            // multiple display collects all results and is shown once after the loop.
            for (int i = 0; i < frags.length; i++) {
                runPlugin(plugin, display, frags[i]);

                if (!display.isMultipleDisplay()) {
                    // The |= means one fragment with a shown result is enough to skip the error
                    // component.
                    componentDisplayed |= displayResult(display,
                            plugin.isOK(), i);
                }
            }

            if (display.isMultipleDisplay()) {
                componentDisplayed = displayResult(display, true, 0);
            }
        } else {
            runPlugin(plugin, display, mol);
            componentDisplayed = displayResult(display, plugin.isOK(), 0);
        }

        if (!componentDisplayed) {
            displayError(display);
        }
    }

    /**
     * checkMolecule runs before the molecule is set, so a molecule the plugin rejects throws
     * before any state changes. Results are stored only when run returns true.
     */
    private void runPlugin(CalculatorPlugin plugin,
                           CalculatorPluginDisplay<?> display,
                           Molecule molecule) throws PluginException {

        plugin.checkMolecule(molecule);
        plugin.setMolecule(molecule, true, false);

        if (plugin.run()) {
            display.store();
        }
    }

    /**
     * Shows the remark and the error component. The parameter panel's component, or null, is used
     * as the parent, with no offset.
     */
    private void displayError(CalculatorPluginDisplay<?> display) throws PluginException {
        displayResult(display.getParameterPanel() != null ?
                        display.getParameterPanel().getComponent() : null,
                display.getRemark(), display.getErrorComponent(),
                display.getTitle(),
                0);
    }

    /**
     * Returns true only when the run succeeded and the display produced a result component. The
     * parent is the parameter panel's component if there is one, or else the result component
     * itself. A successful display is cleared after showing, and a failed one has pop called.
     */
    private boolean displayResult(CalculatorPluginDisplay<?> display,
                                  boolean ok, int index) throws PluginException {
        Component comp = null;
        if (ok) {
            comp = display.getResultComponent();
            displayResult(display.getParameterPanel() != null ?
                            display.getParameterPanel().getComponent() :
                            comp,
                    display.getRemark(), comp, display.getTitle(),
                    index);
            display.clear();
        } else {
            display.pop();
        }
        return (comp != null);
    }

    /**
     * A non-null remark is always shown as a modal warning first, even when there is no component.
     * Then a JOptionPane is wrapped in a dialog, a JDialog or JFrame is shown directly, and any
     * other component is placed in a new dialog. The window and dialog branches both bind Escape
     * to hide the window.
     */
    private void displayResult(Component parent, String remark,
                               Component component, String title,
                               int index) throws PluginException {
        if (remark != null) {
            JOptionPane.showMessageDialog(parent, remark, "Warning",
                    JOptionPane.WARNING_MESSAGE);
        }

        if (component == null) {
            return;
        }

        if (component instanceof JOptionPane) {
            JDialog dialog = ((JOptionPane) component).createDialog(parent, title);
            dialog.setVisible(true);
            dialog.toFront();
        } else if (component instanceof JDialog ||
                component instanceof JFrame) {

            // Offsets later windows so they don't stack exactly. For example, index 2 moves a
            // window at (100, 100) to (160, 160).
            if (index > 0) {
                Point point = component.getLocation();
                component.setLocation(point.x + index * 30, point.y + index * 30);
            }

            ((RootPaneContainer) component).getRootPane().
                    registerKeyboardAction(event -> component.setVisible(false),
                            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                            JComponent.WHEN_IN_FOCUSED_WINDOW);

            component.setVisible(true);
        } else {
            try {
                JDialog dialog = createDialog(parent);
                dialog.setTitle(title);
                dialog.getContentPane().add(component);
                dialog.pack();
                dialog.setLocationRelativeTo(parent);
                if (index > 0) {
                    Point point = component.getLocation();
                    component.setLocation(point.x + index * 30, point.y + index * 30);
                }

                dialog.getRootPane().
                        registerKeyboardAction(event -> dialog.setVisible(false),
                                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                JComponent.WHEN_IN_FOCUSED_WINDOW);
                dialog.setVisible(true);
                dialog.toFront();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Owns the new dialog by the nearest enclosing Dialog, else the nearest Frame, else nothing.
     * SwingUtilities.getAncestorOfClass returns null for a null parent, which leads to an
     * ownerless dialog.
     */
    private static JDialog createDialog(Component parent) {
        Dialog pd = (Dialog) SwingUtilities.getAncestorOfClass(Dialog.class,
                parent);
        if (pd != null) {
            return new JDialog(pd);
        }
        Frame pw = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, parent);
        if (pw != null) {
            return new JDialog(pw);
        }
        return new JDialog();
    }

    /**
     * Reaches mpan, which is set only in run.
     */
    private void error(String msg, Throwable e) {
        mpan.getErrorDisplay().error(msg, e);
    }
}

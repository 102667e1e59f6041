/*
 * Drives PluginManagerImpl as a host would: menu records from init and getPluginRecords, the
 * toolfiles parameter that replaces them, and full runs that click OK in the options pane and
 * inspect the result or error window. Runs that need a screen are skipped when headless. They find
 * windows by polling the visible ones through SwingWindows, and an AfterEach step disposes every
 * window so that no test sees another's.
 */
package com.beldetia.calculations.gui;

import static com.beldetia.calculations.gui.SwingWindows.descendants;
import static com.beldetia.calculations.gui.SwingWindows.waitForWindow;
import static com.beldetia.calculations.gui.SwingWindows.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import beldetia.formats.MolImporter;
import beldetia.marvin.calculations.TautomerizationPlugin;
import beldetia.marvin.calculations.logPPlugin;
import beldetia.marvin.common.PluginManager.PluginRecord;
import beldetia.marvin.plugin.gui.OptionsPane;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.marvin.view.swing.modules.MolsFrame;
import beldetia.struc.Molecule;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The Tools-menu runner through the calls the host makes: init, getPluginRecords, runPlugin (once
 * to show the options pane, again from the pane's OK through the panel), then the result display.
 */
class PluginManagerImplTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own manager.
     */
    private final PluginManagerImpl manager = new PluginManagerImpl();

    @AfterEach
    void closeWindows() throws Exception {
        // invokeAndWait makes the disposal finish on the event thread before the next test begins.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /** A sketcher holding the molecule, wired to the manager as the host example wires it. */
    private SketchPanel host(String smiles, Properties params) throws Exception {
        SketchPanel panel = new SketchPanel(params);
        panel.setMol(MolImporter.importMol(smiles));
        // The listener hands runPlugin the action command as the plugin key, the sketcher's
        // current molecule, and 0.
        panel.addActionListener(e -> manager.runPlugin(e.getActionCommand(), panel.getMol(), 0));
        return panel;
    }

    @Test
    void toolsMenuListsThePluginsGroupByGroup() throws Exception {
        assertTrue(manager.init(host("CCO", new Properties())));
        List<PluginRecord> records = manager.getPluginRecords();
        // distinct keeps first-seen order, so this list is the order in which groups first appear.
        List<String> groups = records.stream().map(PluginRecord::getGroup).distinct().collect(Collectors.toList());
        assertEquals(List.of("Elemental Analysis", "Protonation", "Partitioning", "Isomers", "Conformation",
                "Geometry", "Other"), groups);
        // each group's entries come together
        for (int i = 1; i < records.size(); i++) {
            String g = records.get(i).getGroup();
            // Each record either stays in the previous record's group or starts the next group in
            // that order, so a group split in two fails here.
            assertTrue(g.equals(records.get(i - 1).getGroup()) || groups.indexOf(g) == groups.indexOf(records.get(i - 1).getGroup()) + 1);
        }
        // get fails the test with NoSuchElementException if no record has the key logp.
        PluginRecord logp = records.stream().filter(r -> r.getKey().equals("logp")).findFirst().get();
        assertEquals("logP", logp.getMenu());
        assertEquals("Partitioning", logp.getGroup());
        assertEquals('l', logp.getMnemonic());
    }

    @Test
    void toolfilesReplaceTheDefaultMenu() throws Exception {
        Properties params = new Properties();
        // One entry is a classpath resource and the other is missing; the missing file is skipped
        // while the other still loads, and its single Formula entry replaces the default menu.
        params.setProperty("toolfiles", "com/beldetia/calculations/gui/test-tools.properties,no-such-file.properties");
        assertTrue(manager.init(host("CCO", params)));
        List<PluginRecord> records = manager.getPluginRecords();
        assertEquals(1, records.size());
        assertEquals("Formula", records.get(0).getMenu());

        params.setProperty("toolfiles", "no-such-file.properties");
        // With no loadable file, init on a fresh manager returns false.
        assertFalse(new PluginManagerImpl().init(host("CCO", params)));
    }

    @Test
    void logPRunShowsItsValuesOnTheMolecule() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        runFromToolsMenu("CCO", "logp");

        // The result window is the first visible one that contains a ViewPanel.
        Window result = waitForWindow(w -> !descendants(w, ViewPanel.class).isEmpty());
        // The expected text comes from running logPPlugin directly on the same molecule and using
        // its own format, so the test fixes no number.
        logPPlugin plugin = new logPPlugin();
        plugin.setMolecule(MolImporter.importMol("CCO"));
        plugin.run();
        String text = String.join(" ", labelTexts(result));
        assertTrue(text.contains("logPTrue: " + plugin.format(plugin.getlogPTrue())), text);
        assertTrue(text.contains("increments: C1: "), text);
    }

    @Test
    void pKaValuesAreOnTheMoleculeOnTop() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        runFromToolsMenu("NCC(=O)O", "pka");

        Window result = waitForWindow(w -> !descendants(w, ViewPanel.class).isEmpty());
        // getM(0)[0] is the first molecule of the view's first cell; the pKa values are stored on
        // its atoms as string properties.
        Molecule top = descendants(result, ViewPanel.class).get(0).getM(0)[0];
        // In NCC(=O)O, atom 0 is the nitrogen and atom 4 is the hydroxyl oxygen, after C1, C2 and
        // the carbonyl oxygen 3.
        assertEquals("10", top.getAtom(0).getProperty("pKa"));
        assertEquals("4.2", top.getAtom(4).getProperty("pKa"));
    }

    @Test
    void tautomersAreShownOneInEachCell() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        runFromToolsMenu("CC(=O)CC(C)=O", "tautomers");

        MolsFrame frame = (MolsFrame) waitForWindow(w -> w instanceof MolsFrame);
        ViewPanel view = descendants(frame, ViewPanel.class).get(0);
        TautomerizationPlugin plugin = new TautomerizationPlugin();
        plugin.setMolecule(MolImporter.importMol("CC(=O)CC(C)=O"));
        plugin.run();
        // More than one tautomer is required, so the per-cell check compares several cells.
        assertTrue(plugin.getStructureCount() > 1);
        assertEquals(plugin.getStructureCount(), view.getCellCount());
        // Cell i is matched to structure i by atom count, so the view must keep the plugin's
        // order.
        for (int i = 0; i < view.getCellCount(); i++) {
            assertEquals(plugin.getStructure(i).getAtomCount(), view.getM(i)[0].getAtomCount());
        }
    }

    @Test
    void refusedLicenceIsReportedAndNoResultShown() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        runFromToolsMenu("CC(O)C(N)C", "stereoisomers");

        Window error = waitForWindow(w -> !descendants(w, JOptionPane.class).isEmpty());
        String message = String.valueOf(descendants(error, JOptionPane.class).get(0).getMessage());
        assertTrue(message.startsWith("Cannot run plugin: Stereoisomers"), message);
        assertTrue(message.contains("No valid license found for Isomers Plugin Group"), message);
        // After the refusal, no visible MolsFrame may exist.
        for (Window w : Window.getWindows()) {
            assertFalse(w.isVisible() && w instanceof MolsFrame);
        }
    }

    /** In a host of the molecule, the menu choice shows the options pane; its OK runs the plugin. */
    private void runFromToolsMenu(String smiles, String key) throws Exception {
        SketchPanel panel = host(smiles, new Properties());
        manager.init(panel);
        manager.runPlugin(key, panel.getMol(), 0);
        // The pane is awaited by polling for up to 30 s.
        OptionsPane pane = (OptionsPane) waitForWindow(w -> w instanceof OptionsPane);
        // The pane is raised and its focus is awaited before the click.
        SwingUtilities.invokeAndWait(() -> {
            pane.toFront();
            pane.requestFocus();
        });
        waitUntil(pane::isFocused);
        // Clicks the first button labelled exactly OK, on the event thread; doClick fires its
        // action listeners as a press would.
        SwingUtilities.invokeAndWait(() -> descendants(pane, AbstractButton.class).stream()
                .filter(b -> "OK".equals(b.getText())).findFirst().get().doClick());
    }

    private static List<String> labelTexts(Component c) {
        // Each HTML tag becomes a space, so "<b>logP</b>" yields " logP ", and the tests search
        // the joined text.
        return descendants(c, JLabel.class).stream().map(l -> l.getText().replaceAll("<[^>]*>", " "))
                .collect(Collectors.toList());
    }
}

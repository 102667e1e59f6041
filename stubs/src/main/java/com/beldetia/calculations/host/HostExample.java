/* A stand-in of the sketcher host program: it is the start of the screens. It opens a window with a plain sketcher holding the molecule given as a SMILES argument a Tools menu built from PluginManagerImpl, calling the plugin manager as the host does, and a Prediction menu opening the NMR and solubility prediction windows for the sketcher's molecule; licence refusals are shown in DemoPageDialog. */
package com.beldetia.calculations.host;

import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculations.ui.nmr.NMRPrediction;
import beldetia.calculations.ui.solubility.SolubilityPrediction;
import beldetia.formats.MolImporter;
import beldetia.license.LicenseException;
import beldetia.license.LicenseExceptionHandler;
import beldetia.marvin.common.PluginManager;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.Molecule;

import com.beldetia.calculations.gui.DemoPageDialog;
import com.beldetia.calculations.gui.PluginManagerImpl;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Usage: {@code HostExample [SMILES]}; "-Dtoolfiles=a.properties,b.properties" names other
 * Tools-menu configurations. Screens are started from the menus built in {@link #createMenuBar}.
 */
public final class HostExample {

    final JFrame frame = new JFrame("Calculations");
    final SketchPanel sketch = new SketchPanel(System.getProperties()) {
        /** A refused licence is shown in the demo page dialog, other errors as before. */
        private final ErrorDisplay errors = new ErrorDisplay() {
            @Override
            public void error(String message, Throwable t) {
                if (t instanceof LicenseException) {
                    showDemoPage((LicenseException) t);
                } else {
                    super.error(message, t);
                }
            }
        };

        @Override
        public ErrorDisplay getErrorDisplay() {
            return errors;
        }
    };
    final PluginManager plugins = new PluginManagerImpl();

    HostExample(Molecule mol) {
        sketch.setMol(mol);
        frame.setJMenuBar(createMenuBar());
        frame.getContentPane().add(sketch);
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                plugins.saveParameterSettings();
            }
        });
        frame.pack();
    }

    public static void main(String[] args) throws Exception {
        Molecule mol = MolImporter.importMol(args.length > 0 ? args[0] : "CC(=O)Oc1ccccc1C(=O)O");
        SwingUtilities.invokeAndWait(() -> new HostExample(mol).frame.setVisible(true));
    }

    private JMenuBar createMenuBar() {
        JMenuBar bar = new JMenuBar();
        bar.add(createToolsMenu());
        bar.add(createPredictionMenu());
        return bar;
    }

    /**
     * The prediction windows, each opened for the sketcher's molecule. A licence refusal is shown
     * in the demo page dialog.
     */
    JMenu createPredictionMenu() {
        JMenu menu = new JMenu("Prediction");
        menu.setMnemonic('P');
        for (NMRSpectrum.Nucleus nucleus : NMRSpectrum.Nucleus.values()) {
            JMenuItem nmr = new JMenuItem((nucleus == NMRSpectrum.Nucleus.H1 ? "1H" : "13C") + " NMR Prediction");
            nmr.addActionListener(e -> new NMRPrediction(sketch, nucleus).updateMolecule());
            menu.add(nmr);
        }
        JMenuItem solubility = new JMenuItem("Solubility Prediction");
        solubility.addActionListener(e -> {
            try {
                new SolubilityPrediction(sketch).updateMolecule();
            } catch (LicenseException ex) {
                showDemoPage(ex);
            }
        });
        menu.add(solubility);
        return menu;
    }

    /** The demo page dialog for the product that the refusal names ("<problem> for <product>."). */
    void showDemoPage(LicenseException ex) {
        String named = ex.getMessage().substring(LicenseExceptionHandler.getInstance().getProblemMessage().length() + " for ".length());
        new DemoPageDialog(named.substring(0, named.length() - 1), frame).show();
    }

    /**
     * The Tools menu: one submenu per plugin group. An options pane's OK comes back through the
     * sketcher as an action whose command is the plugin key, and runs the plugin.
     */
    JMenu createToolsMenu() {
        JMenu tools = new JMenu("Tools");
        tools.setMnemonic('T');
        if (!plugins.init(sketch)) {
            tools.setEnabled(false);
            return tools;
        }
        sketch.addActionListener(e -> plugins.runPlugin(e.getActionCommand(), sketch.getMol(), 0));
        Map<String, JMenu> groups = new LinkedHashMap<>();
        for (PluginManager.PluginRecord r : plugins.getPluginRecords()) {
            JMenu group = groups.computeIfAbsent(r.getGroup(), name -> {
                JMenu m = new JMenu(name);
                m.setMnemonic(r.getGroupMnemonic());
                tools.add(m);
                return m;
            });
            JMenuItem item = new JMenuItem(r.getMenu());
            item.setMnemonic(r.getMnemonic());
            item.addActionListener(e -> plugins.runPlugin(r.getKey(), sketch.getMol(), 0));
            group.add(item);
            if (r.getSeparatorIsNeededAfter()) {
                group.addSeparator();
            }
        }
        return tools;
    }
}

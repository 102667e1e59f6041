/* Stand-in for the framework's PluginManager: what a sketcher host asks of the Tools-menu plugin runner (its menu entries, and running one of them). */
package beldetia.marvin.common;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.struc.Molecule;

import java.util.List;

/**
 * The host calls {@link #init(MolPanel)} once, builds its Tools menu from
 * {@link #getPluginRecords()}, calls {@link #runPlugin(String, Molecule, Integer)} when an entry is
 * chosen (and again when the entry's options pane sends its OK to the panel), and
 * {@link #saveParameterSettings()} on exit.
 */
public interface PluginManager {

    /**
     * One Tools-menu entry.
     */
    interface PluginRecord {

        String getMenu();

        String getKey();

        char getMnemonic();

        String getGroup();

        char getGroupMnemonic();

        boolean getSeparatorIsNeededAfter();
    }

    /**
     * @param mpan the host's molecule panel
     * @return false if no plugin could be loaded
     */
    boolean init(MolPanel mpan);

    void saveParameterSettings();

    List<PluginRecord> getPluginRecords();

    /**
     * @param key the entry's key
     * @param molecule the molecule of the panel
     * @param icell the panel's cell the molecule comes from
     */
    void runPlugin(String key, Molecule molecule, Integer icell);
}

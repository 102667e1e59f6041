/*
 * Displays Markush enumeration results as a list of generated structures, unless the first result
 * type is "count", in which case the inherited default display is used. A parameter chooses
 * whether the structures are fused into one document. The title reports how many structures are
 * shown out of the library size.
 */
package com.beldetia.calculations.gui.display;

import beldetia.marvin.calculations.MarkushEnumerationPlugin;
import beldetia.marvin.plugin.PluginException;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;

public class MarkushEnumerationPluginDisplay extends MultipleMoleculeDisplay<MarkushEnumerationPlugin> {

	private boolean fusedMultipleMoleculeDisplay;
	
	public void setParameters(Properties params) {
        // A missing property, or any value other than "true" in any letter case, turns fused
        // display off.
        fusedMultipleMoleculeDisplay = "true".equalsIgnoreCase(params.getProperty("fusedmultiplemoleculedisplay"));
	}

    /**
     * Returns true if the first result type is "count".
     */
	@Override
    protected boolean isDefaultDisplay() {
        return "count".equals(getPlugin().getResultTypes()[0]);
    }

    @Override
	protected boolean isFusedMultipleMoleculeDisplay() {
		return fusedMultipleMoleculeDisplay;
	}
    
    @Override
    protected boolean isCleanNeeded() {
        return getPlugin().isCleanNeeded();
    }
    
    @Override
    protected String getCleaningOptions() {
        // These options are passed, with the view dimension, when cleaning is needed outside fused
        // mode.
        return "t2000";
    }

    @Override
    public String getTitle() {
        if (isDefaultDisplay()) {
            return super.getTitle();
        }
        try {
            MarkushEnumerationPlugin plugin = getPlugin();
            String librarySize = plugin.getLibrarySizeString();
            if (librarySize == null) {  // random structure(s)
                return new MessageFormat("{0}: {1} random structures", Locale.ENGLISH).format(
                        new Object[]{super.getTitle(), getLimitedResultSource().getRecordCountMax()});
            } else {
                // A structure count of -1 keeps the record maximum as the shown number; otherwise
                // the smaller of the two is used. For example, a filtered count of 50 with a
                // maximum of 100 and library size "1000" gives "Title: max. 50 out of 1000
                // structures".
                long count = plugin.getStructureCount();
                long countMax = getLimitedResultSource().getRecordCountMax();
                if (count != -1 && count < countMax) {
                    countMax = count;
                }
                return new MessageFormat("{0}: {1}{2} out of {3} structures", Locale.ENGLISH).format(
                        new Object[]{super.getTitle(), plugin.isFiltered() ? "max. " : "", countMax, librarySize});
            }
        } catch (PluginException e) {
            // If the plugin cannot report its counts, the plain title is shown instead.
            return super.getTitle();
        }
    }

    @Override
    protected long getMaxCount() throws PluginException {
        // getWarning compares this count with the display limit.
        return getPlugin().getLimitedStructureCount();
    }
    
}

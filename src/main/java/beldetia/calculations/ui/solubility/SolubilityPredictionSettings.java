/*
 * Stores the solubility window's preferences on top of PredictionSettings, chiefly the measurement
 * unit. The unit is kept as a short text value under PROPERTY_KEY_UNIT and mapped to and from
 * SolubilityUnit by getValueOf; setUnit fires a property change that SolubilityPrediction listens
 * to in order to recalculate.
 */
package beldetia.calculations.ui.solubility;

import beldetia.calculations.ui.PredictionSettings;
import beldetia.common.util.DotfileUtil;

import com.beldetia.calculations.solubility.SolubilityUnit;

import java.io.File;

public class SolubilityPredictionSettings extends PredictionSettings {

    /**
     * Per-user settings file located via DotfileUtil; DEFAULT_PROPERTY_PATH names the bundled
     * defaults.
     */
    private static final File PROPERTY_FILE = DotfileUtil.getDotFile("/calculations/solubility/solubility.properties");
    private static final String DEFAULT_PROPERTY_PATH = "/beldetia/calculations/ui/solubility/solubility.properties";

    public static final String PROPERTY_KEY_UNIT = "measurementUnit";

    @Override
    public File getPropertyFile() {
        return PROPERTY_FILE;
    }

    @Override
    public String getDefaultPropertyFile() {
        return DEFAULT_PROPERTY_PATH;
    }

    /**
     * Matching ignores case, and a missing or unrecognised value falls back to LOGS; "mol" yields
     * MOLPERL.
     */
    public SolubilityUnit getUnit() {
        String unit = getProperties().getProperty(PROPERTY_KEY_UNIT);
        if (unit == null) {
            return SolubilityUnit.LOGS;
        }
        if (unit.equalsIgnoreCase(getValueOf(SolubilityUnit.MGPERML))) {
            return SolubilityUnit.MGPERML;
        }
        if (unit.equalsIgnoreCase(getValueOf(SolubilityUnit.MOLPERL))) {
            return SolubilityUnit.MOLPERL;
        }
        return SolubilityUnit.LOGS;
    }

    public void setUnit(SolubilityUnit unit) {
        final SolubilityUnit old = getUnit();
        getProperties().setProperty(PROPERTY_KEY_UNIT, getValueOf(unit));
        // PropertyChangeSupport sends no event when the old and new units are equal, so choosing
        // the current unit does not re-run the prediction.
        getPropertyChangeSupport().firePropertyChange(PROPERTY_KEY_UNIT, old, unit);
    }

    private static String getValueOf(SolubilityUnit unit) {
        String result = null;
        switch (unit) {
            case MGPERML:
                result = "MG";
                break;
            case MOLPERL:
                result = "MOL";
                break;
            case LOGS:
                result = "LOGS";
        }
        return result;
    }

}

/*
 * Lazily built Swing Actions for the solubility prediction window. Each getter makes its Action on
 * the first call and returns that same instance afterwards. The plain actions call a method of the
 * prediction. The three unit actions call settings.setUnit and carry SELECTED_KEY. A listener on
 * the settings sets SELECTED_KEY again on every unit action created so far, so selectable menu
 * items bound to these actions follow the current unit.
 */
package beldetia.calculations.ui.solubility;

import com.beldetia.calculations.solubility.SolubilityUnit;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * The menu actions of the solubility prediction window. The unit actions carry their selected
 * state, which follows the settings.
 */
public class SolubilityActions {

    private final SolubilityPredictionSettings settings;
    private final SolubilityPrediction prediction;

    private Action exportPDF;
    private Action exit;
    private Action setLogSUnit;
    private Action setMolUnit;
    private Action setMgUnit;
    private Action restoreDefaultSettings;
    private Action showHelp;

    public SolubilityActions(SolubilityPredictionSettings settings, SolubilityPrediction prediction) {
        this.settings = settings;
        this.prediction = prediction;
        // The listener reacts to every property change of the settings, not only to unit changes;
        // updating the selection again is harmless.
        settings.getPropertyChangeSupport().addPropertyChangeListener(evt -> updateUnitSelection());
    }

    public Action getExportPDF() {
        if (exportPDF == null) {
            // The task is a lambda, so the prediction is called only when the action fires, not
            // when it is built.
            exportPDF = create("Export to PDF...", KeyEvent.VK_P, () -> prediction.exportPDF());
        }
        return exportPDF;
    }

    public Action getExit() {
        if (exit == null) {
            exit = create("Exit", KeyEvent.VK_X, () -> prediction.exit());
        }
        return exit;
    }

    public Action getSetLogSUnit() {
        if (setLogSUnit == null) {
            setLogSUnit = createUnit(SolubilityUnit.LOGS, KeyEvent.VK_L);
        }
        return setLogSUnit;
    }

    public Action getSetMolUnit() {
        if (setMolUnit == null) {
            setMolUnit = createUnit(SolubilityUnit.MOLPERL, KeyEvent.VK_M);
        }
        return setMolUnit;
    }

    public Action getSetMgUnit() {
        if (setMgUnit == null) {
            setMgUnit = createUnit(SolubilityUnit.MGPERML, KeyEvent.VK_G);
        }
        return setMgUnit;
    }

    public Action getRestoreDefaultSettings() {
        if (restoreDefaultSettings == null) {
            restoreDefaultSettings = create("Restore Default Settings", KeyEvent.VK_D, () -> prediction.restoreDefaultSettings());
        }
        return restoreDefaultSettings;
    }

    public Action getShowHelp() {
        if (showHelp == null) {
            showHelp = create("Solubility Predictor Help", KeyEvent.VK_H, () -> prediction.showHelp());
        }
        return showHelp;
    }

    private Action createUnit(SolubilityUnit unit, int mnemonic) {
        // The name is the unit's toString. The action only sets the unit; its own selected state
        // then changes through the settings listener.
        Action result = create(unit.toString(), mnemonic, () -> settings.setUnit(unit));
        // Sets the starting state from the current unit, because the listener only handles changes
        // made after this point.
        result.putValue(Action.SELECTED_KEY, settings.getUnit() == unit);
        return result;
    }

    /**
     * Checks for null because only the unit actions already fetched exist; any created later get
     * their state from createUnit.
     */
    private void updateUnitSelection() {
        SolubilityUnit unit = settings.getUnit();
        if (setLogSUnit != null) {
            setLogSUnit.putValue(Action.SELECTED_KEY, unit == SolubilityUnit.LOGS);
        }
        if (setMolUnit != null) {
            setMolUnit.putValue(Action.SELECTED_KEY, unit == SolubilityUnit.MOLPERL);
        }
        if (setMgUnit != null) {
            setMgUnit.putValue(Action.SELECTED_KEY, unit == SolubilityUnit.MGPERML);
        }
    }

    @SuppressWarnings("serial")
    private static Action create(String name, int mnemonic, Runnable task) {
        Action result = new AbstractAction(name) {
            @Override
            public void actionPerformed(ActionEvent e) {
                task.run();
            }
        };
        result.putValue(Action.MNEMONIC_KEY, mnemonic);
        return result;
    }
}

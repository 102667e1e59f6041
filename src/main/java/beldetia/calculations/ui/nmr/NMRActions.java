/*
 * Builds the Swing actions of the NMR prediction window on demand and caches them by a string key,
 * so every call of a getter returns the same Action object. Plain commands call a method of the
 * prediction. Toggles and choices also keep a selected state that is read from the settings. The
 * constructor adds one listener to the settings; any property change reruns every stored updater,
 * so each switch and choice re-reads its setting. Icons are classpath resources named after the
 * key; a key with no matching resource gives an action without an icon.
 */
package beldetia.calculations.ui.nmr;

import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculations.ui.nmr.result.NMRChartComponent;

import com.beldetia.chart.dataset.DataSet;

import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * The actions of the NMR prediction window's menus and toolbar. Switches and choices carry their
 * selected state, which follows the settings. Each action has an icon named after it in
 * /beldetia/icons/marvin/calculations/nmr/ and its name as tooltip, since the toolbar hides the text.
 */
public class NMRActions {

    /**
     * Icons are looked up as this path plus the key plus ".png", so changing a key also changes
     * which icon file is found.
     */
    private static final String ICON_PATH = "/beldetia/icons/marvin/calculations/nmr/";

    private final NMRPrediction prediction;
    private final NMRPredictionSettings settings;
    /**
     * Actions created so far, by key; because get() uses computeIfAbsent, the name and task passed
     * on a later call with an existing key are ignored and the first action is returned.
     */
    private final Map<String, Action> actions = new HashMap<>();
    /**
     * One updater per toggle or choice, added only when its action is first created, so calling a
     * getter again does not add a duplicate.
     */
    private final List<Runnable> selectionUpdaters = new ArrayList<>();

    public NMRActions(NMRPrediction prediction, NMRPredictionSettings settings) {
        this.prediction = prediction;
        this.settings = settings;
        // The listener ignores the property name: a change to any setting, even colours or
        // frequency, refreshes the selected state of every toggle and choice.
        settings.getPropertyChangeSupport().addPropertyChangeListener(evt -> selectionUpdaters.forEach(Runnable::run));
    }

    @SuppressWarnings("serial")
    private Action get(String key, String name, Consumer<Action> task) {
        // Builds the action only for an unknown key; that single instance is then shared by every
        // menu item and toolbar button that asks for it.
        return actions.computeIfAbsent(key, k -> {
            Action result = new AbstractAction(name) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The task receives this action, so a toggle can read the action's own
                    // SELECTED_KEY as the new value of its setting.
                    task.accept(this);
                }
            };
            URL icon = NMRActions.class.getResource(ICON_PATH + key + ".png");
            if (icon != null) {
                result.putValue(Action.SMALL_ICON, new ImageIcon(icon));
            }
            // The tooltip is the same text as the menu name.
            result.putValue(Action.SHORT_DESCRIPTION, name);
            return result;
        });
    }

    private Action command(String key, String name, Runnable task) {
        // Commands ignore the action argument and just run the task.
        return get(key, name, a -> task.run());
    }

    /** An on/off switch; its selected state is the setting's. */
    private Action toggle(String key, String name, BooleanSupplier state, Consumer<Boolean> set) {
        // Boolean.TRUE.equals maps a missing (null) SELECTED_KEY to false, so the setting is then
        // switched off rather than failing. Built on choice(), so its selected state follows the
        // setting.
        return choice(key, name, state, a -> set.accept(Boolean.TRUE.equals(a.getValue(Action.SELECTED_KEY))));
    }

    /** One of a group of choices; selected while the setting has its value. */
    private Action choice(String key, String name, BooleanSupplier state, Consumer<Action> task) {
        // Must be checked before get(), which inserts the key; checked afterwards it would always
        // be false and no updater would be registered.
        boolean created = !actions.containsKey(key);
        Action result = get(key, name, task);
        if (created) {
            // Copies the setting's current state into SELECTED_KEY; run once right away so a new
            // action starts in step with the saved settings.
            Runnable update = () -> result.putValue(Action.SELECTED_KEY, state.getAsBoolean());
            update.run();
            selectionUpdaters.add(update);
        }
        return result;
    }

    public Action getExportPDF() {
        return command("exportPDF", "Export to PDF...", prediction::exportPDF);
    }

    public Action getExportJCAMPDX() {
        return command("exportJCAMP", "Export Spectrum to JCAMP-DX...", prediction::exportSpectrum);
    }

    public Action getExportMolecule() {
        return command("exportMolecule", "Export Molecule...", prediction::exportMolecule);
    }

    public Action getImportJCAMPDX() {
        return command("importJCAMP", "Import Reference Spectrum from JCAMP-DX...", prediction::importSpectrum);
    }

    public Action getRemoveImportedSpectrum() {
        return command("removeReference", "Remove Reference Spectrum", prediction::removeReferenceSpectrum);
    }

    public Action getExit() {
        return command("exit", "Exit", prediction::exit);
    }

    public Action getReloadMolecule() {
        return command("reload", "Reload Molecule", prediction::updateMolecule);
    }

    public Action getSwitchCoupling() {
        return toggle("coupling", "Spin-Spin Coupling", settings::isCouplingNeeded, settings::setCouplingNeeded);
    }

    public Action getSwitchImplicitHMode() {
        return toggle("implicitH", "Implicit Hydrogen Mode", settings::isImplicitHMode, settings::setImplicitHMode);
    }

    public Action getDisplaySolventSelector() {
        return command("solvents", "Solvents...", prediction::displaySolventSelector);
    }

    public Action getDisplayTautomerSelector() {
        return command("tautomers", "Tautomers...", prediction::displayTautomerSelector);
    }

    public Action getClearTautomers() {
        return command("clearTautomers", "Clear Tautomers", prediction::clearTautomers);
    }

    public Action getRestoreDefaultSettings() {
        return command("defaults", "Restore Default Settings", prediction::restoreDefaultSettings);
    }

    public Action getSwitchToRealisticDisplay() {
        // Realistic and Peaks form one group over the render mode: choosing one changes the
        // setting, and the resulting property change reruns the updaters, which clears the other's
        // selected state.
        return choice("realistic", "Realistic Spectrum", () -> settings.getRenderMode() == DataSet.ValueType.LINE,
                a -> settings.setRenderMode(DataSet.ValueType.LINE));
    }

    public Action getSwitchToPeaksDisplay() {
        return choice("peaks", "Peaks", () -> settings.getRenderMode() == DataSet.ValueType.LINEPEAKS,
                a -> settings.setRenderMode(DataSet.ValueType.LINEPEAKS));
    }

    public Action getDisplayShifts() {
        // Shifts, Atom Numbers and No Labels form one group over the info type, each selected only
        // while the setting equals its type.
        return infoChoice("shiftLabels", "Chemical Shifts", NMRChartComponent.InformationType.SHIFT);
    }

    public Action getDisplayAtomNumbers() {
        return infoChoice("atomLabels", "Atom Numbers", NMRChartComponent.InformationType.ATOM_NUMBER);
    }

    public Action getDisplayNone() {
        return infoChoice("noLabels", "No Labels", NMRChartComponent.InformationType.NONE);
    }

    /**
     * The selected state compares the stored type with this choice's type, and choosing the action
     * stores that type.
     */
    private Action infoChoice(String key, String name, NMRChartComponent.InformationType type) {
        return choice(key, name, () -> settings.getInfoType() == type, a -> settings.setInfoType(type));
    }

    /**
     * A separate group over the reference info type, independent of the label choices for the
     * predicted spectrum.
     */
    public Action getReferenceDisplayShifts() {
        return choice("referenceShifts", "Peak Positions", () -> settings.getReferenceInfoType() == NMRChartComponent.InformationType.REFERENCE_MAXIMUMS,
                a -> settings.setReferenceInfoType(NMRChartComponent.InformationType.REFERENCE_MAXIMUMS));
    }

    public Action getReferenceDisplayNone() {
        return choice("referenceNone", "No Labels", () -> settings.getReferenceInfoType() == NMRChartComponent.InformationType.NONE,
                a -> settings.setReferenceInfoType(NMRChartComponent.InformationType.NONE));
    }

    public Action getSwitchTextOrientation() {
        // A command rather than a toggle: it flips the stored flag on each use and carries no
        // selected state.
        return command("textOrientation", "Switch Label Orientation", () -> settings.setVerticalText(!settings.isVerticalText()));
    }

    public Action getSetHzUnit() {
        // Hz and ppm form one group over the unit setting; the getter treats anything but "Hz" as
        // ppm, so ppm is selected by default.
        return choice("hz", "Hz", () -> settings.getUnit() == NMRSpectrum.Unit.Hz, a -> settings.setUnit(NMRSpectrum.Unit.Hz));
    }

    public Action getSetPpmUnit() {
        return choice("ppm", "ppm", () -> settings.getUnit() == NMRSpectrum.Unit.ppm, a -> settings.setUnit(NMRSpectrum.Unit.ppm));
    }

    public Action getSwitch1HIntegralDisplay() {
        // Both integral switches are named "Display Integral" but use different keys and settings,
        // so they are two separate actions.
        return toggle("integral1H", "Display Integral", settings::isDisplay1HIntegral, settings::setDisplay1HIntegral);
    }

    public Action getSwitch13CIntegralDisplay() {
        return toggle("integral13C", "Display Integral", settings::isDisplay13CIntegral, settings::setDisplay13CIntegral);
    }

    public Action getSwitchDisplayLegend() {
        return toggle("legend", "Display Legend", settings::isDisplayLegend, settings::setDisplayLegend);
    }

    public Action getConfigureColors() {
        return command("colors", "Colors...", prediction::showConfigureColors);
    }

    public Action getSwitchZoomFollowsSelection() {
        return toggle("zoomFollows", "Zoom Follows Selection", settings::isZoomFollows, settings::setZoomFollows);
    }

    public Action getSwitchSelectIndividualMultiplet() {
        return toggle("individual", "Select Individual Multiplets", settings::isSelectIndividualMultiplets, settings::setSelectIndividualMultiplets);
    }

    public Action getHorizontalZoomIn() {
        return command("hZoomIn", "Horizontal Zoom In", prediction::horizontalZoomIn);
    }

    public Action getHorizontalZoomOut() {
        return command("hZoomOut", "Horizontal Zoom Out", prediction::horizontalZoomOut);
    }

    public Action getVerticalZoomIn() {
        return command("vZoomIn", "Vertical Zoom In", prediction::verticalZoomIn);
    }

    public Action getVerticalZoomOut() {
        return command("vZoomOut", "Vertical Zoom Out", prediction::verticalZoomOut);
    }

    public Action getResetZoom() {
        return command("resetZoom", "Reset Zoom", prediction::resetZoom);
    }

    /** Enabled while a reference spectrum is loaded. */
    public Action getScaleUpReference() {
        // Starts disabled; nothing in this class enables it, so that is left to the code that
        // loads a reference spectrum.
        return disabledAtFirst("scaleUp", "Scale Up Reference", prediction::scaleUpReference);
    }

    public Action getScaleDownReference() {
        return disabledAtFirst("scaleDown", "Scale Down Reference", prediction::scaleDownReference);
    }

    private Action disabledAtFirst(String key, String name, Runnable task) {
        // Checked before command() inserts the key, so the action is disabled only when first
        // created and a later getter call does not undo an enabling done elsewhere.
        boolean created = !actions.containsKey(key);
        Action result = command(key, name, task);
        if (created) {
            result.setEnabled(false);
        }
        return result;
    }

    public Action getShowHelp() {
        return command("help", "NMR Predictor Help", prediction::showHelp);
    }

    public Action getShowQuickHelpInMenu() {
        return command("quickHelpMenu", "Quick Help", prediction::showQuickHelp);
    }

    public Action getShowQuickHelpInToolbar() {
        // The menu and toolbar entries use different keys, so they are two separate Action objects
        // that run the same method and can be enabled or changed independently.
        return command("quickHelp", "Quick Help", prediction::showQuickHelp);
    }
}

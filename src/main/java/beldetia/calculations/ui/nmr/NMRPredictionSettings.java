/*
 * Keeps the NMR window settings as string entries in the properties object inherited from
 * PredictionSettings, pointed here at a per-user dot file and a default classpath resource. Each
 * getter parses its entry on every call and, apart from the frequency, falls back to a default
 * when the entry is missing or cannot be parsed. Each setter writes the string and then fires a
 * property change named by its key, with the old and new typed values. The nucleus is a plain
 * field: it is not stored in the properties and its setter fires no event. applySettings copies
 * the settings that affect the calculation onto a spectrum.
 */
package beldetia.calculations.ui.nmr;

import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculations.ui.PredictionSettings;
import beldetia.calculations.ui.nmr.result.NMRChartComponent;
import beldetia.common.util.DotfileUtil;

import com.beldetia.chart.dataset.DataSet;

import java.awt.Color;
import java.io.File;

/**
 * <p>Settings of the NMR prediction window. Every setter fires a property change named after the
 * setting (see the PROPERTY_KEY constants); the nucleus is given by the host and not saved.</p>
 */
public class NMRPredictionSettings extends PredictionSettings {

    /**
     * Returned by getPropertyFile and getDefaultPropertyFile for the base class; the second is a
     * classpath resource path, not a file.
     */
    private static final File PROPERTY_FILE = DotfileUtil.getDotFile("/calculations/nmr/nmr.properties");
    private static final String DEFAULT_PROPERTY_PATH = "/beldetia/calculations/ui/nmr/nmr.properties";

    /**
     * Each key is both the name of the stored entry and the name of the fired property change, so
     * renaming one changes what listeners receive, and an existing saved file with the old name
     * falls back to defaults.
     */
    public static final String PROPERTY_KEY_COUPLING = "coupling";
    public static final String PROPERTY_KEY_FREQUENCY = "frequency";
    public static final String PROPERTY_KEY_IMPLICIT_H_MODE = "implicitHmode";
    public static final String PROPERTY_KEY_UNIT = "measurementUnit";
    public static final String PROPERTY_KEY_DISPLAY_DIFFERENCE = "displayDifference";
    public static final String PROPERTY_KEY_LEGEND_DISPLAY = "legendDisplay";
    public static final String PROPERTY_KEY_HIGHLIGHT_COLOR = "highlightColor";
    public static final String PROPERTY_KEY_SELECTION_COLOR = "selectionColor";
    public static final String PROPERTY_KEY_MULTIPLET_SELECTION = "multipletSelection";
    public static final String PROPERTY_KEY_INTEGRAL_13C = "integral13C";
    public static final String PROPERTY_KEY_INTEGRAL_1H = "integral1H";
    public static final String PROPERTY_KEY_INFO_TYPE = "infoType";
    public static final String PROPERTY_KEY_INTEGRAL_COLOR = "integralColor";
    public static final String PROPERTY_KEY_REFERENCE_COLOR = "referenceColor";
    public static final String PROPERTY_KEY_REFERENCE_INFO_TYPE = "referenceInfoType";
    public static final String PROPERTY_KEY_RENDER_MODE = "renderMode";
    public static final String PROPERTY_KEY_SPECTRUM_COLOR = "spectrumColor";
    public static final String PROPERTY_KEY_VERTICAL_TEXT = "verticalText";
    public static final String PROPERTY_KEY_ZOOM_FOLLOWS = "zoomFollows";

    /**
     * Starts as H1 on every new instance, because it is never read from or written to the
     * properties.
     */
    private NMRSpectrum.Nucleus nucleus = NMRSpectrum.Nucleus.H1;

    @Override
    public File getPropertyFile() {
        return PROPERTY_FILE;
    }

    @Override
    public String getDefaultPropertyFile() {
        return DEFAULT_PROPERTY_PATH;
    }

    /**
     * Puts the unit, frequency, coupling and hydrogen mode of these settings on the spectrum.
     */
    public void applySettings(NMRSpectrum spectrum) {
        // Reads each setting at call time, so later changes do not reach a spectrum that was
        // already configured.
        spectrum.setUnit(getUnit());
        spectrum.setFrequency(getFrequency());
        spectrum.setCouplingNeeded(isCouplingNeeded());
        spectrum.setImplicitHydrogenMode(isImplicitHMode());
    }

    public NMRSpectrum.Nucleus getNucleus() {
        return nucleus;
    }

    public void setNucleus(NMRSpectrum.Nucleus nucleus) {
        this.nucleus = nucleus;
    }

    public double getFrequency() {
        // A missing entry gives 400.0; a stored string that is not a number makes
        // Double.parseDouble throw NumberFormatException instead of falling back.
        return Double.parseDouble(getProperties().getProperty(PROPERTY_KEY_FREQUENCY, "400.0"));
    }

    /**
     * The old value is read by getFrequency() while the arguments are evaluated, before set()
     * overwrites the entry, so the event carries the previous value.
     */
    public void setFrequency(double frequency) {
        set(PROPERTY_KEY_FREQUENCY, String.valueOf(frequency), getFrequency(), frequency);
    }

    public NMRSpectrum.Unit getUnit() {
        // Only the exact string "Hz" yields Hz; a missing entry or any other text, for example
        // "hz", yields ppm.
        return NMRSpectrum.Unit.Hz.name().equals(getProperties().getProperty(PROPERTY_KEY_UNIT)) ? NMRSpectrum.Unit.Hz : NMRSpectrum.Unit.ppm;
    }

    public void setUnit(NMRSpectrum.Unit unit) {
        set(PROPERTY_KEY_UNIT, unit.name(), getUnit(), unit);
    }

    /** LINE (realistic) or LINEPEAKS (peaks). */
    public DataSet.ValueType getRenderMode() {
        // Only "LINEPEAKS" yields LINEPEAKS; anything else, missing included, reads back as LINE,
        // even if setRenderMode stored another ValueType name.
        return DataSet.ValueType.LINEPEAKS.name().equals(getProperties().getProperty(PROPERTY_KEY_RENDER_MODE)) ? DataSet.ValueType.LINEPEAKS : DataSet.ValueType.LINE;
    }

    public void setRenderMode(DataSet.ValueType mode) {
        set(PROPERTY_KEY_RENDER_MODE, mode.name(), getRenderMode(), mode);
    }

    public NMRChartComponent.InformationType getInfoType() {
        return infoType(PROPERTY_KEY_INFO_TYPE, NMRChartComponent.InformationType.SHIFT);
    }

    public void setInfoType(NMRChartComponent.InformationType type) {
        set(PROPERTY_KEY_INFO_TYPE, type.name(), getInfoType(), type);
    }

    public NMRChartComponent.InformationType getReferenceInfoType() {
        return infoType(PROPERTY_KEY_REFERENCE_INFO_TYPE, NMRChartComponent.InformationType.NONE);
    }

    public void setReferenceInfoType(NMRChartComponent.InformationType type) {
        set(PROPERTY_KEY_REFERENCE_INFO_TYPE, type.name(), getReferenceInfoType(), type);
    }

    /**
     * Shared by both info-type getters so that the label settings and the reference-label settings
     * parse in the same way.
     */
    private NMRChartComponent.InformationType infoType(String key, NMRChartComponent.InformationType fallback) {
        try {
            // A missing key passes the fallback's name, so it returns the fallback; an unknown
            // name makes valueOf throw IllegalArgumentException, which is also turned into the
            // fallback.
            return NMRChartComponent.InformationType.valueOf(getProperties().getProperty(key, fallback.name()));
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    public boolean isCouplingNeeded() {
        return flag(PROPERTY_KEY_COUPLING);
    }

    public void setCouplingNeeded(boolean coupling) {
        setFlag(PROPERTY_KEY_COUPLING, coupling);
    }

    public boolean isImplicitHMode() {
        return flag(PROPERTY_KEY_IMPLICIT_H_MODE);
    }

    public void setImplicitHMode(boolean mode) {
        setFlag(PROPERTY_KEY_IMPLICIT_H_MODE, mode);
    }

    public boolean isDisplayDifference() {
        return flag(PROPERTY_KEY_DISPLAY_DIFFERENCE);
    }

    public void setDisplayDifference(boolean display) {
        setFlag(PROPERTY_KEY_DISPLAY_DIFFERENCE, display);
    }

    public boolean isDisplayLegend() {
        return flag(PROPERTY_KEY_LEGEND_DISPLAY);
    }

    public void setDisplayLegend(boolean display) {
        setFlag(PROPERTY_KEY_LEGEND_DISPLAY, display);
    }

    public boolean isSelectIndividualMultiplets() {
        return flag(PROPERTY_KEY_MULTIPLET_SELECTION);
    }

    public void setSelectIndividualMultiplets(boolean individual) {
        setFlag(PROPERTY_KEY_MULTIPLET_SELECTION, individual);
    }

    public boolean isZoomFollows() {
        return flag(PROPERTY_KEY_ZOOM_FOLLOWS);
    }

    public void setZoomFollows(boolean follows) {
        setFlag(PROPERTY_KEY_ZOOM_FOLLOWS, follows);
    }

    public boolean isVerticalText() {
        return flag(PROPERTY_KEY_VERTICAL_TEXT);
    }

    public void setVerticalText(boolean vertical) {
        setFlag(PROPERTY_KEY_VERTICAL_TEXT, vertical);
    }

    public boolean isDisplay1HIntegral() {
        return flag(PROPERTY_KEY_INTEGRAL_1H);
    }

    public void setDisplay1HIntegral(boolean display) {
        setFlag(PROPERTY_KEY_INTEGRAL_1H, display);
    }

    public boolean isDisplay13CIntegral() {
        return flag(PROPERTY_KEY_INTEGRAL_13C);
    }

    public void setDisplay13CIntegral(boolean display) {
        setFlag(PROPERTY_KEY_INTEGRAL_13C, display);
    }

    public Color getHighlightColor() {
        return color(PROPERTY_KEY_HIGHLIGHT_COLOR, Color.orange);
    }

    public void setHighlightColor(Color color) {
        setColor(PROPERTY_KEY_HIGHLIGHT_COLOR, getHighlightColor(), color);
    }

    public Color getSelectionColor() {
        return color(PROPERTY_KEY_SELECTION_COLOR, Color.blue);
    }

    public void setSelectionColor(Color color) {
        setColor(PROPERTY_KEY_SELECTION_COLOR, getSelectionColor(), color);
    }

    public Color getSpectrumColor() {
        return color(PROPERTY_KEY_SPECTRUM_COLOR, Color.black);
    }

    public void setSpectrumColor(Color color) {
        setColor(PROPERTY_KEY_SPECTRUM_COLOR, getSpectrumColor(), color);
    }

    public Color getReferenceColor() {
        return color(PROPERTY_KEY_REFERENCE_COLOR, Color.green.darker());
    }

    public void setReferenceColor(Color color) {
        setColor(PROPERTY_KEY_REFERENCE_COLOR, getReferenceColor(), color);
    }

    public Color getIntegralColor() {
        return color(PROPERTY_KEY_INTEGRAL_COLOR, Color.magenta);
    }

    public void setIntegralColor(Color color) {
        setColor(PROPERTY_KEY_INTEGRAL_COLOR, getIntegralColor(), color);
    }

    private boolean flag(String key) {
        // Boolean.parseBoolean is true only for "true" in any letter case, so a missing entry or
        // any other text reads as false.
        return Boolean.parseBoolean(getProperties().getProperty(key));
    }

    private void setFlag(String key, boolean value) {
        set(key, String.valueOf(value), flag(key), value);
    }

    private Color color(String key, Color fallback) {
        String value = getProperties().getProperty(key);
        try {
            // Color.decode accepts the forms Integer.decode does, such as "#FF8000" or "0xFF8000";
            // a malformed value throws NumberFormatException and the fallback colour is used.
            return value == null ? fallback : Color.decode(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private void setColor(String key, Color old, Color color) {
        set(key, colorToString(color), old, color);
    }

    /**
     * All setters funnel through here. The entry is written before the event is fired, so
     * listeners that call a getter, such as the action updaters, already see the new value.
     * PropertyChangeSupport fires nothing when old and new are equal and non-null, so setting a
     * value to its current one writes the entry but notifies no one.
     */
    private void set(String key, String value, Object old, Object now) {
        getProperties().setProperty(key, value);
        getPropertyChangeSupport().firePropertyChange(key, old, now);
    }
}

package beldetia.calculations.ui.nmr.tautomers;

import beldetia.calculations.nmr.NMRCalculator;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.license.HasSpecialLicenseRule;
import beldetia.struc.Molecule;

import java.beans.PropertyChangeSupport;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Holds all relevant data that's connected with a tautomer.
 */
@HasSpecialLicenseRule
public class TautomerInfo {
    private int index;
    private Molecule tautomer;
    private double distribution;
    private double multiplier;
    private boolean needed;
    private String name;
    /**
     * Locale.ENGLISH keeps the grouping separator fixed whatever the default locale is.
     */
    public static final DecimalFormat FORMATTER = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
    public static final String PROPERTY_KEY_DISTRIBUTION = "distributionChanged";
    public static final String PROPERTY_KEY_NEEDED = "neededChanged";
    public static final String PROPERTY_KEY_MULTIPLIER = "multiplierChanged";
    public static final String PROPERTY_KEY_TAUTOMER = "tautomerChanged";

    /**
     * Listeners are notified for tautomer, distribution, needed and multiplier changes; setName
     * and setIndex fire no events.
     */
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    /**
     * Gets the tautomer structure.
     * @return value of the current tautomer structure
     */
    public Molecule getTautomer() {
        return tautomer;
    }

    /**
     * Sets a new tautomer structure for this tautomer info.
     * @param tautomer value of the new tautomer structure
     */
    public void setTautomer(Molecule tautomer) {
        Molecule oldValue = this.tautomer;
        this.tautomer = tautomer;
        support.firePropertyChange(PROPERTY_KEY_TAUTOMER, oldValue, tautomer);
    }

    /**
     * Gets the calculated distribution.
     * @return current value of the distribution
     */
    public double getDistribution() {
        return distribution;
    }

    /**
     * Sets the calculated distribution. The multiplier's value will be overwritten with the distribution's value.
     * @param distribution value of the new prediction
     */
    public void setDistribution(double distribution) {
        double oldValue = this.distribution;
        this.distribution = distribution;
        // The multiplier is reset to the new distribution without a multiplier event; only the
        // distribution event fires.
        this.multiplier = distribution;
        support.firePropertyChange(PROPERTY_KEY_DISTRIBUTION, oldValue, distribution);
    }

    /**
     * Gets the distribution multiplier.
     * @return value of the multiplier
     */
    public double getMultiplier() {
        return multiplier;
    }

    /**
     * Sets the distribution multiplier.
     * @param multiplier value of the new multiplier
     */
    public void setMultiplier(double multiplier) {
        double oldValue = this.multiplier;
        this.multiplier = multiplier;
        support.firePropertyChange(PROPERTY_KEY_MULTIPLIER, oldValue, multiplier);
    }

    /**
     * Gets whether the tautomer is needed.
     * @return <code>true</code> if the tautomer is needed <code>false</code> otherwise
     */
    public boolean isNeeded() {
        return needed;
    }

    /**
     * Sets whether the tautomer is needed
     * @param needed <code>true</code> if the tautomer is needed
     */
    public void setNeeded(boolean needed) {
        boolean oldValue = this.needed;
        this.needed = needed;
        support.firePropertyChange(PROPERTY_KEY_NEEDED, oldValue, needed);
    }

    /**
     * Gets the tautomer' name.
     * @return name of the tautomer
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the tautomer's name.
     * @param name new name of the tautomer
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets a spectrum based on the {@link TautomerInfo}' tautomer. The spectrum is calculated based on the given
     * {@link NMRSpectrum.Nucleus}.
     * @param info {@link TautomerInfo} for spectrum calculation.
     * @param nucleus {@link NMRSpectrum.Nucleus} of interest.
     * @return spectrum the calculated spectrum belonging to the predicted {@link TautomerInfo},
     * or <code>null</code> if it has no tautomer structure.
     */
    public static NMRSpectrum getSpectrum(TautomerInfo info, NMRSpectrum.Nucleus nucleus) {
        Molecule molecule = info.getTautomer();
        if (molecule == null) {
            return null;
        }
        // A fresh calculator is built on every call, one per nucleus.
        NMRCalculator.Builder builder = new NMRCalculator.Builder();
        builder.setNucleus(nucleus);
        NMRCalculator calculator = builder.build();
        NMRSpectrum result = calculator.calculate(molecule);
        result.setName(info.getName());
        return result;
    }

    @Override
    public String toString() {
        // Used as the display text wherever this object is shown as a string; may be null if no
        // name was set.
        return name;
    }

    /**
     * Gets the index of the tautomer.
     * @return index of the tautomer;
     */
    public int getIndex() {
        return index;
    }

    /**
     * Sets the index of the tautomer.
     * @param index index to identify the tautomer
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Gets whether this is a valid selection. Valid means that if the TautomerInfo is needed,
     * its multiplier should be greater than 0.001.
     * @return <code>true</code> if selection is valid <code>false</code> otherwise.
     */
    public boolean isValid() {
        // Unselected tautomers are always valid; selected ones need a multiplier above 0.001, so
        // exactly 0.001 is invalid.
        return !needed || multiplier > 0.001;
    }

    public String getDebugText() {
        StringBuilder builder = new StringBuilder("Tautomer Info[");
        builder.append("name=");
        builder.append(getName());
        builder.append(", needed=");
        builder.append(isNeeded());
        builder.append(", distribution=");
        builder.append(getDistribution());
        builder.append(", multiplier=");
        builder.append(getMultiplier());
        builder.append(", valid=");
        builder.append(isValid());
        // Ends with a newline and no closing bracket.
        builder.append("\n");
        return builder.toString();
    }

    public PropertyChangeSupport getPropertyChangeSupport() {
        return support;
    }
}

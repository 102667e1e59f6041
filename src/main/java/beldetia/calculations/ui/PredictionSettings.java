package beldetia.calculations.ui;

import java.awt.Color;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Prediction settings that can be saved and loaded from a properties file.
 */
public abstract class PredictionSettings {
    /**
     * Holds defaults overlaid by user values; it is replaced, not cleared, on each load.
     */
    private Properties properties;

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * Create new prediction setting
     */
    protected PredictionSettings() {
        // load() calls the abstract file getters from this constructor, so subclasses must return
        // valid values before their own fields are initialised.
        this.properties = new Properties();
        load();
    }

    /**
     * <p>Restore default settings from the properties file. Fires a property change event with a null property name.</p>
     */
    public void restoreDefaultSettings() {
        // Discards user values in memory only; the user file is untouched until save().
        try {
            properties = new Properties();
            properties.load(PredictionSettings.class.getResourceAsStream(getDefaultPropertyFile()));
            // A null property name tells listeners that every setting may have changed.
            changeSupport.firePropertyChange(null, null, this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>Returns the support that notifies the change listeners.</p>
     *
     * @return The property change support of these settings.
     */
    public PropertyChangeSupport getPropertyChangeSupport() {
        return changeSupport;
    }

    /**
     * <p>Load settings from the properties file.</p>
     */
    public final void load() {
        try {
            properties = new Properties();
            properties.load(PredictionSettings.class.getResourceAsStream(getDefaultPropertyFile()));
            // User values are loaded after the defaults, so any key present in both takes the
            // user's value.
            if (getPropertyFile().exists()) {
                try (FileInputStream in = new FileInputStream(getPropertyFile())) {
                    properties.load(in);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>Returns the user's properties file, in which the user's settings are saved.</p>
     *
     * @return The user's properties file.
     */
    public abstract File getPropertyFile();

    /**
     * <p>Returns the default properties file.</p>
     *
     * @return The default properties file.
     */
    public abstract String getDefaultPropertyFile();

    /**
     * <p>Save the user's settings into the user's properties file.</p>
     */
    public final void save() {
        try {
            //setup settings file directory
            File propertyDirectory = getPropertyFile().getParentFile();
            // A property file without a parent directory makes getParentFile return null, which
            // throws here.
            if (!propertyDirectory.exists()) {
                propertyDirectory.mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(getPropertyFile())) {
                // Writes all keys, including unchanged defaults, into the user file.
                properties.store(out, "Prediction properties");
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }

    }

    protected Properties getProperties() {
        return properties;
    }

    protected String colorToString(final Color color) {
        // getRGB includes alpha in the top byte, and the substring drops its two hex digits.
        // Opaque red gives "ffff0000", which becomes "#ff0000". Alpha below 0x10 yields fewer than
        // 8 digits, so this cut would be wrong.
        String rgb = Integer.toHexString(color.getRGB());
        return "#" + rgb.substring(2);
    }
}

package com.beldetia.calculations.gui;

import beldetia.common.util.DotfileUtil;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.plugin.gui.OptionsPane;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

/**
 * The Tools-menu entries of the calculator plugins, read from a configuration such as
 * "/xjars/plugins.properties" (format in its top comment): for each entry the menu data, the
 * plugin class and the parameters its options pane starts with. Creates the entries' options
 * panes and, for each run, a fresh plugin with its display.
 * <p>
 * The options panes' values are saved by {@link #saveParameterSettings()} to the user's
 * "calculations/plugins.properties" settings file and read back when the panes are created.
 * </p>
 */
public class PluginFactory {

    /**
     * A classpath resource, read by load().
     */
    private static final String DEFAULT_CONFIG = "/xjars/plugins.properties";
    /**
     * Resolved by DotfileUtil.getDotFile for both reading and saving.
     */
    private static final String SETTINGS_FILE = "/calculations/plugins.properties";

    /**
     * One configured entry.
     */
    private static final class Entry {
        String key;
        int order;
        String menu;
        char mnemonic;
        String group;
        char groupMnemonic;
        boolean separator;
        String className;
        Properties parameters = new Properties();
        /**
         * Created on first getOptionsPane and kept, so saveParameterSettings writes only panes
         * that were opened.
         */
        OptionsPane optionsPane;
    }

    private final List<Entry> entries = new ArrayList<>();
    private ActionListener okListener;
    private Component parentComponent;

    /**
     * Sets the listener that gets the options panes' OK (an action whose command is the entry's
     * key).
     */
    public void setOKActionListener(ActionListener l) {
        okListener = l;
    }

    /**
     * Sets the parent of the options panes and of the displays' windows.
     */
    public void setParentComponent(Component parent) {
        parentComponent = parent;
    }

    /**
     * Loads the default configuration, "/xjars/plugins.properties" from the classpath.
     */
    public void load() throws PluginException {
        Properties props = new Properties();
        // getResourceAsStream returns null for a missing resource, so that case is turned into a
        // PluginException here.
        try (InputStream is = PluginFactory.class.getResourceAsStream(DEFAULT_CONFIG)) {
            if (is == null) {
                throw new PluginException("Configuration not found: " + DEFAULT_CONFIG);
            }
            props.load(is);
        } catch (IOException e) {
            throw new PluginException(e);
        }
        load(props);
    }

    /**
     * Adds the entries of a configuration; an entry with a key already loaded replaces it.
     */
    public void load(Properties props) throws PluginException {
        // Every value is parsed before any entry is replaced, so a bad entry throws and leaves the
        // current entries unchanged.
        List<Entry> loaded = new ArrayList<>();
        for (String key : props.stringPropertyNames()) {
            loaded.add(parse(key, props.getProperty(key).trim()));
        }
        for (Entry e : loaded) {
            entries.removeIf(old -> old.key.equals(e.key));
        }
        entries.addAll(loaded);
        // Sorted by order, with ties broken by key. Indexes can shift after every load, so callers
        // must look them up again, for example with getPluginIndex.
        entries.sort(Comparator.comparingInt((Entry e) -> e.order).thenComparing(e -> e.key));
    }

    /**
     * Reads "|order|menu|mnemonic|group|group mnemonic|separator|class|parameters", the first
     * character being the delimiter.
     */
    private static Entry parse(String key, String value) throws PluginException {
        if (value.isEmpty()) {
            throw new PluginException("Empty entry: " + key);
        }
        String delim = value.substring(0, 1);
        // Pattern.quote keeps a delimiter such as '|' from being read as regex syntax. The limit
        // -1 keeps trailing empty fields. Example: "|10|Menu|M|Group|G|false|a.B|x=1;y=2" yields
        // eight fields. Fields past the eighth are ignored.
        String[] f = value.substring(1).split(java.util.regex.Pattern.quote(delim), -1);
        if (f.length < 7) {
            throw new PluginException("Entry " + key + " has " + f.length + " fields, 7 or 8 needed: " + value);
        }
        Entry e = new Entry();
        e.key = key;
        try {
            e.order = Integer.parseInt(f[0].trim());
        } catch (NumberFormatException x) {
            throw new PluginException("Entry " + key + ": the order is no number: " + f[0]);
        }
        e.menu = f[1].trim();
        e.mnemonic = mnemonic(f[2]);
        e.group = f[3].trim();
        e.groupMnemonic = mnemonic(f[4]);
        // Only "true", in any case, gives a separator; anything else means none.
        e.separator = Boolean.parseBoolean(f[5].trim());
        e.className = f[6].trim();
        if (f.length > 7) {
            // Parameters are "name=value" pairs separated by ';', so a value cannot contain ';'. A
            // piece with no name before '=' is skipped.
            for (String p : f[7].split(";")) {
                int eq = p.indexOf('=');
                if (eq > 0) {
                    e.parameters.setProperty(p.substring(0, eq).trim(), p.substring(eq + 1).trim());
                }
            }
        }
        return e;
    }

    /** The first character, or 0 for none ("" or "-"). */
    private static char mnemonic(String s) {
        s = s.trim();
        return s.isEmpty() || "-".equals(s) ? 0 : s.charAt(0);
    }

    public int getCount() {
        return entries.size();
    }

    public String getMenu(int i) {
        return entries.get(i).menu;
    }

    public String getKey(int i) {
        return entries.get(i).key;
    }

    public char getMnemonic(int i) {
        return entries.get(i).mnemonic;
    }

    public String getGroup(int i) {
        return entries.get(i).group;
    }

    public char getGroupMnemonic(int i) {
        return entries.get(i).groupMnemonic;
    }

    /**
     * Returns true if the menu needs a separator after the entry.
     */
    public boolean getSeparator(int i) {
        return entries.get(i).separator;
    }

    /**
     * Returns the index of the entry with the key, -1 if there is none.
     */
    public int getPluginIndex(String key) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).key.equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the entry's options pane, created on first use with the configured parameters
     * (saved values override them).
     */
    public OptionsPane getOptionsPane(int i) throws PluginException {
        Entry e = entry(i);
        if (e.optionsPane == null) {
            // Saved values are looked up as "key.name" and only for names in the configuration, so
            // a saved value for a parameter no longer configured is ignored. Settings are read
            // once, when the pane is created.
            Properties start = new Properties();
            start.putAll(e.parameters);
            Properties saved = readSettings();
            for (String name : e.parameters.stringPropertyNames()) {
                String v = saved.getProperty(e.key + "." + name);
                if (v != null) {
                    start.setProperty(name, v);
                }
            }
            e.optionsPane = new OptionsPane(parentComponent, e.menu, e.key, start, okListener);
        }
        return e.optionsPane;
    }

    /**
     * Creates a new plugin of the entry and its display.
     */
    public CalculatorPluginDisplay<?> getDisplay(int i) throws PluginException {
        // A new plugin and display on every call; nothing is cached.
        CalculatorPlugin plugin = CalculatorPlugin.create(entry(i).className);
        CalculatorPluginDisplay<?> display = CalculatorPluginDisplayRegistry.createDisplay(plugin);
        display.setPluginUnchecked(plugin);
        display.parent = parentComponent;
        return display;
    }

    /**
     * Saves the values of the options panes created so far to the user's settings file.
     */
    public void saveParameterSettings() {
        // Starts from the saved file, so values for entries whose panes were not created this time
        // are kept.
        Properties settings = readSettings();
        for (Entry e : entries) {
            if (e.optionsPane != null) {
                Properties values = new Properties();
                e.optionsPane.getParameters(values);
                for (String name : values.stringPropertyNames()) {
                    settings.setProperty(e.key + "." + name, values.getProperty(name));
                }
            }
        }
        File file = DotfileUtil.getDotFile(SETTINGS_FILE);
        file.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            settings.store(os, "Tools menu plugin parameters");
        } catch (IOException x) {
            // A failed save is only printed; callers get no exception.
            System.err.println("Cannot save plugin parameters to " + file + ": " + x.getMessage());
        }
    }

    private Entry entry(int i) throws PluginException {
        if (i < 0 || i >= entries.size()) {
            throw new PluginException("No plugin entry " + i);
        }
        return entries.get(i);
    }

    private static Properties readSettings() {
        Properties settings = new Properties();
        File file = DotfileUtil.getDotFile(SETTINGS_FILE);
        // A missing file yields empty settings. A read error is printed, not thrown.
        if (file.isFile()) {
            try (InputStream is = new FileInputStream(file)) {
                settings.load(is);
            } catch (IOException x) {
                System.err.println("Cannot read plugin parameters from " + file + ": " + x.getMessage());
            }
        }
        return settings;
    }
}

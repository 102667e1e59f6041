/*
 * Sets up a PluginFactory for a MolPanel and exposes its entries as menu records, then runs a
 * chosen entry on request. init fills the factory from the properties files listed in the panel's
 * "toolfiles" parameter, or from the factory's own default source when that parameter is absent.
 * saveParameterSettings, getPluginRecords and runPlugin all use the factory and panel stored by
 * init, so init has to run before them. The plugin runner is created on the first runPlugin call
 * and reused for later calls.
 */
package com.beldetia.calculations.gui;

import beldetia.common.util.ExternalFileLoader;
import beldetia.marvin.common.PluginManager;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Manager class for the plugin objects, implements the PluginManager interface.
 */
public final class PluginManagerImpl implements PluginManager {

    /**
     * Name of the MolPanel parameter that holds a comma-separated list of config file names.
     */
    private static final String CONFIG_PARAM = "toolfiles";

    private PluginFactory factory;
    private CalculatorPluginRunner runner;

    private MolPanel mpan;


    public PluginManagerImpl() {
        factory = null;
        runner = null;
        mpan = null;
    }

    @Override
    public boolean init(MolPanel mpan) {
        this.mpan = mpan;

        factory = new PluginFactory();
        factory.setOKActionListener(mpan);
        factory.setParentComponent(mpan);

        // Each file is loaded on its own: one that fails is reported on the panel's error display
        // and the loop moves on to the next name.
        String config = mpan.getParameter(CONFIG_PARAM);
        if (config != null) {
            StringTokenizer stc = new StringTokenizer(config, ",");
            while(stc.hasMoreTokens()){
                String filename = stc.nextToken();
                // Names are made absolute so they also work as classpath resource paths, e.g.
                // "tools.properties" becomes "/tools.properties".
                if(!filename.startsWith("/")){
                    filename = "/" + filename;
                }
                Properties props = readConfig(filename);
                // readConfig returns null for a missing or unreadable file, and that name is then
                // skipped without a load attempt.
                if(props != null){
                    try{
                        factory.load(props);
                    }catch(PluginException e){
                        mpan.getErrorDisplay().error(
                            "Could not load Tools menu from: " + filename, e);
                    }
                }
            }
        } else {
            try {
                factory.load();
            } catch(PluginException e){
                mpan.getErrorDisplay().error(
                    "Could not load default Tools menu from:\n" +
                    "/xjars/plugins.properties", e);
            }
        }

        // When no entry was loaded, the factory is dropped so that init returns false.
        if (factory.getCount() == 0)
            factory = null;

        return factory != null;
    }


    /**
     * Looks outside the jar first through ExternalFileLoader, then falls back to a classpath
     * resource of the same name. It returns null if neither is found, with a message on stderr, or
     * if reading fails, with the error shown on the panel. The finally block closes the stream on
     * every path, including after the successful return.
     */
    private Properties readConfig(String filename) {
        Properties props = new Properties();
        java.io.InputStream is = null;
        ExternalFileLoader ppLoader = new ExternalFileLoader(filename);
        try{
            is = ppLoader.openFileOutJar();
            if (is == null) {
                is = PluginManagerImpl.class.getResourceAsStream(filename);
            }
            if( is != null ){
                BufferedInputStream bis = new BufferedInputStream(is);
                props.load(bis);
                return props;
            }else{
                System.err.println("Config file not found: " + filename);
            }
        } catch(IOException e){
            mpan.getErrorDisplay().error("Could not load config file: " +
                filename, e);
        } finally{
            try{
                if (is != null) {
                    is.close();
                }
            } catch(IOException e2){
                System.err.println("Config file can not be closed: " + filename);
            }
        }

        return null;
    }

    @Override
    public void saveParameterSettings(){
        factory.saveParameterSettings();
    }

    @Override
    public List<PluginRecord> getPluginRecords() {
        // Builds one record per factory index from 0 to getCount()-1, each holding the values read
        // at the time of this call.
        return IntStream.range(0, factory.getCount()).mapToObj(
            i -> new PluginRecordImpl(factory, i)).collect(Collectors.toList());
    }

    @Override
    public void runPlugin(String key, Molecule molecule, Integer icell) {
        // The runner is created once and then reused for every later call.
        if (runner == null)
            runner = new DemoCalculatorPluginRunner();
        runner.run(new CalculatorPluginParameters(factory, mpan, key, molecule, icell));
    }

    /**
     * Copies an entry's menu data out of the factory when it is built, so later changes to the
     * factory do not reach an existing record.
     */
    private static final class PluginRecordImpl implements PluginRecord {

        private final String menu;
        private final String key;
        private final char mnemonic;
        private final String group;
        private final char groupMnemonic;
        private final boolean separatorIsNeededAfter;

        private PluginRecordImpl(PluginFactory factory, int index) {
            menu = factory.getMenu(index);
            key = factory.getKey(index);
            mnemonic = factory.getMnemonic(index);
            group = factory.getGroup(index);
            groupMnemonic = factory.getGroupMnemonic(index);
            separatorIsNeededAfter = factory.getSeparator(index);
        }

        @Override
        public String getMenu() {
            return menu;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public char getMnemonic() {
            return mnemonic;
        }

        @Override
        public String getGroup() {
            return group;
        }

        @Override
        public char getGroupMnemonic() {
            return groupMnemonic;
        }

        @Override
        public boolean getSeparatorIsNeededAfter() {
            return separatorIsNeededAfter;
        }
    }
}

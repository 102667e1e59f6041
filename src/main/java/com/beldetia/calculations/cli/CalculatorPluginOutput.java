package com.beldetia.calculations.cli;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.CalculatorPluginService;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * This class is the base-class for an output formatter for plugins.
 * The plugins implementations in calculations.jar contains several
 * built-in formatters. <p>
 * In case the output formatter used for the output is a simple
 * character-based formatter, only the getResult method needs to be
 * implemented, and the header also.
 * Create a class for your formatters as follows:<pre>
 * public class MyPluginOutputService extends CalculatorPluginOutput {
 *   ...
 *   public String getHeader() {
 *     ...
 *   }
 *   ...
 *   public String getResult(Molecule mol) {
 *     String result;
 *     ... get the calculation result,  for example
 *     result = plugin.getResult(0);
 *     ... format the result, for example
 *     Double val = (Double)result;
 *     result = val.toString();
 *     ...
 *     return result;
 *   }
 *   ...
 * }
 * </pre> <p>
 * If you need a more sophisticated formatter (e.g. building one or more
 * molecules, supporting streamed output, returning non-text types) you
 * need to implement each of the setSeparator,
 * isMolecular, getResultMolecule.
 * */
@PublicApi
public class CalculatorPluginOutput<P extends CalculatorPlugin> extends CalculatorPluginService<P> implements CalculatorResultAccess {
    
    /**
     * Set through setPluginChecked; most methods below dereference it and fail with a
     * NullPointerException if it was never set.
     */
    protected P plugin = null;
    protected Properties params = null;
    /**
     * Default tab separator between result types in getHeader and getResult.
     */
    protected String separator = "\t";
    private Throwable throwable = null;

    /**
     * Creates an instance of this class.
     * */
    public CalculatorPluginOutput() {
    }

    public CalculatorPluginOutput(CalculatorPlugin plugin) {
        setPluginUnchecked(plugin);
    }

    /**
     * Sets the CalculatorPlugin to be used for this formatter
     * instance. Called by CalculatorApp for each formatter service
     * during the registration. The actual plugin performing the
     * calculation is never null.
     *
     * @param plugin a CalculatorPlugin instance
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public final void setPlugin(CalculatorPlugin plugin) {
        setPluginUnchecked(plugin);
    }

    /**
     * Subclasses that call this later replace the plugin without the synchronization of
     * setPluginUnchecked.
     */
    @SuppressWarnings("unchecked")
    public final void setPluginChecked(P plugin) {
        this.plugin = plugin;
    }

    /**
     * Sets the CalculatorPlugin to be used for this formatter
     * instance. Called by CalculatorApp for each formatter service
     * during the registration. The actual plugin performing the
     * calculation is never null.
     *
     * @param plugin a CalculatorPlugin instance
     */
    synchronized void setPluginUnchecked(CalculatorPlugin plugin) {
        // Unchecked cast: a plugin of the wrong type is only detected when a subclass uses it as
        // P.
        setPluginChecked((P) plugin);
    }

    /**
     * Retrieves the result formatter's plugin instance.
     * @return a CalculatorPlugin instance set by setPlugin
     */
    public final P getPlugin() {
        return plugin;
    }

    public final void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public final Throwable getThrowable() {
        return throwable;
    }
    
    /**
     * Sets the separator string used for printing non-molecular
     * results. Values: "\t":tabulator, " ":space,
     * "|":vertical-line, ";":semicolon, ",":comma.
     * @param separator a separator string
     */
    public void setSeparator(String separator) {
        
        this.separator = separator;
    }
    
    /**
     * Sets the properties-formatted parameters for the Plugin actually
     * used. This method is called by the CalculatorApp for each
     * formatter during the registration, before setPlugin is called.
     * @param params Properties for setting the parameters of the actual Plugin
     * @throws PluginException if related errors occur, (e.g. read/write
     * errors for parameterfile are detected).
     */
    public void setParameters(Properties params) throws PluginException {
        
        this.params = params;
    }
   
    /**
     * Return the properties-formatted parameters set for the plugin.
     * This method is called by the collector to determine the result
     * identifier string
     * @return the Properties or null if not set
     */
    public Properties getPluginParameters() throws PluginException {
        
        return params;
    }
    
    /**
     * Sets the types of the result values to access them later by
     * getResult, etc. called by CalculatorApp after the setPlugin, but
     * before any getResult, getResultCount, getResultMolecule etc.
     * call.
     *
     * @param types array of Types for each result
     * @throws PluginException if related errors occur
     */
    public void setOutputParameters(Object[] types) throws PluginException {

        // override if needed
    }
    
    /**
     * Determines if the result formatter provides molecular outputs.
     * It is called by CalculatorApp after setOutputParameters, but before
     * any getResult*, etc. method call.
     *
     * @return true if the formatter provides getResultMolecule, otherwise false
     */
    public boolean isMolecular() {
        
        // override if needed
        return false;
    }
    
    /**
     * Determines if the output formatter provides streamed output.
     * Formatters returning true must implemenet the setOutputStream
     * method also.
     * @return true if the formatter can handle printing data in a streamed style
     */

    public boolean isStreamOutput() {

        // override if you provide stream based output with your formatter
        return false;
    }

    /**
     * Sets the outputstream for the printing of the results. This is
     * obligatory for all formatters providing streamed printing.
     * @param os the actual java OutputStream to be used for printing
     * @throws IOException in case of I/O errors are detected.
     */
    public void setOutputStream(OutputStream os) throws IOException {

        // implement only for formatters returning true
        //  by isStreamOutput
    }

    /**
     * For formatters the printing of the results needs flushing, close
     * this method implements the flush-ing should be called at the end
     * of the result list.
     */
    public void close() throws IOException {
        // Option 1 is passed for a plain close; subclasses decide what the option means.
        close(1);
    }

    /**
     * For formatters the printing of the results needs flushing, close
     * this method implements the flush-ing should be called at the end
     * of the result list, and at the end of the molecule portion.
     */
    public void close(int opts) throws IOException {

        // implement only for formatters returning true
        //  by isStreamOutput
    }

    /**
     * Caches results from this output to CalculatorPluginCachedResults instance.
     * Only caches the data that the current object can/will provide.
     *
     * @param target target to calculate from
     * @param stringResult true means header and result string/molecules will be cached
     * @return the CalculatorPluginCachedResults instance containing the cached results
     * @throws PluginException if any error occurs while caching
     */
    public final CalculatorPluginCachedResults getCachedResults(Molecule target, boolean stringResult) throws PluginException {
        // With stringResult true, header, text and result molecules are cached and the single
        // molecule is null; with false only the single result molecule is cached. Message, remark,
        // throwable and ok are always taken.
        return new CalculatorPluginCachedResults(
                stringResult ? getHeader() : null,
                stringResult ? getResult(target) : null,
                stringResult ? getResultMolecules(target) : null,
                stringResult ? null : getResultMolecule(target),
                getResultMessage(), getRemark(), getThrowable(), isOK()
        );
    }

    /**
     * Return the message provided by the plugin. getResultMessage is called
     * by CalculatorApp after the actual calculation was performed with
     * the plugin above.
     * @return plugin's result message
     */
    public final String getResultMessage() {
        
        return plugin.getResultMessage();
    }

    /**
     * Return the remark set by the plugin. getRemark is called
     * by CalculatorApp after the actual calculation was performed with
     * the plugin above.
     * @return plugin's remark
     */
    public String getRemark() {
        
        return plugin.getRemark();
    }

    /**
     * Determines if the plugin's output is usable for further
     * processing. Uses isOK() of the current plugin by default.
     *
     * @return true if the result was ok, otherwise false
     */
    public boolean isOK() {

        return plugin.isOK();
    }
    /**
     * Returns a string to represent the results from this plugin for a
     * molecule.
     * <pre>
     * <i>eg. for two double&amp;double results,
     *     with ":" separator:</i>
     *      "logPMethod:logPUserParams:logPalogP:logPsol"
     * </pre>
     * This method is called by the CalculatorApp for each formatter
     * during registration, before any molecule calculation, to
     * generate the header of the output.
     * Override this method and getResult for simple formatters
     * returning strings. For more sophisticated ones override
     * getResultMolecule(s) also.
     * @return a String describing result types, or null if not applicable
     */
    public String getHeader() {
        
        // Joins the type names with the separator, for example two types with ":" give "a:b"; no
        // types gives an empty string.
        StringBuilder s = new StringBuilder();
        
        Object[] types = plugin.getResultTypes();
        for (int i = 0; i < types.length; i++) {
            
            if (i > 0)
                s.append(separator);
            
            s.append(plugin.getTypeString(types[i]));
        }
        return new String(s);
    }
    
    /**
     * Returns a string representing the result for a molecule's plugin
     * treatment.
     * This method is called by the CalculatorApp to generate the
     * results after plugin treatment for each molecule.
     * This method is called only if the number of results is > 0 and
     * isMolecular() returns false.
     * Override this method and getHeader for simple formatters
     * returning strings. For more sophisticated ones override
     * getResultMolecule(s) also.
     * @param target The molecule treated by the plugin
     * @return a String represents the current molecule's result, or null if not applicable.
     * @throws PluginException may occur if related errors occur
     */
    public String getResult(Molecule target) throws PluginException {
        
        // Types are joined with the separator and values of one type with ";", so two types with
        // two and one value and a tab separator give "x;y\tz".
        StringBuilder s = new StringBuilder();
        
        Object[] types = plugin.getResultTypes();
        
        for (int i = 0; i < types.length; i++) {
            
            if (i > 0)
            s.append(separator);
            
            s.append(getResults(types[i]));
        }
        
        // The trim also strips a leading or trailing separator left by types with no values.
        return new String(s).trim();
    }
    
    protected String getResults(Object type) throws PluginException {
        
        StringBuilder s = new StringBuilder();
        
        // A count of zero adds nothing for this type, leaving two separators adjacent.
        int r = plugin.getResultCount(type);
        
        for (int j = 0; j < r; j++) {
            
            if (j > 0)
                s.append(";");
            
            Object result = plugin.getResult(type, j);
            String rtext = plugin.getResultAsString(type, j, result);
            
            s.append(rtext);
        }
        
        return new String(s);
    }
    
    /**
     * Returns a Molecule containing the results as fields; used by an
     * error reporter, here: the parameter, the actual plugin (with
     * all parameters), for submitting it for analysis.
     * This method is called by the CalculatorApp for each molecule
     * after calculation. Override getResultMolecule(s) and isMolecular only,
     * if you need a more sophisticated formatter?
     * @param target used for getting the current molecule and
     *        reference set when the plugin operates on flatten
     *        root-structure, not on fragment.
     * @return a Molecule containing plugin's result values wrapped in
     *         fields
     * @throws PluginException may occur if any error are detected
     */
    public Molecule getResultMolecule(Molecule target) throws PluginException {
        
        return plugin.getResultMolecule();
    }
    
    /**
     * Returns the Molecules coming from the result of the plugin
     * applied to the Molecule given as parameter. This method is to be
     * used when the formatter provides Molecules as results.
     * This method is called by the CalculatorApp for each Molecule
     * after plugin treatment. Override getResultMolecule and
     * isMolecular, if you need a more sophisticated formatter?
     * @param target used for getting the current molecule and
     *        reference set when the plugin operates on flatten
     *        root-structure, not on fragment.
     * @return an array of plugin's result Molecules
     * @throws PluginException may occur if any error are detected
     */
    public Molecule[] getResultMolecules(Molecule target) throws PluginException {
        
        // Default returns no molecules; formatters that build molecules override this.
        return null;
    }
    
    /**
     * Determines whether the plugin is able to work on the fragments
     * (contexts) of the Molecule. Used by the Application after any
     * given molecule is treated with this plugin. Used by the
     * collector's getSpecResult. The
     * isMolecular method must be also implemented if implements the getResultDomain.
     * @see ResultDomain
     * @return a combination of flags FRAGMENT and/or WHOLE
     */
    public int getResultDomain() {
        
        return plugin.getResultDomain();
    }
    
    /**
     * Returns a double value, as a special property based on a plugin calculation.
     * Used by the collector's {@link Collector#getProperty(int, String)} method,
     * if the collectors getResultDomain returns a different domain then the plugin.
     * @param target the Molecule to be calculated
     * @param arg optional argument needed by the calculation
     * @return the result as double if the result contains number
     * @throws PluginException may occur if any error are detected
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public double getSpecResult(Molecule target, String arg) throws PluginException {
        
        // A null argument means index 0; otherwise the argument must be a decimal integer.
        int index = 0;
        if (arg != null) {
            try {
                index = Integer.parseInt(arg);
            } catch (NumberFormatException e) {
                throw new PluginException("Argument string format error: "+arg);
            }
        }
        
        // Bit 1 of the domain selects per-fragment evaluation.
        if ((getResultDomain() & 1) != 0) {
            // Only when the plugin cannot handle several fragments and there is more than one is
            // the molecule split.
            if (!plugin.handlesMultiFragmentMolecules() && target.getFragCount(Molecule.FRAG_BASIC) > 1) {
                // we do not modify original, cloned.
                target = target.cloneMoleculeWithDocument();
                // The atom is taken from the clone so its index can be found again in the
                // fragment.
                MolAtom atom = target.getAtom(index);
                Molecule mol = new Molecule();
                // Extracts the fragment containing the atom at index into mol.
                target.findFrag(index, Molecule.FRAG_BASIC, mol);
                target = mol;
                // Re-maps the index from the whole molecule to the fragment, since atom order
                // differs.
                index = target.indexOf(atom);
            }
        }
        
        // Runs the plugin on the shared instance, which replaces whatever molecule it held.
        plugin.checkMolecule(target);
        plugin.setMolecule(target);
        
        if (!plugin.run()) {
            throw new PluginException(getResultMessage());
        }
        
        // The index is used both to pick the fragment and as the result index.
        Object result = plugin.getResult(index);
        
        try {
            // Only Number results are accepted; anything else is reported with its value.
            Number number = (Number)result;
            return number.doubleValue();
        } catch (ClassCastException ex) {
            throw new PluginException("Result is not a number: "+result);
        }
    }
    
}

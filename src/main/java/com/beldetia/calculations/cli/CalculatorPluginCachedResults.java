/*
 * Snapshot of a formatter's outputs for one molecule. The constructor stores every value, there
 * are no setters, and each CalculatorResultAccess getter returns its field as stored, so results
 * stay readable after the plugin is reused or cleared.
 */
package com.beldetia.calculations.cli;

import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

/**
 * Holds the cached result of a CalculatorPlugin.
 */
@PublicApi
public class CalculatorPluginCachedResults implements CalculatorResultAccess {
    private String header = null;
    private String resultString = null;
    private Molecule[] resultMols = null;
    private Molecule resultMol = null;
    private String resultMessage = null;
    private String remark = null;
    private Throwable throwable = null;
    private boolean ok = true;

    /**
     * PluginWorkUnit.call builds the failure form, setting only header, throwable and ok=false and
     * leaving every result field null. getCachedResults instead fills either the string fields or
     * resultMol, depending on stringResult.
     */
    public CalculatorPluginCachedResults(String header, String resultString,
                                         Molecule[] resultMols, Molecule resultMol,
                                         String resultMessage, String remark, Throwable throwable, boolean ok) {
        this.header = header;
        this.resultString = resultString;
        this.resultMols = resultMols;
        this.resultMol = resultMol;
        this.resultMessage = resultMessage;
        this.remark = remark;
        this.throwable = throwable;
        this.ok = ok;
    }

    @Override
    public String getHeader() {
        return header;
    }

    /**
     * The target is ignored: the string stored at construction is returned for any molecule, and
     * it may be null.
     */
    @Override
    public String getResult(Molecule target) throws PluginException {
        return resultString;
    }

    @Override
    public Molecule[] getResultMolecules(Molecule target) throws PluginException {
        return resultMols;
    }

    @Override
    public Molecule getResultMolecule(Molecule target) throws PluginException {
        return resultMol;
    }

    @Override
    public String getResultMessage() {
        return resultMessage;
    }

    @Override
    public String getRemark() {
        return remark;
    }

    @Override
    public Throwable getThrowable() {
        return throwable;
    }

    @Override
    public boolean isOK() {
        return ok;
    }
}

/*
 * Read-only view of one plugin run's outputs. CalculatorPluginOutput implements it by querying its
 * plugin, and CalculatorPluginCachedResults implements it by returning stored values.
 */
package com.beldetia.calculations.cli;

import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

/**
 * Used as an interface to get the results of a plugin.
 */
@PublicApi
public interface CalculatorResultAccess {

    String getHeader();

    String getResult(Molecule target) throws PluginException;

    Molecule[] getResultMolecules(Molecule target) throws PluginException;

    Molecule getResultMolecule(Molecule target) throws PluginException;

    String getResultMessage();

    String getRemark();

    Throwable getThrowable();

    boolean isOK();

}

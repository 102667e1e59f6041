package com.beldetia.calculations.tautomerization;

/**
 * Observer of the tautomerization calculations: told each time a tautomerization is created, so
 * that the places which create them can be traced (see the observation tool in the cli package).
 */
public interface TautomerizationObserver {

    /**
     * Called from the constructor of each tautomerization.
     */
    void constructor();
}

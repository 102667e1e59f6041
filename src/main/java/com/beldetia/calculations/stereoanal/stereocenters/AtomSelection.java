/*
 * Holds the atoms of one stereocenter as two index lists, primary and secondary. The plugin
 * collects the primary list into its index arrays, and the deprecated methods convert either list
 * to an int array.
 */
package com.beldetia.calculations.stereoanal.stereocenters;

import beldetia.common.util.ArrayTools;

import com.beldetia.common.annotations.Beta;
import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.util.List;

@Beta
@PublicApi
public class AtomSelection {

    private final List<Integer> primaryIndexes;
    private final List<Integer> secondaryIndexes;

    /**
     * The lists are kept as passed, so later changes the caller makes to them show through the
     * getters.
     */
    public AtomSelection(List<Integer> primaryIndexes, List<Integer> secondaryIndexes) {
        this.primaryIndexes = primaryIndexes;
        this.secondaryIndexes = secondaryIndexes;
    }

    public List<Integer> getPrimaryIndexes() {
        return primaryIndexes;
    }

    public List<Integer> getSecondaryIndexes() {
        return secondaryIndexes;
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int[] primaryAtomIndexes() {
        return ArrayTools.toIntArray(primaryIndexes);
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public int[] secondaryAtomIndexes() {
        return ArrayTools.toIntArray(secondaryIndexes);
    }

    @Override
    public String toString() {
        // Primary [1, 2] and secondary [5] print as "[1, 2] - [5]".
        return primaryIndexes.toString() + " - " + secondaryIndexes.toString();
    }

}

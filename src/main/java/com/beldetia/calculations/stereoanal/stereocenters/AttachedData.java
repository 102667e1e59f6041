package com.beldetia.calculations.stereoanal.stereocenters;

import com.beldetia.common.annotations.Beta;
import com.beldetia.common.annotations.PublicApi;

/**
 * A data field attached to a stereo center: the name and value of a data S-group on its atom.
 */
@Beta
@PublicApi
public final class AttachedData {

    private final String fieldName;
    private final String data;

    /**
     * Both values are stored as given, with no null check.
     */
    public AttachedData(String fieldName, String data) {
        this.fieldName = fieldName;
        this.data = data;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        // Joins name and value with "=", so field x with data 5 gives x=5, and a null part prints
        // as null.
        return fieldName + "=" + data;
    }

}

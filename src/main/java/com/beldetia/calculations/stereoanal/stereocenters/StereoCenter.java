/*
 * Common view of a stereocenter of any kind: its atom selection, its configuration as a CIP value
 * or as a deprecated older value, any attached data, and a visitor hook through which each
 * implementation calls the visit method for its own kind.
 */
package com.beldetia.calculations.stereoanal.stereocenters;

import beldetia.struc.CIPStereoDescriptorIface.CIPValue;

import com.beldetia.calculations.stereoanal.StereoConstants.StereoValue;
import com.beldetia.calculations.stereoanal.filters.StereoCenterVisitor;
import com.beldetia.common.annotations.Beta;
import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.util.List;

@Beta
@PublicApi
public interface StereoCenter {

    /**
     * The plugin collects the primary indexes of this selection into its index arrays.
     */
    public AtomSelection getSelection();

    /**
     * @return Actual configuration's value
     * @deprecated Use {@link #getCIPValue()} instead.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public StereoValue getValue();

    /**
     * @return Actual configuration's value
     */
    public CIPValue getCIPValue();

    public List<AttachedData> getAttachedData();

    /**
     * Accept a {@link StereoCenterVisitor}.
     *
     * @param v Visitor
     */
    public void accept(StereoCenterVisitor v);

}

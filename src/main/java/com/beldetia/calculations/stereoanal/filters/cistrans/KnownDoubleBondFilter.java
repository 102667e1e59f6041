/*
 * Keeps cis/trans stereo centers whose CIP descriptor is Z or E and hands them to the consumer
 * given to createVisitor. Only the visitor's cis/trans callback acts, and the other three center
 * kinds hit empty callbacks. It accepts exactly the union of what the Z-only and E-only filters
 * accept. It is narrower than the filter that takes every cis/trans center.
 */
package com.beldetia.calculations.stereoanal.filters.cistrans;

import beldetia.struc.CIPStereoDescriptorIface;

import com.beldetia.calculations.stereoanal.filters.AbstractStereoFilter;
import com.beldetia.calculations.stereoanal.filters.StereoCenterVisitor;
import com.beldetia.calculations.stereoanal.stereocenters.AtropStereoCenter;
import com.beldetia.calculations.stereoanal.stereocenters.AxialStereoCenter;
import com.beldetia.calculations.stereoanal.stereocenters.CisTransStereoCenter;
import com.beldetia.calculations.stereoanal.stereocenters.TetrahedralStereoCenter;
import com.beldetia.common.annotations.Beta;
import com.beldetia.common.annotations.PublicApi;

import java.util.function.Consumer;

/**@inheritDoc*/
@Beta
@PublicApi
public class KnownDoubleBondFilter extends AbstractStereoFilter<CisTransStereoCenter> {

    /**@inheritDoc*/
    @Override
    protected StereoCenterVisitor createVisitor(Consumer<CisTransStereoCenter> consumer) {
        // The returned visitor captures the consumer passed to this call.
        return new StereoCenterVisitor() {
            /**@inheritDoc*/
            @Override
            public void visitTH(TetrahedralStereoCenter stereoCenter) {
            }

            /**@inheritDoc*/
            @Override
            public void visitCT(CisTransStereoCenter stereoCenter) {
                // The descriptor is read once and reused for both comparisons.
                CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue cipValue = stereoCenter.getCIPValue();
                // Any value other than Z or E, null included, fails both comparisons, and the
                // center is skipped.
                if (cipValue == CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue.Z || cipValue == CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue.E) {
                    consumer.accept(stereoCenter);
                }
            }

            /**@inheritDoc*/
            @Override
            public void visitAx(AxialStereoCenter stereoCenter) {
            }

            /**@inheritDoc*/
            @Override
            public void visitAt(AtropStereoCenter stereoCenter) {
            }

        };
    }
}

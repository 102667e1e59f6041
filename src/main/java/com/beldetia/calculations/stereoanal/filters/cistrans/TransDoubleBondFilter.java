/*
 * Selects cis/trans stereo centers whose CIP descriptor is E and hands each one to the consumer
 * given to createVisitor. Only the visitor's cis/trans callback acts. Tetrahedral, axial and
 * atropisomeric centers arrive at empty callbacks and are dropped.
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
public class TransDoubleBondFilter extends AbstractStereoFilter<CisTransStereoCenter> {

    /**@inheritDoc*/
    @Override
    protected StereoCenterVisitor createVisitor(Consumer<CisTransStereoCenter> consumer) {
        // A fresh visitor is built per call and captures the consumer given to that call.
        return new StereoCenterVisitor() {
            /**@inheritDoc*/
            @Override
            public void visitTH(TetrahedralStereoCenter stereoCenter) {
            }

            /**@inheritDoc*/
            @Override
            public void visitCT(CisTransStereoCenter stereoCenter) {
                // This is an enum identity comparison. A Z center, a null descriptor or any other
                // value fails, so a center reaches the consumer only when its descriptor is E.
                if (stereoCenter.getCIPValue() == CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue.E) {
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

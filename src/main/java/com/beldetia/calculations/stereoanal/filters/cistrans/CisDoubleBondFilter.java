/*
 * Selects cis/trans stereo centers whose CIP descriptor is Z and hands each one to the consumer
 * given to createVisitor. Only the visitor's cis/trans callback acts. Tetrahedral, axial and
 * atropisomeric centers reach empty callbacks and are dropped.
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
public class CisDoubleBondFilter extends AbstractStereoFilter<CisTransStereoCenter> {

    /**@inheritDoc*/
    @Override
    protected StereoCenterVisitor createVisitor(Consumer<CisTransStereoCenter> consumer) {
        // Each call builds a new visitor that captures the consumer passed in, so separate calls
        // feed separate consumers.
        return new StereoCenterVisitor() {
            /**@inheritDoc*/
            @Override
            public void visitTH(TetrahedralStereoCenter stereoCenter) {
            }

            /**@inheritDoc*/
            @Override
            public void visitCT(CisTransStereoCenter stereoCenter) {
                // An identity comparison is enough for an enum constant. An E center, a null
                // descriptor or any value other than Z fails the test, so the center is never
                // passed on.
                if (stereoCenter.getCIPValue() == CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue.Z) {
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

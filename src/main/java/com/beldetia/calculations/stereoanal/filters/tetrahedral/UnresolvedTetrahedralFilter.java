/*
 * Selects tetrahedral stereo centers whose CIP value is WIGGLY and hands them to the consumer
 * given to createVisitor, ignoring enhanced stereo entirely. Cis/trans, axial and atropisomeric
 * centers reach empty callbacks and are dropped.
 */
package com.beldetia.calculations.stereoanal.filters.tetrahedral;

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
public class UnresolvedTetrahedralFilter extends AbstractStereoFilter<TetrahedralStereoCenter> {

    /**@inheritDoc*/
    @Override
    protected StereoCenterVisitor createVisitor(Consumer<TetrahedralStereoCenter> consumer) {
        // A new visitor is built per call and captures that call's consumer.
        return new StereoCenterVisitor() {
            /**@inheritDoc*/
            @Override
            public void visitTH(TetrahedralStereoCenter stereoCenter) {
                // Only WIGGLY matches. An UNKNOWN center is accepted by the racemic filter
                // instead, and a known center in an OR group by the unknown-resolved filter.
                if (stereoCenter.getCIPValue() == CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue.WIGGLY) {
                    consumer.accept(stereoCenter);
                }
            }

            /**@inheritDoc*/
            @Override
            public void visitCT(CisTransStereoCenter stereoCenter) {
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

/*
 * Passes every tetrahedral stereo center to the consumer given to createVisitor, without looking
 * at its CIP value or enhanced stereo. Cis/trans, axial and atropisomeric centers reach empty
 * callbacks and are dropped. It accepts every center that the narrower tetrahedral filters in this
 * package accept.
 */
package com.beldetia.calculations.stereoanal.filters.tetrahedral;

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
public class TetrahedralFilter extends AbstractStereoFilter<TetrahedralStereoCenter> {

    /**@inheritDoc*/
    @Override
    protected StereoCenterVisitor createVisitor(Consumer<TetrahedralStereoCenter> consumer) {
        // Each call builds a new visitor that captures the consumer it was given.
        return new StereoCenterVisitor() {
            /**@inheritDoc*/
            @Override
            public void visitTH(TetrahedralStereoCenter stereoCenter) {
                // There is no condition here. UNKNOWN, WIGGLY and known centers, in any enhanced
                // stereo group or none, all reach the consumer.
                consumer.accept(stereoCenter);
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

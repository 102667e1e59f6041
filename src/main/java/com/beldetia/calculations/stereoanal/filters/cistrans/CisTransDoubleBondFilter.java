/*
 * Passes every cis/trans stereo center to the consumer given to createVisitor and never checks its
 * descriptor. The returned visitor acts only in its cis/trans callback. Tetrahedral, axial and
 * atropisomeric centers arrive at empty callbacks and are dropped.
 */
package com.beldetia.calculations.stereoanal.filters.cistrans;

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
public class CisTransDoubleBondFilter extends AbstractStereoFilter<CisTransStereoCenter> {

    /**@inheritDoc*/
    @Override
    protected StereoCenterVisitor createVisitor(Consumer<CisTransStereoCenter> consumer) {
        // Each call yields a fresh visitor that captures the consumer it was given.
        return new StereoCenterVisitor() {
            /**@inheritDoc*/
            @Override
            public void visitTH(TetrahedralStereoCenter stereoCenter) {
            }

            /**@inheritDoc*/
            @Override
            public void visitCT(CisTransStereoCenter stereoCenter) {
                // There is no condition here, unlike the Z-only and E-only filters. A center with
                // E, Z, null or any other CIP value is accepted.
                consumer.accept(stereoCenter);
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

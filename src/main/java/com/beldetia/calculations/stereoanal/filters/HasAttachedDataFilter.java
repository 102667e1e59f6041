/*
 * Selects every stereocenter of the four visited kinds whose attached data collection is
 * non-empty, and keeps it under the common StereoCenter type. AbstractStereoFilter.filter supplies
 * a consumer that appends to its result list and passes the visitor built here to each center's
 * accept. The visit method for that center's kind checks the attached data and forwards the center
 * only when something is there, so the result keeps the visiting order and centers without data
 * are dropped.
 */
package com.beldetia.calculations.stereoanal.filters;

import com.beldetia.calculations.stereoanal.stereocenters.AtropStereoCenter;
import com.beldetia.calculations.stereoanal.stereocenters.AxialStereoCenter;
import com.beldetia.calculations.stereoanal.stereocenters.CisTransStereoCenter;
import com.beldetia.calculations.stereoanal.stereocenters.StereoCenter;
import com.beldetia.calculations.stereoanal.stereocenters.TetrahedralStereoCenter;
import com.beldetia.common.annotations.Beta;
import com.beldetia.common.annotations.PublicApi;

import java.util.function.Consumer;

/**
 * Creates a list of {@link StereoCenter} based on if it has attached data.
 */
@Beta
@PublicApi
public class HasAttachedDataFilter extends AbstractStereoFilter<StereoCenter> {

    /**
     * Each call returns a new visitor bound to the given consumer, so repeated filter calls on one
     * instance never share results.
     */
    @Override
    protected StereoCenterVisitor createVisitor(Consumer<StereoCenter> centerConsumer) {
        return new StereoCenterVisitor() {

            @Override
            public void visitTH(TetrahedralStereoCenter tetrahedralStereoCenter) {
                // The same emptiness test appears in each visit method because each center kind
                // arrives through its own typed method.
                if (!tetrahedralStereoCenter.getAttachedData().isEmpty()) {
                    centerConsumer.accept(tetrahedralStereoCenter);
                }
            }

            @Override
            public void visitCT(CisTransStereoCenter cisTransStereoCenter) {
                if (!cisTransStereoCenter.getAttachedData().isEmpty()) {
                    centerConsumer.accept(cisTransStereoCenter);
                }
            }

            @Override
            public void visitAx(AxialStereoCenter axialStereoCenter) {
                if (!axialStereoCenter.getAttachedData().isEmpty()) {
                    centerConsumer.accept(axialStereoCenter);
                }
            }

            @Override
            public void visitAt(AtropStereoCenter atropStereoCenter) {
                if (!atropStereoCenter.getAttachedData().isEmpty()) {
                    centerConsumer.accept(atropStereoCenter);
                }
            }
        };
    }
}

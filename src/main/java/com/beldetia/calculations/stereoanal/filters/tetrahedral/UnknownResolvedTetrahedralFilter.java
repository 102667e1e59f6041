/*
 * Selects tetrahedral centers whose CIP value is in KNOWN_TETRAHEDRAL_STEREO and that sit in an OR
 * enhanced stereo group, and passes them to the given consumer. Only the visitor's tetrahedral
 * callback acts. The known-resolved filter takes the same values when there is no group or an ABS
 * group. A known center in an AND group is accepted by neither filter.
 */
package com.beldetia.calculations.stereoanal.filters.tetrahedral;

import com.beldetia.calculations.stereoanal.StereoConstants;
import com.beldetia.calculations.stereoanal.filters.AbstractStereoFilter;
import com.beldetia.calculations.stereoanal.filters.StereoCenterVisitor;
import com.beldetia.calculations.stereoanal.stereocenters.AtropStereoCenter;
import com.beldetia.calculations.stereoanal.stereocenters.AxialStereoCenter;
import com.beldetia.calculations.stereoanal.stereocenters.CisTransStereoCenter;
import com.beldetia.calculations.stereoanal.stereocenters.EnhancedStereo;
import com.beldetia.calculations.stereoanal.stereocenters.TetrahedralStereoCenter;
import com.beldetia.common.annotations.Beta;
import com.beldetia.common.annotations.PublicApi;

import java.util.Optional;
import java.util.function.Consumer;

/**@inheritDoc*/
@Beta
@PublicApi
public class UnknownResolvedTetrahedralFilter extends AbstractStereoFilter<TetrahedralStereoCenter> {

    /**@inheritDoc*/
    @Override
    protected StereoCenterVisitor createVisitor(Consumer<TetrahedralStereoCenter> consumer) {
        // The returned visitor captures the consumer passed to this call.
        return new StereoCenterVisitor() {
            /**@inheritDoc*/
            @Override
            public void visitTH(TetrahedralStereoCenter stereoCenter) {
                // Fetched once so the presence check and the later get act on the same Optional.
                Optional<EnhancedStereo> enhancedStereo = stereoCenter.getEnhancedStereo();
                // isPresent comes first in the short-circuit chain, so get never runs on an empty
                // Optional. A known center with no enhanced stereo stops at that first test.
                if (enhancedStereo.isPresent() && KNOWN_TETRAHEDRAL_STEREO.contains(stereoCenter.getCIPValue()) && enhancedStereo.get().getType() == StereoConstants.EnhancedStereoType.OR) {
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

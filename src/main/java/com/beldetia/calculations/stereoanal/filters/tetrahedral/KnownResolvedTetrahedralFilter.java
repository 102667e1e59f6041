/*
 * Selects tetrahedral centers whose CIP value is in KNOWN_TETRAHEDRAL_STEREO and whose
 * configuration counts as absolute: either no enhanced stereo is attached or its type is ABS. The
 * visitor forwards such centers to the given consumer and ignores the other center kinds. The
 * unknown-resolved filter accepts the same known values when they sit in an OR group instead.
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
public class KnownResolvedTetrahedralFilter extends AbstractStereoFilter<TetrahedralStereoCenter> {

    /**@inheritDoc*/
    @Override
    protected StereoCenterVisitor createVisitor(Consumer<TetrahedralStereoCenter> consumer) {
        // Each call returns a new visitor bound to the consumer passed in.
        return new StereoCenterVisitor() {
            /**@inheritDoc*/
            @Override
            public void visitTH(TetrahedralStereoCenter stereoCenter) {
                // Read once so the emptiness test and the type lookup see the same Optional.
                Optional<EnhancedStereo> enhancedStereo = stereoCenter.getEnhancedStereo();
                // isEmpty is tested first, so the short circuit keeps get from running on an empty
                // Optional. A known center in an OR or AND group fails here.
                if (KNOWN_TETRAHEDRAL_STEREO.contains(stereoCenter.getCIPValue()) && (enhancedStereo.isEmpty() || enhancedStereo.get().getType() == StereoConstants.EnhancedStereoType.ABS)) {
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

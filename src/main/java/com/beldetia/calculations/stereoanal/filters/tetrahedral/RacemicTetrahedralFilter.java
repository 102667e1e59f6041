/*
 * Selects tetrahedral centers treated as racemic and passes them to the given consumer. A center
 * qualifies in two cases: its CIP value is UNKNOWN, whatever its enhanced stereo, or it carries an
 * AND enhanced stereo group, whatever its CIP value. Only the visitor's tetrahedral callback acts.
 */
package com.beldetia.calculations.stereoanal.filters.tetrahedral;

import beldetia.struc.CIPStereoDescriptorIface;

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
public class RacemicTetrahedralFilter extends AbstractStereoFilter<TetrahedralStereoCenter> {

    /**@inheritDoc*/
    @Override
    protected StereoCenterVisitor createVisitor(Consumer<TetrahedralStereoCenter> consumer) {
        // A new visitor is created per call and captures that call's consumer.
        return new StereoCenterVisitor() {
            /**@inheritDoc*/
            @Override
            public void visitTH(TetrahedralStereoCenter stereoCenter) {
                // The UNKNOWN test comes first and needs no enhanced stereo. An UNKNOWN center
                // with no group, or in an OR group, is still accepted.
                if (stereoCenter.getCIPValue() == CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue.UNKNOWN) {
                    consumer.accept(stereoCenter); //UNKNOWN centers are accepted as racemic
                    // Returning here keeps an UNKNOWN center that also sits in an AND group from
                    // being handed to the consumer a second time.
                    return;
                }
                Optional<EnhancedStereo> enhancedStereo = stereoCenter.getEnhancedStereo();
                // isPresent guards get. A known center in an AND group is accepted, while one with
                // no group, an ABS group or an OR group is not.
                if (enhancedStereo.isPresent() && enhancedStereo.get().getType().equals(StereoConstants.EnhancedStereoType.AND)) {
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

/*
 * Keeps only axial stereocenters, whatever their CIP value, and returns them typed as
 * AxialStereoCenter. AbstractStereoFilter.filter passes each center the visitor built here.
 * Tetrahedral, cis-trans and atropisomeric centers reach empty methods and are dropped. visitAx
 * forwards every axial center to the consumer that appends to the result list.
 */
package com.beldetia.calculations.stereoanal.filters.axial;

import com.beldetia.calculations.stereoanal.filters.AbstractStereoFilter;
import com.beldetia.calculations.stereoanal.filters.StereoCenterVisitor;
import com.beldetia.calculations.stereoanal.stereocenters.AtropStereoCenter;
import com.beldetia.calculations.stereoanal.stereocenters.AxialStereoCenter;
import com.beldetia.calculations.stereoanal.stereocenters.CisTransStereoCenter;
import com.beldetia.calculations.stereoanal.stereocenters.TetrahedralStereoCenter;
import com.beldetia.common.annotations.Beta;
import com.beldetia.common.annotations.PublicApi;

import java.util.function.Consumer;

/**
 * Creates a list of {@link AxialStereoCenter}, which contains all of the axial StereoCenters.
 */
@Beta
@PublicApi
public class AxialFilter extends AbstractStereoFilter<AxialStereoCenter> {

    @Override
    protected StereoCenterVisitor createVisitor(Consumer<AxialStereoCenter> centerConsumer) {
        return new StereoCenterVisitor() {
            @Override
            public void visitTH(TetrahedralStereoCenter tetrahedralStereoCenter) {
                // Do NOT add these
            }

            @Override
            public void visitCT(CisTransStereoCenter cisTransStereoCenter) {
                // Do NOT add these
            }

            @Override
            public void visitAx(AxialStereoCenter axialStereoCenter) {
                // Neither the stereo value nor the attached data is tested here, so any axial
                // center reached ends up in the result, in the order visited.
                centerConsumer.accept(axialStereoCenter);
            }

            @Override
            public void visitAt(AtropStereoCenter atropStereoCenter) {
                // Do NOT add these
            }
        };
    }
}

/*
 * Keeps only atropisomeric stereocenters, whatever their CIP value, and returns them typed as
 * AtropStereoCenter. AbstractStereoFilter.filter passes each center the visitor built here.
 * Tetrahedral, cis-trans and axial centers reach empty methods and are dropped. visitAt forwards
 * every atropisomeric center to the consumer that appends to the result list.
 */
package com.beldetia.calculations.stereoanal.filters.atrop;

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
 * Creates a list of {@link AtropStereoCenter}, which contains all of the atropisomeric StereoCenters.
 */
@Beta
@PublicApi
public class AtropFilter extends AbstractStereoFilter<AtropStereoCenter> {

    @Override
    protected StereoCenterVisitor createVisitor(Consumer<AtropStereoCenter> centerConsumer) {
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
                // Do NOT add these
            }

            @Override
            public void visitAt(AtropStereoCenter atropStereoCenter) {
                // Neither the stereo value nor the attached data is tested here, so any
                // atropisomeric center reached ends up in the result, in the order visited.
                centerConsumer.accept(atropStereoCenter);
            }
        };
    }
}

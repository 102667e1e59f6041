/*
 * Keeps axial stereocenters whose CIP value is UNKNOWN or WIGGLY, and drops every other center.
 * The visitor built here gives tetrahedral, cis-trans and atropisomeric centers empty methods.
 * visitAx checks the center's CIP value against those two values and forwards matches to the
 * consumer through which AbstractStereoFilter.filter fills its result list.
 */
package com.beldetia.calculations.stereoanal.filters.axial;

import beldetia.struc.CIPStereoDescriptorIface;

import com.beldetia.calculations.stereoanal.filters.AbstractStereoFilter;
import com.beldetia.calculations.stereoanal.filters.StereoCenterVisitor;
import com.beldetia.calculations.stereoanal.stereocenters.AtropStereoCenter;
import com.beldetia.calculations.stereoanal.stereocenters.AxialStereoCenter;
import com.beldetia.calculations.stereoanal.stereocenters.CisTransStereoCenter;
import com.beldetia.calculations.stereoanal.stereocenters.TetrahedralStereoCenter;
import com.beldetia.common.annotations.Beta;
import com.beldetia.common.annotations.PublicApi;

import java.util.EnumSet;
import java.util.function.Consumer;

/**
 * Creates a list of {@link AxialStereoCenter} with unknown or wiggly stereo indicators.
 */
@Beta
@PublicApi
public class UnknownAxialFilter extends AbstractStereoFilter<AxialStereoCenter> {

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
                // Only these two values pass. A center with M, m, P or p fails the contains test,
                // and so does a center with a null value, since EnumSet.contains answers false for
                // null. This set shares no value with KnownAxialFilter's set, so a center can pass
                // at most one of the two filters.
                if (EnumSet.of(
                        CIPStereoDescriptorIface.CIPValue.AxialStereoIUPACValue.UNKNOWN,
                        CIPStereoDescriptorIface.CIPValue.AxialStereoIUPACValue.WIGGLY)
                        .contains(axialStereoCenter.getCIPValue())) {
                    centerConsumer.accept(axialStereoCenter);
                }
            }

            @Override
            public void visitAt(AtropStereoCenter atropStereoCenter) {
                // Do NOT add these
            }
        };
    }
}

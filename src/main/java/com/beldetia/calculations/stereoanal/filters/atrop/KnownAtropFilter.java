/*
 * Keeps atropisomeric stereocenters whose CIP value is one of the known values, and drops every
 * other center kind. The visitor built here sends tetrahedral, cis-trans and axial centers to
 * empty methods. visitAt looks up the center's CIP value in KNOWN_ATROP_STEREO and passes matches
 * to the consumer with which AbstractStereoFilter.filter fills its result list.
 */
package com.beldetia.calculations.stereoanal.filters.atrop;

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
 * Creates a list of {@link AtropStereoCenter} with known stereo.
 */
@Beta
@PublicApi
public class KnownAtropFilter extends AbstractStereoFilter<AtropStereoCenter> {

    /**
     * Holds the upper- and lower-case M and P values. Any value outside this set, such as UNKNOWN
     * or WIGGLY, makes a center count as not known, so this filter and UnknownAtropFilter never
     * both accept the same center.
     */
    private static final EnumSet<CIPStereoDescriptorIface.CIPValue.AtropStereoIUPACValue> KNOWN_ATROP_STEREO =
            EnumSet.of(
                    CIPStereoDescriptorIface.CIPValue.AtropStereoIUPACValue.M,
                    CIPStereoDescriptorIface.CIPValue.AtropStereoIUPACValue.m,
                    CIPStereoDescriptorIface.CIPValue.AtropStereoIUPACValue.P,
                    CIPStereoDescriptorIface.CIPValue.AtropStereoIUPACValue.p);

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
                // EnumSet.contains answers false for null, so a center with no CIP value is
                // dropped rather than causing an exception.
                if (KNOWN_ATROP_STEREO.contains(atropStereoCenter.getCIPValue())) {
                    centerConsumer.accept(atropStereoCenter);
                }
            }
        };
    }
}

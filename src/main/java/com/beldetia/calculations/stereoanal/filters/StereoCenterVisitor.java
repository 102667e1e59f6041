package com.beldetia.calculations.stereoanal.filters;

import com.beldetia.calculations.stereoanal.stereocenters.AtropStereoCenter;
import com.beldetia.calculations.stereoanal.stereocenters.AxialStereoCenter;
import com.beldetia.calculations.stereoanal.stereocenters.CisTransStereoCenter;
import com.beldetia.calculations.stereoanal.stereocenters.TetrahedralStereoCenter;
import com.beldetia.common.annotations.Beta;
import com.beldetia.common.annotations.PublicApi;

/**
 * This class is an implementation of the visitor design pattern.<br>
 * It is an interface for visitors that can visit a StereoCenter type.
 */
@Beta
@PublicApi
public interface StereoCenterVisitor {
    /**
     * Visit TetrahedralStereoCenters with this method.
     *
     * @param tetrahedralStereoCenter The center to be visited.
     */
    void visitTH(TetrahedralStereoCenter tetrahedralStereoCenter);

    /**
     * Visit CisTransStereoCenters with this method.
     *
     * @param cisTransStereoCenter The center to be visited.
     */
    void visitCT(CisTransStereoCenter cisTransStereoCenter);

    /**
     * Visit AxialStereoCenters with this method.
     *
     * @param axialStereoCenter The center to be visited.
     */
    void visitAx(AxialStereoCenter axialStereoCenter);

    /**
     * Visit AtropStereoCenters with this method.
     *
     * @param atropStereoCenter The center to be visited.
     */
    void visitAt(AtropStereoCenter atropStereoCenter);
}

/*
 * Pairs one enhanced stereo label with the tetrahedral stereocenters it covers; the list is stored
 * as passed.
 */
package com.beldetia.calculations.stereoanal.stereocenters;

import com.beldetia.common.annotations.Beta;
import com.beldetia.common.annotations.PublicApi;

import java.util.List;

@Beta
@PublicApi
public class EnhancedStereoGroup {

    private final EnhancedStereo enhancedStereo;
    private final List<TetrahedralStereoCenter> stereoCenters;

    public EnhancedStereoGroup(EnhancedStereo enhancedStereo, List<TetrahedralStereoCenter> stereoCenters) {
        this.enhancedStereo = enhancedStereo;
        this.stereoCenters = stereoCenters;
    }

    public EnhancedStereo getEnhancedStereo() {
        return enhancedStereo;
    }

    public List<TetrahedralStereoCenter> getStereoCenters() {
        return stereoCenters;
    }

    @Override
    public String toString() {
        // Prints the label's flag on the first line, then each center on its own line indented by
        // three spaces; an empty list prints only the flag and a newline.
        StringBuilder sb = new StringBuilder(enhancedStereo.flag());
        sb.append('\n');
        for (TetrahedralStereoCenter sc : stereoCenters) {
            sb.append("   ");
            sb.append(sc.toString());
            sb.append('\n');
        }
        return sb.toString();
    }

}

/*
 * Holds the options for stereoisomer enumeration as an immutable value: each setter returns a new
 * instance and leaves the receiver unchanged. create() gives the defaults: both stereo types, no
 * protection, no limit, no 3D verification and no 3D output. Because setOutputIn3d(true) also
 * switches verify3d on, the order of calls to setOutputIn3d and setVerify3d changes the result.
 * The types set is stored and returned as the same object, so changing the returned EnumSet
 * changes the settings.
 */
package com.beldetia.calculations.stereoisomers;

import com.beldetia.common.annotations.PublicApi;

import java.util.EnumSet;
import java.util.Optional;

@PublicApi
public class StereoisomerSettings {

    public enum StereoisomerType {TETRAHEDRAL, CISTRANS}

    /**
     * Types of stereoisomers desired.
     */
    private final EnumSet<StereoisomerType> types;

    /**
     * Indicates if known tetrahedral stereo labels should be protected.
     */
    private final boolean protectTetrahedralStereo;

    /**
     * Indicates if known cis-trans stereo labels should be protected.
     */
    private final boolean protectDoubleBondStereo;
    
    /**
     * Maximal number of stereoisomers. If no value is provided, then there is no limit.
     */
    private final Optional<Integer> maxStereoisomerCount;

    /**
     * Indicates if its needed to clean and verify the structure in 3d.
     */
    private final boolean verify3d;

    /**
     * Indicates if molecule in 3d is needed.
     */
    private final boolean in3d;

    private StereoisomerSettings(EnumSet<StereoisomerType> types, boolean protectTetrahedralStereo,
                                boolean protectDoubleBondStereo, Optional<Integer> maxStereoisomerCount, boolean verify3d, boolean in3d) {
        this.types = types;
        this.protectTetrahedralStereo = protectTetrahedralStereo;
        this.protectDoubleBondStereo = protectDoubleBondStereo;
        this.maxStereoisomerCount = maxStereoisomerCount;
        this.verify3d = verify3d;
        this.in3d = in3d;
    }

    public static StereoisomerSettings create() {
        // Defaults: EnumSet.allOf selects both TETRAHEDRAL and CISTRANS, and Optional.empty()
        // means no maximum.
        return new StereoisomerSettings(EnumSet.allOf(StereoisomerType.class), false, false, Optional.empty(), false, false);
    }

    public EnumSet<StereoisomerType> stereoisomerTypes() {
        return types;
    }

    public boolean protectTetrahedralStereo() {
        return protectTetrahedralStereo;
    }

    public boolean protectDoubleBondStereo() {
        return protectDoubleBondStereo;
    }

    public Optional<Integer> maxStereoisomerCount() {
        return maxStereoisomerCount;
    }

    public boolean verify3d() {
        return verify3d;
    }

    /**
     * Read together with verify3d: the enumeration returns a 3D molecule only when both flags are
     * true.
     */
    public boolean outputIn3d() {
        return in3d;
    }

    // SETTERS

    public StereoisomerSettings setStereoisomerType(EnumSet<StereoisomerType> types) {
        return new StereoisomerSettings(types, protectTetrahedralStereo, protectDoubleBondStereo, maxStereoisomerCount, verify3d, in3d);
    }

    public StereoisomerSettings setProtectTetrahedralStereo(boolean protectTetrahedralStereo) {
        return new StereoisomerSettings(types, protectTetrahedralStereo, protectDoubleBondStereo, maxStereoisomerCount, verify3d, in3d);
    }

    public StereoisomerSettings setProtectDoubleBondStereo(boolean protectDoubleBondStereo) {
        return new StereoisomerSettings(types, protectTetrahedralStereo, protectDoubleBondStereo, maxStereoisomerCount, verify3d, in3d);
    }

    public StereoisomerSettings setMaxStereoisomerCount(int maxStereoisomerCount) {
        // The value is wrapped without a range check; with 0 or a negative maximum, the
        // enumeration's count < max test fails at once and it returns nothing.
        return new StereoisomerSettings(types, protectTetrahedralStereo, protectDoubleBondStereo, Optional.of(maxStereoisomerCount), verify3d, in3d);
    }

    public StereoisomerSettings setVerify3d(boolean verify3d) {
        // Setting this to false after setOutputIn3d(true) leaves in3d true but skips the cleaning,
        // so the enumeration returns the 2D candidates.
        return new StereoisomerSettings(types, protectTetrahedralStereo, protectDoubleBondStereo, maxStereoisomerCount, verify3d, in3d);
    }

    public StereoisomerSettings setOutputIn3d(boolean outputIn3d) {
        // Passing true forces verify3d to true; passing false keeps the current verify3d, so
        // setVerify3d(true).setOutputIn3d(false) still verifies in 3D.
        return new StereoisomerSettings(types, protectTetrahedralStereo, protectDoubleBondStereo, maxStereoisomerCount, outputIn3d ? true : verify3d, outputIn3d);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Stereoisomer types: ").append(stereoisomerTypes()).append(", ");
        if (protectTetrahedralStereo()) {
            sb.append("protect tetrahedral, ");
        }
        if (protectDoubleBondStereo()) {
            sb.append("protect double bond, ");
        }
        if (verify3d()) {
            sb.append("verify3d, ");
        }
        if (outputIn3d()) {
            sb.append("outpuIn3d, ");
        }
        // The maximum is printed through Optional.toString, so an unset limit appears as
        // Optional.empty.
        sb.append("max stereoisomer count: ").append(maxStereoisomerCount());
        return sb.toString();
    }
}

/*
 * Holds the public enums used by stereo analysis. Type names the four kinds of stereocenter, and
 * EnhancedStereoType names the three kinds of enhanced-stereo group. The deprecated StereoValue
 * family gives older per-kind value enums. As members of an interface, all nested types are
 * implicitly public and static.
 */
package com.beldetia.calculations.stereoanal;

import beldetia.calculator.Parameter;

import com.beldetia.common.annotations.Beta;
import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

@Beta
@PublicApi
public interface StereoConstants {

    public enum Type {
        @Parameter(name = "tetrahedral")
        TETRAHEDRAL,
        @Parameter(name = "cistrans")
        CISTRANS,
        @Parameter(name = "axial")
        AXIAL,
        @Parameter(name = "atrop")
        ATROP
    }

    /**
     * StereoValue is a marker interface implemented by four nested enums, each with four
     * constants. Tetrahedral, axial and atrop use ODD and EVEN, cis/trans uses CIS and TRANS, and
     * all four share UNKNOWN and WIGGLY. The whole family is marked for removal, and
     * StereoAnalysis.errors compares against the CIP tetrahedral values instead.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public interface StereoValue {
        @Deprecated(forRemoval = true)
        @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
        enum TetrahedralStereo implements StereoValue {
            @Deprecated(forRemoval = true)
            @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
            ODD,
            @Deprecated(forRemoval = true)
            @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
            EVEN,
            @Deprecated(forRemoval = true)
            @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
            UNKNOWN,
            @Deprecated(forRemoval = true)
            @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
            WIGGLY,
        }

        @Deprecated(forRemoval = true)
        @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
        enum CisTransStereo implements StereoValue {
            @Deprecated(forRemoval = true)
            @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
            CIS,
            @Deprecated(forRemoval = true)
            @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
            TRANS,
            @Deprecated(forRemoval = true)
            @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
            UNKNOWN,
            @Deprecated(forRemoval = true)
            @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
            WIGGLY,
        }

        @Deprecated(forRemoval = true)
        @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
        enum AxialStereo implements StereoValue {
            @Deprecated(forRemoval = true)
            @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
            ODD,
            @Deprecated(forRemoval = true)
            @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
            EVEN,
            @Deprecated(forRemoval = true)
            @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
            UNKNOWN,
            @Deprecated(forRemoval = true)
            @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
            WIGGLY,
        }

        @Deprecated(forRemoval = true)
        @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
        enum AtropStereo implements StereoValue {
            @Deprecated(forRemoval = true)
            @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
            ODD,
            @Deprecated(forRemoval = true)
            @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
            EVEN,
            @Deprecated(forRemoval = true)
            @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
            UNKNOWN,
            @Deprecated(forRemoval = true)
            @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
            WIGGLY,
        }
    }

    /**
     * StereoAnalysis.errors reports AND groups with a single center, and UNKNOWN or WIGGLY centers
     * in OR groups and multi-center AND groups. ABS groups never produce a report there.
     */
    public enum EnhancedStereoType {
        ABS,
        AND,
        OR
    }
}

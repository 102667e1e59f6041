package com.beldetia.calculations.stereoanal.filters;

import beldetia.struc.CIPStereoDescriptorIface;

import com.beldetia.calculations.stereoanal.StereoConstants;
import com.beldetia.calculations.stereoanal.stereocenters.StereoCenter;
import com.beldetia.common.annotations.Beta;
import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Consumer;

/**
 * A basic class for all filter classes.<br>
 * Inherit to create your own filters.
 *
 * @param <T> The class of the objects that the filter accepts.
 */
@Beta
@PublicApi
public abstract class AbstractStereoFilter<T extends StereoCenter> {

    /**
     * Logger name is this base class, so trace output from every subclass shares one logger.
     */
    private static final System.Logger LOG = System.getLogger(AbstractStereoFilter.class.getName());
    /**
     * Lowercase r and s are kept apart from R and S, so the set holds four distinct values.
     */
    public static final EnumSet<CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue> KNOWN_TETRAHEDRAL_STEREO =
            EnumSet.of(
                    CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue.R,
                    CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue.r,
                    CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue.S,
                    CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue.s);

    /**
     * Shared for subclasses to test enhanced stereo groups; only AND and OR are members.
     */
    public static final EnumSet<StereoConstants.EnhancedStereoType> AND_OR =
            EnumSet.of(
                    StereoConstants.EnhancedStereoType.AND,
                    StereoConstants.EnhancedStereoType.OR);


    /**
     * Called once per filter() call, and the consumer adds to that call's list, so a visitor must
     * not be kept or reused across calls.
     */
    protected abstract StereoCenterVisitor createVisitor(Consumer<T> centerConsumer);

    /**
     * Filters the given list of StereoCenters.
     *
     * @param stereoCenters A list of stereocenters to be filtered.
     * @return An unmodifiable list of the filtered StereoCenter objects.
     */
    public List<T> filter(List<StereoCenter> stereoCenters) {
        // The guard avoids building the message string when TRACE is off.
        if (LOG.isLoggable(System.Logger.Level.TRACE)) {
            LOG.log(System.Logger.Level.TRACE, "Filtering stereocenters. Filter type: " + this.getClass().getSimpleName());
        }
        List<T> list = new ArrayList<>();
        // Centers passed to the consumer keep input order and are not deduplicated; a center
        // appears twice if it is listed twice.
        StereoCenterVisitor visitor = createVisitor(list::add);

        // A null list or a null element throws NullPointerException; an empty list gives an empty
        // result.
        for (StereoCenter sc : stereoCenters) {
            sc.accept(visitor);
        }
        // Callers get a read-only view of the list built here; no other reference to it remains.
        return Collections.unmodifiableList(list);
    }
}

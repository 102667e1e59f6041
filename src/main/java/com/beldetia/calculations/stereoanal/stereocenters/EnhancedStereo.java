/*
 * Represents an enhanced stereo label: a type and, for AND and OR, a group number. The private
 * constructor enforces that rule, and the public ones supply or omit the number. flag renders the
 * label, as EnhancedStereoGroup prints it.
 */
package com.beldetia.calculations.stereoanal.stereocenters;

import com.beldetia.calculations.stereoanal.StereoConstants.EnhancedStereoType;
import com.beldetia.common.annotations.Beta;
import com.beldetia.common.annotations.PublicApi;

import java.lang.System.Logger.Level;
import java.util.EnumSet;
import java.util.Optional;

@Beta
@PublicApi
public class EnhancedStereo {

    private static final System.Logger LOG = System.getLogger(EnhancedStereo.class.getName());

    private final EnhancedStereoType type;
    private final Optional<Integer> number;
    private static final EnumSet<EnhancedStereoType> AND_OR =
            EnumSet.of(EnhancedStereoType.AND, EnhancedStereoType.OR);

    private EnhancedStereo(EnhancedStereoType type, Optional<Integer> number) {
        // AND and OR groups require a group number
        if (AND_OR.contains(type) && number.isEmpty()) { throw new IllegalArgumentException(); }
        this.type = type;
        this.number = number;
        if (LOG.isLoggable(Level.TRACE)) {
            LOG.log(Level.TRACE, "Constructs new instance: " + flag());
        }
    }

    public EnhancedStereo(EnhancedStereoType type, int number) {
        this(type, Optional.of(Integer.valueOf(number)));
    }

    /**
     * Throws IllegalArgumentException for AND or OR, which need the numbered constructor.
     */
    public EnhancedStereo(EnhancedStereoType type) {
        this(type, Optional.empty());
    }

    public EnhancedStereoType getType() {
        return type;
    }

    /**
     * Returns 0 when no number was given, so this cannot tell that case from an explicit 0.
     */
    public int getNumber() {
        if (number.isPresent()) {
            return number.get();
        } else {
            return 0;
        }
    }

    public String flag() {
        // number.get() cannot fail because the constructor rejects AND and OR without a number;
        // other types print without their number even when one was given.
        return AND_OR.contains(type) ? type.toString() + number.get() : type.toString();
    }

}

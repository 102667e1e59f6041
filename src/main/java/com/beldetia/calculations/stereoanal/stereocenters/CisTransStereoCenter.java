package com.beldetia.calculations.stereoanal.stereocenters;

import beldetia.struc.CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue;

import com.beldetia.calculations.stereoanal.StereoConstants.StereoValue.CisTransStereo;
import com.beldetia.calculations.stereoanal.StereoConstants.Type;
import com.beldetia.calculations.stereoanal.filters.StereoCenterVisitor;
import com.beldetia.common.annotations.Beta;
import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.lang.System.Logger.Level;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Beta
@PublicApi
public class CisTransStereoCenter implements StereoCenter {

    private static final System.Logger LOG = System.getLogger(CisTransStereoCenter.class.getName());

    private final AtomSelection selection;
    private final CisTransStereoIUPACValue value;
    private final List<AttachedData> attachedData;

    /**
     * Constructs a new {@link StereoCenter} with the given atom selection, stereo value and attached data.
     *
     * @param selection Atom selection defining double bonds stereocenter
     * @param value Actual configuration
     * @param attachedData Data attached to the stereocenter
     */
    public CisTransStereoCenter(AtomSelection selection, CisTransStereoIUPACValue value, List<AttachedData> attachedData) {
        this.selection = selection;
        this.value = value;
        // Copied and wrapped unmodifiable, so the caller's list can change afterwards without
        // effect; null throws.
        List<AttachedData> builder = new ArrayList<AttachedData>();
        builder.addAll(attachedData);
        this.attachedData = Collections.unmodifiableList(builder);
        // toString is evaluated only when debug logging is on, and needs the fields assigned
        // above.
        if (LOG.isLoggable(Level.DEBUG)) {
            LOG.log(Level.DEBUG, "Constructs new instance: " + this);
        }
    }

    /**
     * Constructs a new {@link StereoCenter} with the given atom selection and stereo value.
     *
     * @param selection Atom selection defining double bonds stereocenter
     * @param value Actual configuration
     */
    public CisTransStereoCenter(AtomSelection selection, CisTransStereoIUPACValue value) {
        // Attached data defaults to an empty list.
        this(selection, value, List.of());
    }

    /**
     * Constructs a new {@link StereoCenter} with the given atom selection, stereo value and attached data.
     *
     * @param selection Atom selection defining double bonds stereocenter
     * @param value Actual configuration
     * @param attachedData Data attached to the stereocenter
     * @deprecated Use {@link #CisTransStereoCenter(AtomSelection, CisTransStereoIUPACValue, List)} instead.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public CisTransStereoCenter(AtomSelection selection, CisTransStereo value, List<AttachedData> attachedData) {
        // Old constants are converted with toIUPAC; an unmapped one throws
        // IncompatibleClassChangeError, not IllegalArgumentException.
        this(selection, toIUPAC(value), attachedData);
    }

    /**
     * Constructs a new {@link StereoCenter} with the given atom selection and stereo value. The attached data will be empty.
     *
     * @param selection Atom selection defining double bonds stereocenter
     * @param value Actual configuration
     * @deprecated Use {@link #CisTransStereoCenter(AtomSelection, CisTransStereoIUPACValue)} instead.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public CisTransStereoCenter(AtomSelection selection, CisTransStereo value) {
        this(selection, toIUPAC(value), List.of());
    }

    @Override
    public AtomSelection getSelection() {
        return selection;
    }

    /**
     * @return Actual configuration's value
     * @deprecated Use {@link #getCIPValue()} instead.
     */
    @Override
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public CisTransStereo getValue() {
        // seqCis and seqTrans have no old counterpart, so they are reported as UNKNOWN, the same
        // as UNKNOWN itself.
        return fromIUPAC(value);
    }

    @Override
    public CisTransStereoIUPACValue getCIPValue() {
        return this.value;
    }

    @Override
    public List<AttachedData> getAttachedData() {
        return attachedData;
    }

    @Override
    public String toString() {
        return Type.CISTRANS + " " + selection.toString() + " : " + value;
    }

    @Override
    public void accept(StereoCenterVisitor v) {
        v.visitCT(this);
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    private static CisTransStereoIUPACValue toIUPAC(CisTransStereo value) {
        switch (value) {
            case CIS:
                return CisTransStereoIUPACValue.Z;
            case TRANS:
                return CisTransStereoIUPACValue.E;
            case UNKNOWN:
                return CisTransStereoIUPACValue.UNKNOWN;
            case WIGGLY:
                return CisTransStereoIUPACValue.WIGGLY;
            default:
                throw new IncompatibleClassChangeError();
        }
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    private static CisTransStereo fromIUPAC(CisTransStereoIUPACValue value) {
        switch (value) {
            case Z:
                return CisTransStereo.CIS;
            case E:
                return CisTransStereo.TRANS;
            case seqCis:
            case seqTrans:
            case UNKNOWN:
                return CisTransStereo.UNKNOWN;
            case WIGGLY:
                return CisTransStereo.WIGGLY;
            default:
                throw new IncompatibleClassChangeError();
        }
    }

}

package com.beldetia.calculations.stereoanal.stereocenters;

import beldetia.struc.CIPStereoDescriptorIface.CIPValue.AtropStereoIUPACValue;

import com.beldetia.calculations.stereoanal.StereoConstants.StereoValue.AtropStereo;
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
public class AtropStereoCenter implements StereoCenter {

    private static final System.Logger LOG = System.getLogger(AtropStereoCenter.class.getName());

    private final AtomSelection selection;
    private final AtropStereoIUPACValue value;
    private final List<AttachedData> attachedData;

    /**
     * Constructs a new {@link StereoCenter} with the given atom selection, stereo value and attached data.
     *
     * @param selection Atom selection defining atropisomeric stereocenter
     * @param value Actual configuration
     * @param attachedData Data attached to the stereocenter
     */
    public AtropStereoCenter(AtomSelection selection, AtropStereoIUPACValue value, List<AttachedData> attachedData) {
        this.selection = selection;
        this.value = value;
        // The attached data is copied, so later changes to the caller's list do not reach this
        // instance; a null list throws NullPointerException here.
        List<AttachedData> builder = new ArrayList<AttachedData>();
        builder.addAll(attachedData);
        this.attachedData = Collections.unmodifiableList(builder);
        // Logging calls toString, so selection must be set before this point or logging would
        // fail.
        if (LOG.isLoggable(Level.DEBUG)) {
            LOG.log(Level.DEBUG, "Constructs new instance: " + this);
        }
    }

    /**
     * Constructs a new {@link StereoCenter} with the given atom selection and stereo value.
     *
     * @param selection Atom selection defining atropisomeric stereocenter
     * @param value Actual configuration
     */
    public AtropStereoCenter(AtomSelection selection, AtropStereoIUPACValue value) {
        // Starts with empty attached data.
        this(selection, value, List.of());
    }

    /**
     * Constructs a new {@link StereoCenter} with the given atom selection, stereo value and attached data.
     *
     * @param selection Atom selection defining atropisomeric stereocenter
     * @param value Actual configuration
     * @param attachedData Data attached to the stereocenter
     * @deprecated Use {@link #AtropStereoCenter(AtomSelection, AtropStereoIUPACValue, List)} instead.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public AtropStereoCenter(AtomSelection selection, AtropStereo value, List<AttachedData> attachedData) {
        // Maps the old even/odd value through toIUPAC before delegating; an unmapped value throws
        // IllegalArgumentException.
        this(selection, toIUPAC(value), attachedData);
    }

    /**
     * Constructs a new {@link StereoCenter} with the given atom selection and stereo value. The attached data will be empty.
     *
     * @param selection Atom selection defining atropisomeric stereocenter
     * @param value Actual configuration
     * @deprecated Use {@link #AtropStereoCenter(AtomSelection, AtropStereoIUPACValue)} instead.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public AtropStereoCenter(AtomSelection selection, AtropStereo value) {
        this(selection, toIUPAC(value), List.of());
    }

    @Override
    public AtomSelection getSelection() {
        return selection;
    }

    @Override
    public List<AttachedData> getAttachedData() {
        return attachedData;
    }

    @Override
    public AtropStereoIUPACValue getCIPValue() {
        return value;
    }

    @Override
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public AtropStereo getValue() {
        // The conversion is lossy: both M and m come back as EVEN, and both P and p as ODD.
        return fromIUPAC(value);
    }

    @Override
    public String toString() {
        return Type.ATROP + " " + selection.toString() + " : " + value;
    }

    @Override
    public void accept(StereoCenterVisitor v) {
        v.visitAt(this);
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    private static AtropStereoIUPACValue toIUPAC(AtropStereo value) {
        switch (value) {
            case EVEN:
                return AtropStereoIUPACValue.M;
            case ODD:
                return AtropStereoIUPACValue.P;
            case UNKNOWN:
                return AtropStereoIUPACValue.UNKNOWN;
            case WIGGLY:
                return AtropStereoIUPACValue.WIGGLY;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    private static AtropStereo fromIUPAC(AtropStereoIUPACValue value) {
        switch (value) {
            case M:
            case m:
                return AtropStereo.EVEN;
            case P:
            case p:
                return AtropStereo.ODD;
            case UNKNOWN:
                return AtropStereo.UNKNOWN;
            case WIGGLY:
                return AtropStereo.WIGGLY;
            default:
                throw new IllegalArgumentException();
        }
    }

}

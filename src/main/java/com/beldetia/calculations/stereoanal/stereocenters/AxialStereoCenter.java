package com.beldetia.calculations.stereoanal.stereocenters;

import beldetia.struc.CIPStereoDescriptorIface.CIPValue.AxialStereoIUPACValue;

import com.beldetia.calculations.stereoanal.StereoConstants.StereoValue.AxialStereo;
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
public class AxialStereoCenter implements StereoCenter {

    private static final System.Logger LOG = System.getLogger(AxialStereoCenter.class.getName());

    private final AtomSelection selection;
    private final AxialStereoIUPACValue value;
    private final List<AttachedData> attachedData;

    /**
     * Constructs a new {@link StereoCenter} with the given atom selection, stereo value and attached data.
     *
     * @param selection Atom selection defining axial stereocenter
     * @param value Actual configuration
     * @param attachedData Data attached to the stereocenter
     */
    public AxialStereoCenter(AtomSelection selection, AxialStereoIUPACValue value, List<AttachedData> attachedData) {
        this.selection = selection;
        this.value = value;
        // Defensive copy; the stored list is unmodifiable and a null argument throws
        // NullPointerException.
        List<AttachedData> builder = new ArrayList<AttachedData>();
        builder.addAll(attachedData);
        this.attachedData = Collections.unmodifiableList(builder);
        // Logging uses toString, which needs selection and value already assigned.
        if (LOG.isLoggable(Level.DEBUG)) {
            LOG.log(Level.DEBUG, "Constructs new instance: " + this);
        }
    }

    /**
     * Constructs a new {@link StereoCenter} with the given atom selection and stereo value.
     *
     * @param selection Atom selection defining axial stereocenter
     * @param value Actual configuration
     */
    public AxialStereoCenter(AtomSelection selection, AxialStereoIUPACValue value) {
        // Attached data defaults to an empty list.
        this(selection, value, List.of());
    }

    /**
     * Constructs a new {@link StereoCenter} with the given atom selection, stereo value and attached data.
     *
     * @param selection Atom selection defining axial stereocenter
     * @param value Actual configuration
     * @param attachedData Data attached to the stereocenter
     * @deprecated Use {@link #AxialStereoCenter(AtomSelection, AxialStereoIUPACValue, List)} instead.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public AxialStereoCenter(AtomSelection selection, AxialStereo value, List<AttachedData> attachedData) {
        // The old value goes through toIUPAC first, so an unmapped constant fails with
        // IllegalArgumentException.
        this(selection, toIUPAC(value), attachedData);
    }

    /**
     * Constructs a new {@link StereoCenter} with the given atom selection and stereo value. The attached data will be empty.
     *
     * @param selection Atom selection defining axial stereocenter
     * @param value Actual configuration
     * @deprecated Use {@link #AxialStereoCenter(AtomSelection, AxialStereoIUPACValue)} instead.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public AxialStereoCenter(AtomSelection selection, AxialStereo value) {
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
    public AxialStereoIUPACValue getCIPValue() {
        return value;
    }

    @Override
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public AxialStereo getValue() {
        // Lower-case m and p fold into EVEN and ODD, so this value cannot tell them apart from M
        // and P.
        return fromIUPAC(value);
    }

    @Override
    public String toString() {
        return Type.AXIAL + " " + selection.toString() + " : " + value;
    }

    @Override
    public void accept(StereoCenterVisitor v) {
        v.visitAx(this);
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    private static AxialStereoIUPACValue toIUPAC(AxialStereo value) {
        switch (value) {
            case EVEN:
                return AxialStereoIUPACValue.M;
            case ODD:
                return AxialStereoIUPACValue.P;
            case UNKNOWN:
                return AxialStereoIUPACValue.UNKNOWN;
            case WIGGLY:
                return AxialStereoIUPACValue.WIGGLY;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    private static AxialStereo fromIUPAC(AxialStereoIUPACValue value) {
        switch (value) {
            case M:
            case m:
                return AxialStereo.EVEN;
            case P:
            case p:
                return AxialStereo.ODD;
            case UNKNOWN:
                return AxialStereo.UNKNOWN;
            case WIGGLY:
                return AxialStereo.WIGGLY;
            default:
                throw new IllegalArgumentException();
        }
    }

}

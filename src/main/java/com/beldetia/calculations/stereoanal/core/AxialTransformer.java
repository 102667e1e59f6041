/*
 * Turns one axial CIP descriptor into a one-element list holding an AxialStereoCenter. The
 * stereo-active atom of each stereo active part becomes a primary index and its ligands become
 * secondary indexes. Data Sgroups on the primary atoms come from
 * StereoDescriptorCalculator.findAttachedData, and the stereo value is cast to the axial value
 * type.
 */
package com.beldetia.calculations.stereoanal.core;

import beldetia.common.util.ArrayTools;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.Molecule;
import beldetia.struc.StereoActivePart;

import com.beldetia.calculations.stereoanal.stereocenters.AtomSelection;
import com.beldetia.calculations.stereoanal.stereocenters.AttachedData;
import com.beldetia.calculations.stereoanal.stereocenters.AxialStereoCenter;
import com.beldetia.calculations.stereoanal.stereocenters.StereoCenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class AxialTransformer {

    /**
     * Private constructor, so the class is used only through its static transform.
     */
    private AxialTransformer() {
    }

    static List<? extends StereoCenter> transform(Molecule mol, CIPStereoDescriptorIface d) {
        List<Integer> primaryIdxBuiler = new ArrayList<>();
        List<Integer> secondaryIdxBuiler = new ArrayList<>();

        StereoActivePart[] sap = d.getStereoActiveParts();

        // Part order sets primary order, and the ligand lists are appended one after another. For
        // example, parts with ligands [1,2] and [8,9] give secondary indexes [1,2,8,9].
        for (StereoActivePart stereoActivePart : sap) {
            int stereoActiveAtom = stereoActivePart.getStereoActiveAtom();
            primaryIdxBuiler.add(stereoActiveAtom);
            int[] ligands = stereoActivePart.getLigands();
            secondaryIdxBuiler.addAll(ArrayTools.toIntList(ligands));
        }

        AtomSelection selection = new AtomSelection(
            Collections.unmodifiableList(primaryIdxBuiler),
            Collections.unmodifiableList(secondaryIdxBuiler)
        );

        List<AttachedData> attachedData = StereoDescriptorCalculator.findAttachedData(mol, selection.getPrimaryIndexes());

        // Only AXIAL descriptors are routed here by the calculator's switch, and a value of
        // another class would throw ClassCastException.
        return List.of(new AxialStereoCenter(selection, (CIPStereoDescriptorIface.CIPValue.AxialStereoIUPACValue) d.getStereoValue(), attachedData));
    }

}

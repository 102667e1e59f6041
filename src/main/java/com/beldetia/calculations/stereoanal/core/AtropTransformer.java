/*
 * Turns one atropisomeric CIP descriptor into a one-element list holding an AtropStereoCenter. The
 * static transform gathers the stereo-active atoms and ligands of every stereo active part into an
 * AtomSelection. It then gets data Sgroups anchored on those atoms from
 * StereoDescriptorCalculator.findAttachedData and casts the descriptor's stereo value to the atrop
 * value type.
 */
package com.beldetia.calculations.stereoanal.core;

import beldetia.common.util.ArrayTools;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.Molecule;
import beldetia.struc.StereoActivePart;

import com.beldetia.calculations.stereoanal.stereocenters.AtomSelection;
import com.beldetia.calculations.stereoanal.stereocenters.AtropStereoCenter;
import com.beldetia.calculations.stereoanal.stereocenters.AttachedData;
import com.beldetia.calculations.stereoanal.stereocenters.StereoCenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class AtropTransformer {

    /**
     * Private constructor, so the class is used only through its static transform.
     */
    private AtropTransformer() {
    }

    static List<? extends StereoCenter> transform(Molecule mol, CIPStereoDescriptorIface d) {
        List<Integer> primaryIdxBuiler = new ArrayList<>();
        List<Integer> secondaryIdxBuiler = new ArrayList<>();

        StereoActivePart[] sap = d.getStereoActiveParts();

        // Primary indexes follow the order of the parts, and the ligands of all parts are joined
        // into one list. For example, two parts with two ligands each give two primary and four
        // secondary indexes.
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

        // StereoDescriptorCalculator sends only ATROP descriptors here, and a stereo value of any
        // other class would throw ClassCastException.
        return List.of(new AtropStereoCenter(selection, (CIPStereoDescriptorIface.CIPValue.AtropStereoIUPACValue) d.getStereoValue(), attachedData));
    }

}

/*
 * Turns one cis/trans CIP descriptor into a one-element list holding a CisTransStereoCenter. Each
 * stereo active part adds its stereo-active atom to the primary indexes and its ligands to the
 * secondary indexes. Data Sgroups anchored on the primary atoms come from
 * StereoDescriptorCalculator.findAttachedData, and the stereo value is cast to the cis/trans type.
 */
package com.beldetia.calculations.stereoanal.core;

import beldetia.common.util.ArrayTools;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.Molecule;
import beldetia.struc.StereoActivePart;

import com.beldetia.calculations.stereoanal.stereocenters.AtomSelection;
import com.beldetia.calculations.stereoanal.stereocenters.AttachedData;
import com.beldetia.calculations.stereoanal.stereocenters.CisTransStereoCenter;
import com.beldetia.calculations.stereoanal.stereocenters.StereoCenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class CisTransTransformer {

    /**
     * Private constructor, so the class is used only through its static transform.
     */
    private CisTransTransformer() {
    }

    static List<? extends StereoCenter> transform(Molecule mol, CIPStereoDescriptorIface d) {
        List<Integer> primaryIdxBuiler = new ArrayList<>();
        List<Integer> secondaryIdxBuiler = new ArrayList<>();

        StereoActivePart[] sap = d.getStereoActiveParts();

        // The ligands of all parts go into one flat secondary list, so which part a ligand came
        // from is kept only by its position.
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

        // The calculator routes only CISTRANS descriptors here, and any other value class would
        // throw ClassCastException.
        return List.of(new CisTransStereoCenter(selection, (CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue) d.getStereoValue(), attachedData));
    }

}

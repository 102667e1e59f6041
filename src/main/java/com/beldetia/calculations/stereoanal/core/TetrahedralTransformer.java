/*
 * Turns a tetrahedral CIP descriptor into a one-element list holding a TetrahedralStereoCenter.
 * transform reads the first stereo active part and uses its atom as the only primary index and its
 * ligands as secondary indexes. It adds the atom's enhanced stereo group, if any, from
 * calcEnhancedStereo and the data Sgroups from StereoDescriptorCalculator.findAttachedData.
 */
package com.beldetia.calculations.stereoanal.core;

import beldetia.common.util.ArrayTools;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.StereoActivePart;

import com.beldetia.calculations.stereoanal.StereoConstants;
import com.beldetia.calculations.stereoanal.stereocenters.AtomSelection;
import com.beldetia.calculations.stereoanal.stereocenters.AttachedData;
import com.beldetia.calculations.stereoanal.stereocenters.EnhancedStereo;
import com.beldetia.calculations.stereoanal.stereocenters.StereoCenter;
import com.beldetia.calculations.stereoanal.stereocenters.TetrahedralStereoCenter;

import java.util.List;
import java.util.Optional;

final class TetrahedralTransformer {

    private TetrahedralTransformer() {
    }

    static List<? extends StereoCenter> transform(Molecule mol, CIPStereoDescriptorIface d) {
        // Only element 0 is read: further parts are ignored, and an empty array throws
        // ArrayIndexOutOfBoundsException.
        StereoActivePart sap = d.getStereoActiveParts()[0];
        AtomSelection selection = new AtomSelection(
            List.of(sap.getStereoActiveAtom()),
            ArrayTools.toIntList(sap.getLigands())
        );

        // The enhanced stereo is read from the stereo-active atom itself, not from its ligands.
        Optional<EnhancedStereo> enhancedStereo = calcEnhancedStereo(mol.getAtom(sap.getStereoActiveAtom()));

        List<AttachedData> attachedData = StereoDescriptorCalculator.findAttachedData(mol, selection.getPrimaryIndexes());

        return List.of(new TetrahedralStereoCenter(
            selection,
            (CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue) d.getStereoValue(),
            enhancedStereo,
            attachedData
        ));
    }

    /**
     * ABS is built without a group number, while OR and AND carry the atom's group number. For
     * example, type 2 with group number 3 gives OR with 3, and type 0 or any other unlisted value
     * gives Optional.empty().
     */
    static Optional<EnhancedStereo> calcEnhancedStereo(MolAtom atom) {
        int groupType = atom.getStereoGroupType();
        // stereo group types: 1 = absolute, 2 = or, 3 = and
        return switch (groupType) {
            case 1 -> Optional.of(new EnhancedStereo(StereoConstants.EnhancedStereoType.ABS));
            case 2 -> Optional.of(new EnhancedStereo(StereoConstants.EnhancedStereoType.OR, atom.getStereoGroupNumber()));
            case 3 -> Optional.of(new EnhancedStereo(StereoConstants.EnhancedStereoType.AND, atom.getStereoGroupNumber()));
            default -> Optional.empty();
        };
    }

}

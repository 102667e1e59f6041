/* Stand-in for the framework's CleanUtil: marks the stereo double bonds of a molecule that have no cis/trans configuration as crossed (either). */
package beldetia.marvin.util;

import beldetia.calculations.cip.CIPStereoCalculator;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

public final class CleanUtil {

    private CleanUtil() {
    }

    /** Sets the crossed (cis/trans unspecified) flag on each stereo double bond whose configuration is unknown. */
    public static void setCTCrossedBond(Molecule mol) {
        for (CIPStereoDescriptorIface d : CIPStereoCalculator.calculateCIPStereoDescriptors(mol, false)) {
            if (d.getType() == CIPStereoDescriptorIface.Type.CISTRANS
                    && d.getStereoValue() == CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue.UNKNOWN) {
                MolBond b = mol.getAtom(d.getStereoActiveParts()[0].getStereoActiveAtom())
                        .getBondTo(mol.getAtom(d.getStereoActiveParts()[1].getStereoActiveAtom()));
                b.setFlags(MolBond.CTUNSPEC, MolBond.CTUMASK);
            }
        }
    }
}

package com.beldetia.calculations.solubility;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Molecule standardization tools for the solubility calculator.
 */
final class Standardizers {

    private Standardizers() {
    }

    /**
     * Removes charges from the molecule where they can be removed by a valence change of the atom.
     * <ul>
     * <li>Removes isolated charged hydrogen atoms if the molecule has more than one fragment</li>
     * <li>Reduces the charge of positively charged atoms by removing implicit or explicit hydrogens</li>
     * <li>Removes the negative charge of atoms where the valence allows it</li>
     * </ul>
     * <p>Atoms with a neighbouring atom of opposite charge are not changed.</p>
     *
     * @param molecule the molecule to be neutralized
     * @return {@code true} if the molecule has been neutralized, false otherwise
     */
    static boolean neutralize(Molecule molecule) {
        // Isolated charged hydrogens are dropped only when there are several fragments, so a lone
        // H ion stays and fails neutralization.
        if (molecule.getFragCount(Molecule.FRAG_BASIC) > 1) { //remove multiple single atoms with charge
            // The loop runs backwards so removing an atom does not shift the indices still to
            // visit.
            for (int count = molecule.getAtomCount() - 1; count >= 0; count--) {
                MolAtom atom = molecule.getAtom(count);
                if (atom.getAtno() == 1 && atom.getCharge() != 0 && atom.getBondCount() == 0) {
                    molecule.removeAtom(count);
                }
            }
        }
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            MolAtom atom = molecule.getAtom(i);
            int charge = atom.getCharge();
            boolean hasNeighbourAtomWithOppositeCharge = false;
            for (int j = 0; j < atom.getBondCount(); j++) {
                int ligandCharge = atom.getLigand(j).getCharge();
                // A negative product means opposite signs; zwitterion pairs such as nitro groups
                // are left charged.
                if (charge * ligandCharge < 0) { //different sign
                    hasNeighbourAtomWithOppositeCharge = true;
                    break;
                }
            }
            if (charge > 0 && !hasNeighbourAtomWithOppositeCharge) { // is positive
                int implicitHcount;
                if ((implicitHcount = atom.getImplicitHcount()) > 0) {
                    // neutralizationCount (>=0): the charge remaining after removing the implicit hydrogens
                    int neutralizationCount = Math.max(0, charge - implicitHcount);
                    atom.setCharge(neutralizationCount);
                    // the implicit H count is read again after the charge change, as it depends on the valence
                    int implicitHCount = atom.getImplicitHcount() - (charge - neutralizationCount);
                    atom.setImplicitHcount(implicitHCount);
                }
                // The charge is reread each pass, and the backwards walk keeps bond indices valid
                // as bonds are removed.
                for (int j = atom.getBondCount() - 1; (charge = atom.getCharge()) > 0 && j >= 0; j--) {
                    // removing 1 charge from the parent atom removes a bond and a bonded hydrogen
                    // so after the charge of the parent becomes 0, the loop ends
                    MolBond bond = atom.getBond(j);
                    MolAtom otherAtom = bond.getOtherAtom(atom);
                    // 49151 is passed unchanged as the implicitizable-hydrogen check option.
                    if (otherAtom.isImplicitizableH(49151)) {
                        charge--;
                        atom.setCharge(charge);
                        int count = atom.getImplicitHcount(); // removing the bond and atom may change this
                        molecule.removeBond(bond);
                        molecule.removeAtom(otherAtom);
                        atom.setImplicitHcount(count); //re-set the number of H
                    }
                }
            } else if (charge < 0 && !hasNeighbourAtomWithOppositeCharge) { // is negative
                atom.setCharge(0);
                atom.valenceCheck();
                // If the charge-free valence is invalid, the negative charge is restored and the
                // atom stays charged.
                if ((atom.getFlags() & 0x8000) != 0) { // charge needed in valence
                    atom.setCharge(charge); //restore the negative charge
                    atom.valenceCheck();
                }
                if (atom.getAtno() == 7) {
                    // For nitrogen, each removed negative charge adds one hydrogen: charge -1
                    // gives one more implicit H.
                    atom.setImplicitHcount(atom.getImplicitHcount() - charge);
                }
            }
        }
        molecule.valenceCheck();

        // Success means zero net charge, so a molecule with balanced remaining charges also counts
        // as neutralized.
        return molecule.getTotalCharge() == 0;
    }
}

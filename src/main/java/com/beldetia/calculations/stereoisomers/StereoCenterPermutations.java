/*
 * Enumerates stereoisomers by treating the modifiable stereo centers as the bits of a binary
 * counter held in a BitSet, where bit i belongs to list position i. Each next() clones the
 * prepared input, writes parity 1 or CIS where the bit is set and parity 2 or TRANS where it is
 * clear, and then increments the counter. Iteration stops once the carry reaches the bit just past
 * the last center, so n centers give 2^n molecules.
 */
package com.beldetia.calculations.stereoisomers;

import beldetia.marvin.util.CleanUtil;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.calculations.stereoanal.stereocenters.StereoCenter;

import java.util.BitSet;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

/**
 * Enumerates stereoisomers
 */
public class StereoCenterPermutations implements Iterator<Molecule> {

  private static final System.Logger LOG = System.getLogger(StereoCenterPermutations.class.getName());

  private final Molecule inputMol;
  private final List<StereoCenter> modifiableStereoCenters;
  private final int count;

  private final BitSet bitSet;

  /**
   * Creates an iterator over every configuration of the given modifiable stereo centers.
   *
   * @param inputMol Input molecule
   * @param modifiableStereoCenters stereo centers whose configuration is enumerated
   * @param expectedCountofStereoCenters number of possible stereo center
   */
  public StereoCenterPermutations(final Molecule inputMol,
                                  final List<StereoCenter> modifiableStereoCenters,
                                  final int expectedCountofStereoCenters) {
    // The input is prepared once here, with crossed double bonds set and atom maps cleared, and
    // every next() clones this prepared molecule.
    this.inputMol = inputMol.clone();
    CleanUtil.setCTCrossedBond(this.inputMol);
    clearAtomMaps(this.inputMol);

    this.count = expectedCountofStereoCenters;
    // The list is kept as given, and list positions map to bit positions, so changing the list
    // during iteration shifts that mapping.
    this.modifiableStereoCenters = modifiableStereoCenters;
    // With every bit starting clear, the first molecule has parity 2 on each tetrahedral center
    // and TRANS on each double bond.
    this.bitSet = new BitSet(this.modifiableStereoCenters.size());
    this.bitSet.clear();

    if (LOG.isLoggable(System.Logger.Level.DEBUG)) {
      var sb = new StringBuilder();
      sb.append("Creates new class for permutations.");
      sb.append("\n\tModifiable stereo centers: ");
      sb.append(this.modifiableStereoCenters);
      sb.append("\n\tExpected # of stereocenter: ");
      sb.append(this.count);
      LOG.log(System.Logger.Level.DEBUG, sb.toString());
    }
  }

  /**
   * With an empty list, bit 0 is the stop bit, so a single unmodified copy is returned.
   */
  @Override
  public boolean hasNext() {
    // the bit past the last stereo center is set once every combination has been produced
    return !this.bitSet.get(this.modifiableStereoCenters.size());
  }

  @Override
  public Molecule next() {
    Molecule mol = this.inputMol.clone();
    mol.setDim(0);
    mol.setAbsStereo(true);

    for (int i = 0; i < this.modifiableStereoCenters.size(); i++) {
      StereoCenter sc = this.modifiableStereoCenters.get(i);
      CIPValue value  = sc.getCIPValue();

      // The enum type of the CIP value decides the kind of center, and values of any other enum
      // leave that center as it is in the clone.
      if (EnumSet.allOf(TetrahedralStereoIUPACValue.class).contains(value)) {
        //  Use center atom for tetrahedral, the primary index is the atom index.
        int atomIndex = sc.getSelection().getPrimaryIndexes().get(0);
        if (this.bitSet.get(i)) {
          mol.setParity(atomIndex, 1);
        } else {
          mol.setParity(atomIndex, 2);
        }
      } else if (EnumSet.allOf(CisTransStereoIUPACValue.class).contains(value)) {
        //  The first two primary indexes are the atoms of the double bond
        int firstAtom  = sc.getSelection().getPrimaryIndexes().get(0);
        int secondAtom = sc.getSelection().getPrimaryIndexes().get(1);
        MolBond bond = mol.getAtom(firstAtom).getBondTo(mol.getAtom(secondAtom));
        if (this.bitSet.get(i)) {
            bond.setFlags(MolBond.CIS, MolBond.CTUMASK);
            if (LOG.isLoggable(System.Logger.Level.TRACE)) {
              LOG.log(System.Logger.Level.TRACE, "Bond " + firstAtom + "-"
                  + secondAtom + " set to CIS");
            }
        } else {
            bond.setFlags(MolBond.TRANS, MolBond.CTUMASK);
            if (LOG.isLoggable(System.Logger.Level.TRACE)) {
              LOG.log(System.Logger.Level.TRACE, "Bond " + firstAtom + "-"
                  + secondAtom + " set to TRANS");
            }

        }
      } // not supporting Ax, Ap, Oct stereocenters
    }
    // The counter is advanced only after the molecule is built, so the returned molecule reflects
    // the bits before the increment.
    nextBitSet();
    return mol;
  }

  /**
   * Returns the count given to the constructor, which may differ from the number of modifiable
   * centers.
   */
  public int stereoCenterCount() {
    return this.count;
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }

  /**
   * Binary increment that clears the trailing set bits and sets the first clear one. For example,
   * bits 0 and 1 set (value 3) become bit 2 set (value 4), which with two centers is the stop bit
   * after four molecules.
   */
  private void nextBitSet() {
    int i = 0;
    while (this.bitSet.get(i)) {
      this.bitSet.clear(i++);
    }
    this.bitSet.set(i);
  }

  private static void clearAtomMaps(Molecule mol) {
    // Setting 0 on every atom keeps the input's atom map numbers out of the generated molecules.
    for (MolAtom atom : mol.getAtomArray()) {
      atom.setAtomMap(0);
    }
  }

}

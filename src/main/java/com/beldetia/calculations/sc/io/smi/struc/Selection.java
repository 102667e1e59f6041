/*
 * Holds selected atom and bond indices: either one atom with an empty bond array, or one bond with
 * its two end atoms.
 */
package com.beldetia.calculations.sc.io.smi.struc;

import java.util.Arrays;

public class Selection {
  public int[] atomIndices;
  public int[] bondIndices;

  public static Selection ofAtom(int atomIndex) {
    var ret = new Selection();
    ret.atomIndices = new int[]{atomIndex};
    ret.bondIndices = new int[0];
    return ret;
  }

  /**
   * atom1 and atom2 are stored in the order given, and nothing checks them against the bond index.
   */
  public static Selection ofBond(int bond, int atom1, int atom2) {
    var ret = new Selection();
    ret.atomIndices = new int[]{atom1, atom2};
    ret.bondIndices = new int[]{bond};
    return ret;
  }

  @Override
  public String toString() {
    return "Selection atoms: " + Arrays.toString(atomIndices) //
            + ", bonds: " + Arrays.toString(bondIndices);
  }

}

/* Stand-in for the framework's DihedralScanListener: what a dihedral scan reports, step by step, to its listener. */
package beldetia.marvin.alignment.atrop;

import beldetia.struc.Molecule;

/**
 * Gets the events of a dihedral scan: a calculation starts, each rotatable bond is scanned (or
 * skipped) step by step, and each bond's scan finishes.
 */
public interface DihedralScanListener {

    void newCalculation(Molecule input, Molecule standardized);

    void newBond(BondInfo bond);

    void bondSkipped(BondInfo bond, String cause);

    void dihedralScanStep(BondInfo bond, DihedralScanStep step, Molecule beforeOptimization, Molecule afterOptimization);

    void scanFinished(BondInfo bond);
}

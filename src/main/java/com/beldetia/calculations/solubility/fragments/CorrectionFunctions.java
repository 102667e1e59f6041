/*
 * Builds the correction terms added after the fragment sum: each factory captures a coefficient
 * and returns a Function from a molecule to a double. The mass term scales the squared molecular
 * mass, and the hydrophobic term counts qualifying carbons on a hydrogenized copy.
 * buildCorrectionList puts the three terms in a fixed order, and each term logs its value when
 * TRACE is enabled.
 */
package com.beldetia.calculations.solubility.fragments;

import beldetia.calculations.Ring;
import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.common.util.IntVector;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.List;
import java.util.function.Function;

public class CorrectionFunctions {

    private static final System.Logger LOG = System.getLogger(CorrectionFunctions.class.getName());
    private static final System.Logger.Level LOG_LEVEL = System.Logger.Level.TRACE;

    private CorrectionFunctions() {
    }

    public static Function<Molecule, Double> createConstantFunction(double constant) {
        return mol -> {
            if (LOG.isLoggable(LOG_LEVEL)) LOG.log(LOG_LEVEL, "Constant correction: " + constant);
            return constant;
        };
    }

    /**
     * With the default coefficient 7.840E-06, a mass of 100 gives 7.840E-06 * 100 * 100 = 0.0784,
     * and a mass of 0 gives 0.
     */
    public static Function<Molecule, Double> createMolecularMassCorrection(double contribution) {
        return new Function<>() {
            @Override
            public Double apply(Molecule mol) {
                double mass = mol.getMass();
                double massCorrection = contribution * mass * mass;
                if (LOG.isLoggable(LOG_LEVEL))
                    LOG.log(LOG_LEVEL, "Molecular mass correction: " + massCorrection);
                return massCorrection;
            }
        };
    }

    public static Function<Molecule, Double> createHidrophobicCarbonCounter(double contribution) {
        return new Function<>() {
            private static final int HYDROGEN = 1;
            private static final int CARBON = 6;

            private int[] calculateHydrophobicCarbons(Molecule mol) {
                // Works on a clone, so the explicit hydrogens added here never reach the caller's
                // molecule; Ring is bound to the same clone, so index i names one atom in both.
                Molecule m = mol.clone();
                Hydrogenize.convertImplicitHToExplicit(m);
                IntVector hydrophobicCarbons = new IntVector();
                Ring ring = new Ring();
                ring.setMolecule(m);
                MolAtom[] atoms = m.getAtomArray();
                for (int i = 0; i < atoms.length; i++) {
                    if (atoms[i].getAtno() != CARBON) {
                        continue;
                    }
                    int bondCount = atoms[i].getBondCount();
                    // && binds tighter than ||, so a carbon qualifies with four bonds, or with
                    // three bonds when it is not a ring atom; the counts include the now explicit
                    // hydrogens, so a methyl carbon has four.
                    if (bondCount == 3 && (!ring.isRingAtom(i)) || bondCount == 4) {
                        Molecule circularSubstr = CircularSubstructure.createCircularSubstructure(m, i, 3);
                        // The candidate is kept only if the substructure built around atom i with
                        // argument 3 holds nothing but carbon and hydrogen.
                        if (!containsHeteroatom(circularSubstr)) {
                            hydrophobicCarbons.add(i);
                        }
                    }
                }
                if (LOG.isLoggable(LOG_LEVEL))
                    LOG.log(LOG_LEVEL, "Hydrophobic carbons: " + hydrophobicCarbons);
                return hydrophobicCarbons.toArray();
            }

            private boolean containsHeteroatom(Molecule molecule) {
                for (MolAtom atom : molecule.getAtomArray()) {
                    if (atom.getAtno() != CARBON && atom.getAtno() != HYDROGEN) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public Double apply(Molecule mol) {
                // With the default -0.2286 and three qualifying carbons this gives -0.6858; no
                // qualifying carbons give 0.
                double hydrophobicCarbonCorrection = contribution * calculateHydrophobicCarbons(mol).length;
                if (LOG.isLoggable(LOG_LEVEL))
                    LOG.log(LOG_LEVEL, "Hydrophobic carbon correction: " + hydrophobicCarbonCorrection);
                return hydrophobicCarbonCorrection;
            }
        };
    }

    /**
     * The calculator applies every entry and adds the results, so the list order fixes only the
     * order of evaluation and logging.
     */
    public static List<Function<Molecule, Double>> buildCorrectionList(
            double constant,
            double sqrtMolMassContribution,
            double hidrophobicCarbonsContribution
    ) {
        return List.of(
                createConstantFunction(constant),
                createMolecularMassCorrection(sqrtMolMassContribution),
                createHidrophobicCarbonCounter(hidrophobicCarbonsContribution)
        );
    }
}

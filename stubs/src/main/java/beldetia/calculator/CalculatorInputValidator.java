/* Stand-in for the framework's CalculatorInputValidator: runs input checkers on a molecule and collects their errors; BasicChecker holds the common checks. */
package beldetia.calculator;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the input molecule of a calculator.
 */
public final class CalculatorInputValidator {

    private CalculatorInputValidator() {
    }

    /**
     * The common checks of input molecules.
     */
    public enum BasicChecker implements CalculatorInputChecker {
        /** There is no molecule, or it has no atoms. */
        NOINPUT("No input molecule.") {
            @Override
            boolean fails(Molecule mol) {
                return mol == null || mol.getAtomCount() == 0;
            }
        },
        /** The molecule is a query. */
        QUERY("Calculation result is not defined for query molecules.") {
            @Override
            boolean fails(Molecule mol) {
                return mol.isQuery();
            }
        },
        /** The molecule has a multicenter attachment: a "*" atom with one bond. */
        MULTICENTER("Calculation result is not defined for molecules with multicenter bonds.") {
            @Override
            boolean fails(Molecule mol) {
                for (int i = 0; i < mol.getAtomCount(); i++) {
                    MolAtom a = mol.getAtom(i);
                    if (a.isPseudo() && "*".equals(a.getAliasstr()) && a.getBondCount() == 1) {
                        return true;
                    }
                }
                return false;
            }
        },
        /** The molecule has a repeating unit (SRU) S-group. */
        SRUSGROUP("Calculation result is not defined for molecules with SRU S-groups.") {
            @Override
            boolean fails(Molecule mol) {
                for (Sgroup sg : mol.getSgroupArray()) {
                    if (sg.getSgroupType() == SgroupType.SRU) {
                        return true;
                    }
                }
                return false;
            }
        },
        /** The molecule has a pseudo atom. */
        PSEUDOATOM("Calculation result is not defined for molecules with pseudo atoms.") {
            @Override
            boolean fails(Molecule mol) {
                for (int i = 0; i < mol.getAtomCount(); i++) {
                    if (mol.getAtom(i).isPseudo()) {
                        return true;
                    }
                }
                return false;
            }
        },
        /** The input is a reaction. */
        REACTION("Calculation result is not defined for reactions.") {
            @Override
            boolean fails(Molecule mol) {
                return mol.isReaction();
            }
        },
        /** The molecule has an R-group atom (R#, R1, ...). */
        RGROUP("Calculation result is not defined for molecules with R-groups.") {
            @Override
            boolean fails(Molecule mol) {
                for (int i = 0; i < mol.getAtomCount(); i++) {
                    MolAtom a = mol.getAtom(i);
                    if (a.isPseudo() && a.getAliasstr() != null && a.getAliasstr().matches("R(#|\\d+)")) {
                        return true;
                    }
                }
                return false;
            }
        },
        /** An atom has a valence error. */
        VALENCE("The molecule has a valence error.") {
            @Override
            boolean fails(Molecule mol) {
                mol.valenceCheck();
                return mol.hasValenceError();
            }
        };

        private final String message;

        BasicChecker(String message) {
            this.message = message;
        }

        abstract boolean fails(Molecule mol);

        @Override
        public CalculatorError check(Molecule molecule) {
            if (this != NOINPUT && molecule == null) {
                return null;
            }
            return fails(molecule) ? new CalculatorError(message) : null;
        }
    }

    /**
     * Runs the checkers on the molecule.
     * @param calculator the calculator the molecule is checked for
     * @param molecule the input molecule
     * @param checkers the checks, in order
     * @return the errors of the failed checks, in the order of the checks
     */
    public static List<CalculatorError> getErrorList(Object calculator, Molecule molecule,
            List<CalculatorInputChecker> checkers) {
        List<CalculatorError> errors = new ArrayList<>();
        for (CalculatorInputChecker checker : checkers) {
            CalculatorError error = checker.check(molecule);
            if (error != null) {
                errors.add(error);
            }
        }
        return errors;
    }
}

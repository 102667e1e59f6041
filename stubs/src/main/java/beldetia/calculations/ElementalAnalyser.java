/* Stand-in for the framework's ElementalAnalyser: atom counts of a molecule (implicit hydrogens and S-group multipliers included), handed on to the project's LegacyElementalAnalysisWrapper. */
package beldetia.calculations;

import beldetia.struc.Molecule;

import com.beldetia.calculations.elemanal.LegacyElementalAnalysisWrapper;

public class ElementalAnalyser {

    private final LegacyElementalAnalysisWrapper analysis = new LegacyElementalAnalysisWrapper();

    /** Sets the molecule; pseudo atoms are left out. */
    public void setMolecule(Molecule mol) {
        analysis.setMolecule(mol, false);
    }

    /** The number of atoms, implicit hydrogens included. */
    public int atomCount() {
        return analysis.atomCount();
    }

    /** The number of atoms of the atomic number. */
    public int atomCount(int atno) {
        return analysis.atomCount(atno);
    }
}

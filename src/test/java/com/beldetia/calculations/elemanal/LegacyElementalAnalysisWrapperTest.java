package com.beldetia.calculations.elemanal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import beldetia.common.util.Pair;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.MultipleSgroup;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class LegacyElementalAnalysisWrapperTest {

    private final LegacyElementalAnalysisWrapper wrapper = new LegacyElementalAnalysisWrapper();

    @Test
    void precisionOfMassAndExactMass() {
        // Every mass of water has 3 (average) or 11 (exact) decimals; carbon-12's exact mass has
        // 9, which then limits methane's.
        wrapper.setMolecule("H2O");
        assertEquals(18.015, wrapper.mass());
        assertEquals(3, wrapper.massPrecision());
        assertEquals(18.01056468403, wrapper.exactMass());
        assertEquals(11, wrapper.exactMassPrecision());
        wrapper.setMolecule("CH4");
        assertEquals(9, wrapper.exactMassPrecision());
        assertEquals(16.0313, wrapper.exactMass(), 1E-4);
    }

    @Test
    void isotopePeaksOfDichloromethane() throws Exception {
        wrapper.setMolecule(MolImporter.importMol("ClCCl", "smiles"), false);
        List<Pair<BigDecimal, BigDecimal>> peaks = wrapper.calcIsotopeDistribution(false);
        // 35Cl:37Cl is about 3:1, so M:M+2:M+4 is about 1 : 2/3 : 1/9.
        assertEquals("[84, 85, 86, 87, 88, 89, 90]",
                peaks.stream().map(Pair::left).collect(Collectors.toList()).toString());
        assertEquals(0, peaks.get(0).right().compareTo(BigDecimal.ONE));
        assertEquals(0.64, peaks.get(2).right().doubleValue(), 0.01);
        assertEquals(0.10, peaks.get(4).right().doubleValue(), 0.01);
        assertEquals(1.0, wrapper.calcIsotopeDistribution(true).stream()
                .mapToDouble(p -> p.right().doubleValue()).sum(), 1E-6);
    }

    @Test
    void atomCountsWithMassNumber() throws Exception {
        wrapper.setMolecule(MolImporter.importMol("[13CH3]C([2H])([2H])O", "smiles"), false);
        assertEquals(2, wrapper.atomCount(6));
        assertEquals(1, wrapper.atomCount(6, 13));
        // Unlabelled atoms have no mass number, so none counts as 12C.
        assertEquals(0, wrapper.atomCount(6, 12));
        assertEquals(2, wrapper.atomCount(1, 2));
        assertEquals(6, wrapper.atomCount(1));
        assertEquals(9, wrapper.atomCount());
        assertEquals("C2H6O", wrapper.formula());
        assertEquals("C[13C]H4D2O", wrapper.isotopeFormula(true));
        assertEquals("C[13C]H4[2H]2O", wrapper.isotopeFormula(false));
        assertEquals("C 50.97%, H 16.42%, O 32.60%", wrapper.composition(2));
        assertEquals("C 24.48%, [13C] 26.50%, H 8.22%, D 8.21%, O 32.60%", wrapper.isotopeComposition(2, true));
    }

    @Test
    void multipleSgroupMultiplierCounts() throws Exception {
        // Two waters drawn as one multiple group: the unit (one O and its H) counts twice, and the
        // second copy is not counted again.
        Molecule mol = MolImporter.importMol("O.O", "smiles");
        MultipleSgroup sgroup = new MultipleSgroup();
        sgroup.add(mol.getAtom(0));
        sgroup.add(mol.getAtom(1));
        sgroup.addRepeatingUnitAtom(mol.getAtom(0));
        sgroup.setMultiplier(2);
        mol.addSgroup(sgroup);
        // A data S-group on the unit's atom changes nothing.
        DataSgroup data = new DataSgroup();
        data.add(mol.getAtom(0));
        mol.addSgroup(data);
        wrapper.setMolecule(mol, false);
        assertEquals(6, wrapper.atomCount());
        assertEquals("H4O2", wrapper.formula());
        assertEquals("H2O.H2O", wrapper.dotDisconnectedFormula());
        assertEquals("2H2O", wrapper.dotDisconnectedFormulaWithGrouping());
    }

    @Test
    void invalidFormula() {
        assertThrows(IllegalArgumentException.class, () -> wrapper.setMolecule("C(H"));
    }
}

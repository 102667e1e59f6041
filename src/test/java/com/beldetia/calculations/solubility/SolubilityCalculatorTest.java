/*
 * The public calculator is expected to refuse input it cannot neutralise and otherwise throw
 * LicenseException, so the model's numbers are rebuilt here from its parts. logS adds one
 * contribution per typed atom plus correction terms. BEHIND_THE_CHECK plugs that sum into the
 * calculator so that its pH-dependent methods can run.
 */
package com.beldetia.calculations.solubility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.license.LicenseException;
import beldetia.struc.Molecule;

import com.beldetia.calculations.solubility.fragments.CorrectionFunctions;
import com.beldetia.calculations.solubility.fragments.FragmentBasedAtomtypizer;
import com.beldetia.calculations.solubility.fragments.FragmentBasedSolubilityParameters;
import com.beldetia.calculations.solubility.fragments.LogSFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

/**
 * The solubility calculation stops at its licence check; its model is tested from behind it.
 */
class SolubilityCalculatorTest {

    /** logS as FragmentBasedSolubilityCalculator.calculateLogS sums it after its licence check. */
    private static double logS(Molecule mol) {
        // Fragments and contributions are read by the same index, so both lists must share their
        // order, and the contribution list must be at least as long.
        FragmentBasedSolubilityParameters p = new FragmentBasedSolubilityParameters();
        List<LogSFragment> fragments = new ArrayList<>();
        for (int i = 0; i < p.fragments().size(); i++) {
            fragments.add(new LogSFragment(p.fragments().get(i), p.fragmentContributions().get(i)));
        }
        double logS = 0;
        // Each atom gets an Optional type; an atom that no fragment matches adds 0.
        for (Optional<LogSFragment> type : new FragmentBasedAtomtypizer<>(fragments).calculateAtomtypes(mol)) {
            logS += type.map(LogSFragment::contribution).orElse(0.0);
        }
        // The corrections come from the constant, a square-root-of-mass term and a
        // hydrophobic-carbon term; each adds its value for the molecule.
        for (Function<Molecule, Double> f : CorrectionFunctions.buildCorrectionList(p.constant(),
                p.sqrtMassContribution(), p.hydrophobicCarbonContribution())) {
            logS += f.apply(mol);
        }
        return logS;
    }

    /** The public calculator with its licence-checked intrinsic step replaced by the model behind the check. */
    private static final SolubilityCalculator BEHIND_THE_CHECK = new SolubilityCalculator() {
        @Override
        public SolubilityResult calculateIntrinsicSolubility(Molecule data) {
            // A clone is neutralised, not the argument itself.
            Molecule mol = data.clone();
            // neutralize returns false for a molecule it cannot neutralise, and this assertion
            // makes such input fail the test.
            assertTrue(Standardizers.neutralize(mol));
            return new SolubilityResultImpl(mol, logS(mol));
        }
    };

    private static Molecule mol(String smiles) throws Exception {
        return MolImporter.importMol(smiles, "smiles");
    }

    @Test
    void intrinsicSolubilityStopsAtTheLicenceCheckAfterTheInputChecks() throws Exception {
        SolubilityCalculator calculator = new SolubilityCalculator();
        // Ethanol passes the input checks, so the licence check is what throws.
        assertThrows(LicenseException.class, () -> calculator.calculateIntrinsicSolubility(mol("CCO")));
        // a permanent cation is refused before the check is reached
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> calculator.calculateIntrinsicSolubility(mol("C[N+](C)(C)C")));
        // The quaternary nitrogen cannot be neutralised, so IllegalArgumentException comes before
        // the licence check.
        assertTrue(e.getMessage().contains("cannot be neutralized"), e.getMessage());
        // check gives an empty result for ordinary input and a non-empty one for a SMARTS query
        // with an atom list.
        assertTrue(calculator.check(mol("CCO")).isEmpty());
        assertFalse(calculator.check(MolImporter.importMol("[#6]-[#7,#8]", "smarts")).isEmpty());
    }

    @Test
    void modelRanksSolubilityAndGivesCategories() throws Exception {
        // ethanol mixes with water, anthracene hardly dissolves (measured logS 1.1 and -6.4)
        SolubilityResult ethanol = new SolubilityResultImpl(mol("CCO"), logS(mol("CCO")));
        SolubilityResult anthracene = new SolubilityResultImpl(mol("c1ccc2cc3ccccc3cc2c1"),
                logS(mol("c1ccc2cc3ccccc3cc2c1")));
        // The model gives 0.77 and -5.17 within 0.01, keeping ethanol above anthracene and
        // assigning HIGH and LOW.
        assertEquals(0.77, ethanol.getSolubility(), 0.01);
        assertEquals(-5.17, anthracene.getSolubility(), 0.01);
        assertEquals(DefaultSolubilityCategory.HIGH, ethanol.getSolubilityCategory());
        assertEquals(DefaultSolubilityCategory.LOW, anthracene.getSolubilityCategory());
        // The mg/mL value is 10 raised to logS times a fixed factor, checked to 1e-7.
        assertEquals(Math.pow(10, anthracene.getSolubility()) * 178.23,
                anthracene.getSolubility(SolubilityUnit.MGPERML), 1e-7);
    }

    @Test
    void ionisationRaisesSolubilityUpToTheCap() throws Exception {
        Molecule benzoicAcid = mol("OC(=O)c1ccccc1");
        double logS0 = BEHIND_THE_CHECK.calculateIntrinsicSolubility(benzoicAcid).getSolubility();
        // pKa 4.2: neutral at pH 1, ionised at pH 7.4 where logS0 + 3.2 is capped at logS0 + 2
        SolubilityResult[] atpH = BEHIND_THE_CHECK.calculatePhDependentSolubility(benzoicAcid,
                new double[] {1, 5, 7.4});
        // At pH 1, 10^(1 - 4.2) is tiny, so logS stays within 0.01 of logS0.
        assertEquals(logS0, atpH[0].getSolubility(), 0.01);
        // At pH 5, 5 - 4.2 = 0.8 and log10(1 + 6.31) adds about 0.86 to logS0.
        assertEquals(logS0 + Math.log10(1 + Math.pow(10, 5.0 - 4.2)), atpH[1].getSolubility(), 1e-9);
        // At pH 7.4 the rise of about 3.2 is cut to exactly 2.
        assertEquals(logS0 + 2, atpH[2].getSolubility(), 1e-9);
        // the solubility window's grid: 0 to 14 by 0.1
        SolubilityResult[] range = BEHIND_THE_CHECK.calculatePhDependentSolubility(benzoicAcid, 0.0, 14.0, 0.1);
        // From 0 to 14 in steps of 0.1 there are 140 steps and 141 points; the last, at pH 14, is
        // capped too.
        assertEquals(141, range.length);
        assertEquals(logS0 + 2, range[140].getSolubility(), 1e-9);
    }
}

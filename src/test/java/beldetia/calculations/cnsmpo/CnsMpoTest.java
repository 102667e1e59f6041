/*
 * Checks the CNS MPO scorer on two molecules imported from SMILES and on its desirability
 * functions at chosen inputs. The first test reads each property's value and score from the
 * result's properties map and checks that the total stays within 0 to 6 and equals their sum. The
 * second pins the points where scores fall between 1 and 0.
 */
package beldetia.calculations.cnsmpo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolImporter;

import java.util.List;

import org.junit.jupiter.api.Test;

class CnsMpoTest {

    @Test
    void scoresTwoMolecules() throws Exception {
        CnsMpo aspirin = CnsMpo.calculate(MolImporter.importMol("CC(=O)Oc1ccccc1C(=O)O", "smiles"));
        CnsMpo imipramine = CnsMpo.calculate(MolImporter.importMol("CN(C)CCCN1c2ccccc2CCc2ccccc21", "smiles"));
        // Comparing lists, not sets, checks order too, so the map must iterate in the declaration
        // order of CnsMpoFunction.
        assertEquals(List.of(CnsMpoFunction.values()), List.copyOf(aspirin.properties().keySet()));
        assertEquals(63.6, aspirin.properties().get(CnsMpoFunction.TPSA).value(), 0.1);
        assertEquals(1.0, aspirin.properties().get(CnsMpoFunction.HBD).value());
        // no basic centre scores 1; imipramine's amine (pKa 10) scores 0
        assertEquals(1.0, aspirin.properties().get(CnsMpoFunction.PKA).score());
        assertEquals(0.0, imipramine.properties().get(CnsMpoFunction.PKA).score());
        for (CnsMpo mpo : List.of(aspirin, imipramine)) {
            assertTrue(mpo.score() >= 0 && mpo.score() <= 6, String.valueOf(mpo.score()));
            // No tolerance is given, so the total must equal the summed property scores exactly.
            assertEquals(mpo.properties().values().stream().mapToDouble(CnsMpo.Property::score).sum(), mpo.score());
        }
        assertTrue(aspirin.score() > imipramine.score());
    }

    @Test
    void desirabilityFunctionsHaveTheirEdges() {
        assertEquals(1.0, CnsMpoFunction.CLOGP.score(3.0));
        // CLOGP scores 1 at 3 and 0 at 5; 4, halfway between, scores 0.5.
        assertEquals(0.5, CnsMpoFunction.CLOGP.score(4.0));
        assertEquals(0.0, CnsMpoFunction.CLOGP.score(5.0));
        assertEquals(0.5, CnsMpoFunction.CLOGD.score(3.0));
        assertEquals(0.5, CnsMpoFunction.MW.score(430.0));
        assertEquals(0.5, CnsMpoFunction.HBD.score(2.0));
        assertEquals(0.5, CnsMpoFunction.PKA.score(9.0));
        // TPSA is two-sided: 19.9 still scores 0, 40 through 90 score 1, and 120 scores 0 again,
        // while 30 and 105 sit at 0.5 on the rising and falling sides.
        assertEquals(0.0, CnsMpoFunction.TPSA.score(19.9));
        assertEquals(0.5, CnsMpoFunction.TPSA.score(30.0));
        assertEquals(1.0, CnsMpoFunction.TPSA.score(40.0));
        assertEquals(1.0, CnsMpoFunction.TPSA.score(90.0));
        assertEquals(0.5, CnsMpoFunction.TPSA.score(105.0));
        assertEquals(0.0, CnsMpoFunction.TPSA.score(120.0));
    }
}

/*
 * Builds SimpleStruc objects from lexed SMILES and checks atom and bond counts, bond orders,
 * implicit hydrogens, charges, components and the trailing name.
 */
package com.beldetia.calculations.sc.io.smi.struc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.beldetia.calculations.sc.io.smi.lex.SmiBondOrder;
import com.beldetia.calculations.sc.io.smi.lex.SmiLexer;

import org.junit.jupiter.api.Test;

class SmiTokenVisitorImplTest {

    /** Lexes and builds as SimpleStrucs.ofSmilesString does. */
    static SimpleStruc struc(String smiles) {
        SmiTokenVisitorImpl vis = new SmiTokenVisitorImpl();
        SmiLexer.tokenize(smiles).forEach(f -> f.getToken().accept(vis));
        return vis.build();
    }

    @Test
    void buildsPhenol() {
        SimpleStruc phenol = struc("c1ccccc1O");
        assertEquals(7, phenol.getAtomCount());
        assertEquals(7, phenol.getBondCount());
        assertEquals(SmiBondOrder.AROMATIC, phenol.getBond(0));
        assertEquals(SmiBondOrder.SINGLE, phenol.getBond(6));
        // Each ring carbon has one H except atom 5, which bonds the oxygen; the oxygen gets one H.
        assertArrayEquals(new int[] {1, 1, 1, 1, 1, 0, 1}, phenol.getImplicitHCounts());
        assertFalse(phenol.getName().isPresent());
    }

    @Test
    void fillsImplicitHydrogensFromBondOrders() {
        SimpleStruc butene = struc("C/C=C/C");
        // There is one order per bond, single, double, single; the slashes change no count.
        assertArrayEquals(new int[] {1, 2, 1}, butene.getBorders());
        // Hydrogens fill carbon to four: an end carbon with one single bond gets 3, and a middle
        // one with a single and a double bond gets 1.
        assertArrayEquals(new int[] {3, 1, 1, 3}, butene.getImplicitHCounts());
        SimpleStruc acid = struc("[13CH3]C(=O)O");
        assertEquals(13, acid.getAtom(0).getSmilesSpecifiedMass());
        // The bracketed methyl keeps its written H3; C1 with single, double and single bonds gets
        // none, the double-bonded O2 gets none, and O3 gets one.
        assertArrayEquals(new int[] {3, 0, 0, 1}, acid.getImplicitHCounts());
    }

    @Test
    void ringClosureAfterABranchBondsTheBranchingAtom() {
        // methylcyclopentane: the ring closes at atom 4, not at the methyl of the branch
        SimpleStruc ring = struc("C1CCCC(C)1");
        // Atom 4 bonds atoms 3 and 0 and the methyl, leaving 4 - 3 = 1 H; the methyl's single bond
        // leaves it 3.
        assertArrayEquals(new int[] {2, 2, 2, 2, 1, 3}, ring.getImplicitHCounts());
    }

    @Test
    void keepsBracketHydrogensAndCharge() {
        SimpleStruc ammonium = struc("[NH4+]");
        assertArrayEquals(new int[] {4}, ammonium.getImplicitHCounts());
        // The bracket's H4 and +1 are kept as written.
        assertArrayEquals(new int[] {1}, ammonium.getFormalCharges());
    }

    @Test
    void buildsComponentsAndName() {
        SimpleStruc salt = struc("CC(=O)[O-].[Na+] sodium acetate");
        assertEquals(5, salt.getAtomCount());
        assertEquals(3, salt.getBondCount());
        // The dot separates two components; text after the space becomes the name, not atoms.
        assertArrayEquals(new int[] {0, 0, 0, -1, 1}, salt.getFormalCharges());
        // The dot leaves no bond between acetate and sodium, so the spanning forest has two
        // components.
        assertEquals(2, salt.getConnectivity().spanningForest().getComponentCount());
        assertEquals("sodium acetate", salt.getName().get());
    }
}

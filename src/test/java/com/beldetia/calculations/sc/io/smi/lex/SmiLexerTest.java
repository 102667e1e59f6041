/*
 * Checks SmiLexer.tokenize: the fragment text of each token, the fields of bracket atoms, the
 * choice of element symbol, the order in which a bracket atom is written back, and the position
 * reported for a token it cannot read.
 */
package com.beldetia.calculations.sc.io.smi.lex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class SmiLexerTest {

    private static String fragments(String smiles) {
        // Joining fragments with spaces shows ring digits, bonds and atoms as separate tokens.
        return SmiLexer.tokenize(smiles).stream()
                .map(f -> f.getToken().getFragment())
                .collect(Collectors.joining(" "));
    }

    @Test
    void tokenizesPhenol() {
        assertEquals("c 1 c c c c c 1 O", fragments("c1ccccc1O"));
        assertEquals("C / C = C / C", fragments("C/C=C/C"));
    }

    @Test
    void readsBracketAtoms() {
        List<SmiFragment> frags = SmiLexer.tokenize("[13CH3]C(=O)O");
        Atom methyl = (Atom) frags.get(0).getToken();
        // The fragment length covers the whole bracket; "[13CH3]" has 7 characters.
        assertEquals(7, frags.get(0).getLength());
        assertEquals(6, methyl.getAtomicNumber());
        assertEquals(13, methyl.getWeight().get());
        assertEquals(3, methyl.hCount().get());

        Atom ammonium = (Atom) SmiLexer.tokenize("[NH4+]").get(0).getToken();
        assertEquals(7, ammonium.getAtomicNumber());
        assertEquals(4, ammonium.hCount().get());
        assertEquals(1, ammonium.getCharge().get());
    }

    @Test
    void prefersTwoLetterSymbolsAndAcceptsAromaticOnes() {
        // "[Cl-]" reads as chlorine, 17, not as carbon followed by a lowercase l.
        assertEquals(17, ((Atom) SmiLexer.tokenize("[Cl-]").get(0).getToken()).getAtomicNumber());
        Atom selenium = (Atom) SmiLexer.tokenize("[se]1cccc1").get(0).getToken();
        assertEquals(34, selenium.getAtomicNumber());
        // A lowercase bracket symbol sets the aromatic flag, and the fragment keeps the lowercase
        // form.
        assertTrue(selenium.isInAromaticRing());
        assertEquals("[se]", selenium.getFragment());
        assertEquals(6, ((Atom) SmiLexer.tokenize("[cH]").get(0).getToken()).getAtomicNumber());
    }

    @Test
    void writesBracketAtomsInSmilesOrderAndReadsTheWildcard() {
        // chirality comes before the hydrogen count and the charge
        assertEquals("[C@@H]", SmiLexer.tokenize("[C@@H](F)(Cl)Br").get(0).getToken().getFragment());
        Atom wildcard = (Atom) SmiLexer.tokenize("[*H]C").get(0).getToken();
        // The wildcard "*" gets atomic number 0 and still carries its hydrogen count.
        assertEquals(0, wildcard.getAtomicNumber());
        assertEquals(1, wildcard.hCount().get());
    }

    @Test
    void reportsPositionOfInvalidToken() {
        TokenizeException e = assertThrows(TokenizeException.class, () -> SmiLexer.tokenize("CC[Xx]"));
        // The position is a zero-based character index: "[Xx]" starts at 2 in "CC[Xx]", and "X"
        // sits at 3 in "C1CX".
        assertEquals(2, e.getPosition());
        assertEquals(3, assertThrows(TokenizeException.class, () -> SmiLexer.tokenize("C1CX")).getPosition());
    }
}

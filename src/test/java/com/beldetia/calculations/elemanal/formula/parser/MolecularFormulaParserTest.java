/*
 * Parses molecular formulas, checking that a group with a letter multiplier is kept and marked,
 * and that a malformed formula raises one exception carrying every error found.
 */
package com.beldetia.calculations.elemanal.formula.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beldetia.calculations.elemanal.formula.MolecularFormula;
import com.beldetia.calculations.elemanal.formula.tree.InvalidFormulaException;

import org.junit.jupiter.api.Test;

class MolecularFormulaParserTest {

    @Test
    void letterGroupMultiplier() {
        MolecularFormula polymer = MolecularFormulaParser.parse("H(CH2)nH");
        assertTrue(polymer.containsNonNumericGroupMultiplier());
        // Both single H atoms merge into H2, and the letter-multiplied group follows them.
        assertEquals("H2(CH2)n", polymer.toString());
    }

    @Test
    void invalidFormulaCollectsLexerAndParserErrors() {
        InvalidFormulaException e = assertThrows(InvalidFormulaException.class,
                () -> MolecularFormulaParser.parse("C6 H12)"));
        assertEquals(2, e.errors().size());
        // Counted from 0, position 2 of "C6 H12)" is the space.
        assertEquals("line 1:2 token recognition error at: ' '", e.errors().get(0).toString());
    }
}

/*
 * Checks how FormulaTree splits a formula into nested parenthesised groups and which node it lists
 * as terminal.
 */
package com.beldetia.calculations.elemanal.formula.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FormulaTreeTest {

    @Test
    void nestedGroup() {
        FormulaTree tree = FormulaTree.fromFormula("C(CH2(OH)2)3");
        // Each node's bracket holds its group's trailing multiplier, and 1 for the whole formula;
        // deeper groups indent further.
        assertEquals("   [1] C(CH2(OH)2)3\n"
                + "    +--[3] (CH2(OH)2)3\n"
                + "        +--[2] (OH)2\n", tree.toStringTree());
        assertEquals("(OH)2", tree.terminalNodes().get(0).getContent());
    }
}

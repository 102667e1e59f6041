/*
 * Splits a SMILES string into fragments in one left-to-right pass. Each fragment pairs a token
 * with the number of characters it covers. Common single-letter atoms are built inline. Every
 * other character goes to the parse method of a token class, which gets the current position and
 * the whole string. The cursor then moves forward by the length of the returned fragment.
 */
package com.beldetia.calculations.sc.io.smi.lex;

import java.util.ArrayList;
import java.util.List;

public final class SmiLexer {
    private SmiLexer() {
    }
    /**
     * Returns fragments in input order, and an empty string gives an empty list. The inline checks
     * never throw, so a TokenizeException can only come from a delegated parse method.
     */
    public static List<SmiFragment> tokenize(final String smiles) throws TokenizeException {
        final List<SmiFragment> fragments = new ArrayList<>();
        int pos = 0;
        SmiFragment fragment = null;
        while (pos < smiles.length()) {
            final char current = smiles.charAt(pos);
            // The lookahead is 0 at the last position, so the 'l' checks below never read past the
            // end.
            final char next = pos == smiles.length() - 1 ? (char) 0 : smiles.charAt(pos + 1);
            
            // 'C' followed by 'l' skips this check and reaches the default case, so the symbol
            // "Cl" is not split into carbon plus 'l'. For example, "CCl" gives carbon at position
            // 0 and hands position 1 to OrganicSubsetAtomImpl.parse.
            if (current == 'C' && next != 'l') {
                fragments.add(new SmiFragmentImpl(1, new OrganicSubsetAtomImpl(false, 6)));
                pos++;
                continue;
            }
            
            if (current == 'N') {
                fragments.add(new SmiFragmentImpl(1, new OrganicSubsetAtomImpl(false, 7)));
                pos++;
                continue;
            }
            
            if (current == 'O') {
                fragments.add(new SmiFragmentImpl(1, new OrganicSubsetAtomImpl(false, 8)));
                pos++;
                continue;
            }
            
            if (current == 'S') {
                fragments.add(new SmiFragmentImpl(1, new OrganicSubsetAtomImpl(false, 16)));
                pos++;
                continue;
            }
            
            // Lowercase letters are built with the aromatic flag set to true. 'cl' is left to the
            // default case, like 'Cl' above.
            if (current == 'c' && next != 'l') {
                fragments.add(new SmiFragmentImpl(1, new OrganicSubsetAtomImpl(true, 6)));
                pos++;
                continue;
            }
            
            if (current == 'n') {
                fragments.add(new SmiFragmentImpl(1, new OrganicSubsetAtomImpl(true, 7)));
                pos++;
                continue;
            }
            
            // Everything after the whitespace separator is kept as additional data
            if (current == ' ' || current == '\t') {
                final SmiFragment ws = WhiteSpaceSeparationImpl.parse(pos, smiles);
                pos += ws.getLength();
                fragments.add(ws);
                // When whitespace ends the string, no additional-data fragment is parsed.
                if (pos < smiles.length()){
                    final SmiFragment ad = AdditionalDataImpl.parse(pos, smiles);
                    fragments.add(ad);
                    pos += ad.getLength();
                }
                continue;
            }
            switch (current) {
                case '[':
                    fragment = AtomImpl.parse(pos, smiles);
                    break;
                case '(':
                case ')':
                    fragment = BranchImpl.parse(pos, smiles);
                    break;
                case '-':
                case '=':
                case '#':
                case ':':
                    fragment = BondImpl.parse(pos, smiles);
                    break;
                case '%':
                    fragment = RingImpl.parse(pos, smiles);
                    break;
                case '.':
                    fragment = DisconnectedComponentSeparatorImpl.parse(pos, smiles);
                    break;
                case '/':
                case '\\':
                    fragment = DoubleBondConfigurationImpl.parse(pos, smiles);
                    break;
                case '>':
                    fragment = ReactionComponentSeparatorImpl.parse(pos, smiles);
                    break;
                case '*':
                    fragment = AsterixImpl.parse(pos, smiles);
                    break;
                default:
                    // A bare digit is parsed as a ring token, the same as '%'.
                    if (Character.isDigit(smiles.charAt(pos))) {
                        fragment = RingImpl.parse(pos, smiles);
                        break;
                    }
                    // Any other character, including "Cl" and "cl", goes to
                    // OrganicSubsetAtomImpl.parse.
                    fragment = OrganicSubsetAtomImpl.parse(pos, smiles);
                    break;
            }
            // A fragment of length zero would leave pos unchanged and loop forever, so each parse
            // method must consume at least one character.
            fragments.add(fragment);
            pos += fragment.getLength();
        }
        return fragments;
    }
}

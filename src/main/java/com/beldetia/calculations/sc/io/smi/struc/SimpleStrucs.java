/*
 * Static conversions to and from SimpleStruc. ofSmilesString tokenizes the SMILES into fragments
 * and, with debug logging on, logs a table of atom numbers and character positions. It then feeds
 * each token to a SmiTokenVisitorImpl in order and asks the visitor to build the structure. Any
 * failure along the way is rethrown as a TokenizeException carrying a character position.
 * toCxnStrucMolecule copies the atoms and then the bonds of a SimpleStruc into a Molecule.
 */
package com.beldetia.calculations.sc.io.smi.struc;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.calculations.sc.io.smi.lex.SmiBondOrder;
import com.beldetia.calculations.sc.io.smi.lex.SmiFragment;
import com.beldetia.calculations.sc.io.smi.lex.SmiLexer;
import com.beldetia.calculations.sc.io.smi.lex.SmiToken;
import com.beldetia.calculations.sc.io.smi.lex.TokenizeException;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class SimpleStrucs {
    private static final Log LOG = LogFactory.getLog(SimpleStrucs.class);

    private SimpleStrucs() {
        // utility
    }

    public static SimpleStruc tokensToSimpleStrucs(List<SmiToken> tokens) {
        throw new UnsupportedOperationException();
    }

    public static Molecule toCxnStrucMolecule(SimpleStruc simpleStruc) {
        // Atoms are added in stream order, so Molecule atom index i is SimpleStruc atom i; the
        // edge loop depends on this when it calls ret.getAtom with edge node indices. Charge and
        // mass are set only when SMILES specified them, and chirality and the aromatic flag are
        // not copied.
        Molecule ret = new Molecule();
        simpleStruc.atomsStream().forEachOrdered((a) -> {
            MolAtom ma = new MolAtom(a.getAtno());
            ma.setImplicitHcount(a.getImplicitHcount());
            if (a.isSmilesSpecifiedCharge()) {
                ma.setCharge(a.getSmilesSpecifiedCharge());
            }
            if (a.isSmilesSpecifiedMass()) {
                ma.setMassno(a.getSmilesSpecifiedMass());
            }
            ret.add(ma);
        });
        simpleStruc.getConnectivity().edges().forEach((e) -> {
            MolAtom ma1 = ret.getAtom(e.n1());
            MolAtom ma2 = ret.getAtom(e.n2());
            MolBond b = new MolBond(ma1, ma2);
            ret.add(b);
            // The edge's index selects its bond order. An aromatic bond maps to MolBond.AROMATIC
            // and every other order maps to its integer value.
            SmiBondOrder bo = simpleStruc.getBond(e.index());
            if (bo == SmiBondOrder.AROMATIC) {
                b.setType(MolBond.AROMATIC);
            } else {
                b.setType(bo.asInteger());
            }
        });
        return ret;
    }

    public static SimpleStruc ofCxnStrucMolecule(Molecule molecule) {
        throw new UnsupportedOperationException();
    }

    public static SimpleStruc ofSmilesString(String smiles) throws TokenizeException {
        List<SmiFragment> frags = SmiLexer.tokenize(smiles);

        if (LOG.isDebugEnabled()) {
            LOG.debug("Parse SMILES " + smiles);
            LOG.debug("Fragments:");
            // Atom numbers advance only on atom tokens, while positions sum every fragment's
            // length. Fragment lengths 1, 1, 2 give positions 0, 1, 2.
            int nextAtomIndex = 0;
            int tsp = 0;
            for (SmiFragment frag : frags) {
                String as;
                if (frag.getToken().isAtom()) {
                    as = String.format("[Atom #%3d]", nextAtomIndex);
                    nextAtomIndex++;
                } else {
                    as = "           ";
                }
                String ps = String.format("[Pos %3d]", tsp);

                LOG.debug("    " + as + " " + ps + " " + frag.toString());
                tsp += frag.getLength();
            }
        }

        SmiTokenVisitorImpl vis = new SmiTokenVisitorImpl();
        // pos is the start offset of the current fragment. It and i advance only after accept
        // succeeds, so a failure reports the offset of the fragment that failed.
        int pos = 0;
        for (int i = 0; i < frags.size(); /*manual increment*/) {
            SmiFragment f = frags.get(i);
            SmiToken tok = f.getToken();
            try {
                tok.accept(vis);
                pos += f.getLength();
                i++;
            } catch (Exception e) {
                throw new TokenizeException(e.getMessage(), smiles, pos, e);
            }
        }
        try {
            // A failure while building is not tied to any one fragment, so it is reported at the
            // end of the input, smiles.length().
            return vis.build();
        } catch (Exception e) {
            throw new TokenizeException(e.getMessage(), smiles, smiles.length(), e);
        }
    }
}

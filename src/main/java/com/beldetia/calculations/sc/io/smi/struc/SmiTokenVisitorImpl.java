/*
 * Builds a molecular structure from SMILES lexer tokens delivered one at a time through visitor
 * callbacks, then completes it in build(). Atom tokens append a node and, when there is a previous
 * atom, an edge to it. Bond, branch, ring and separator tokens change the previous-atom index, the
 * pending bond order and the table of open ring closures, and the next atom or ring token uses
 * that state. build() checks that nothing is left open and derives implicit hydrogen counts from
 * per-element valence rules. It then applies corrections for charged aromatic and chiral atoms,
 * and turns implicit aromatic bonds that join two different aromatic ring systems into single
 * bonds. Nothing resets the state, so one instance handles one token stream, and every correction
 * can be reported to an optional consumer.
 */
package com.beldetia.calculations.sc.io.smi.struc;

import com.beldetia.calculations.sc.graph.Connectivities;
import com.beldetia.calculations.sc.graph.Connectivity;
import com.beldetia.calculations.sc.graph.ConnectivityBuilder;
import com.beldetia.calculations.sc.io.smi.lex.AdditionalData;
import com.beldetia.calculations.sc.io.smi.lex.Asterix;
import com.beldetia.calculations.sc.io.smi.lex.Atom;
import com.beldetia.calculations.sc.io.smi.lex.Bond;
import com.beldetia.calculations.sc.io.smi.lex.Branch;
import com.beldetia.calculations.sc.io.smi.lex.DisconnectedComponentSeparator;
import com.beldetia.calculations.sc.io.smi.lex.DoubleBondConfiguration;
import com.beldetia.calculations.sc.io.smi.lex.OrganicSubsetAtom;
import com.beldetia.calculations.sc.io.smi.lex.ReactionComponentSeparator;
import com.beldetia.calculations.sc.io.smi.lex.Ring;
import com.beldetia.calculations.sc.io.smi.lex.SmiBondOrder;
import com.beldetia.calculations.sc.io.smi.lex.SmiTokenVisitor;
import com.beldetia.calculations.sc.io.smi.lex.WhiteSpaceSeparation;
import com.beldetia.calculations.sc.io.smi.struc.impl.SimpleAtomImpl;
import com.beldetia.calculations.sc.io.smi.struc.impl.SimpleStrucImpl;
import com.beldetia.calculations.sc.util.IntListSetBuilder;
import com.beldetia.calculations.sc.util.IntListSets;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation which builds {@link SimpleStrucImpl} from SMILES tokens emitted by a lexer.
 */
public class SmiTokenVisitorImpl implements SmiTokenVisitor {
    private static final Log DEFAULTLOG = LogFactory.getLog(SmiTokenVisitorImpl.class);
    private final Log log;

    /**
     * Text of the additional-data token; additionalData() accepts only one non-empty block, and
     * build() turns an empty builder into an absent name.
     */
    final StringBuilder name = new StringBuilder(20);

    /**
     * Atom position in this list is the node index in conn. Bond position in the bonds list is the
     * edge index, because build() reads orders with bonds.get(edgeIndex), so each conn.addEdge
     * call must be paired with exactly one bonds.add in the same order.
     */
    final List<SimpleAtomImpl> atoms = new ArrayList<>(50);
    final List<SmiBondOrder> bonds = new ArrayList<>(50);
    final ConnectivityBuilder conn = Connectivities.builder();
    /**
     * Stack of atom indices where a branch was opened; closing a branch pops the most recent one.
     */
    final IntListSetBuilder branchOpenAtoms = IntListSets.buider();

    /**
     * Maps an open ring-closure number to the atom that opened it. Entries are removed on closing,
     * so a number can be reused later, as in C1CC1C1CC1.
     */
    final Map<Integer, Integer> ringClosureToAtom = new HashMap<>();
    /**
     * Bond order written before the opening ring-closure digit, kept only when one was given.
     */
    final Map<Integer, SmiBondOrder> ringClosureToBondOrder = new HashMap<>();

    /**
     * Receives each correction made in build() with the atom or bond it touched; null means
     * corrections are applied without reporting.
     */
    BiConsumer<SmiTweak, Selection> tweaks = null;

    public SmiTokenVisitorImpl() {
        log = DEFAULTLOG;
    }

    public SmiTokenVisitorImpl(final Log log) {
        this.log = log;
    }

    /**
     * Only one consumer can be installed; once a non-null one is set, any further call throws.
     */
    public void collectTweaks(final BiConsumer<SmiTweak, Selection> tweaks) {
        if (this.tweaks != null) {
            throw new IllegalStateException();
        }

        this.tweaks = tweaks;
    }

    /**
     * Indices into bonds of bonds that were made aromatic only because both atoms were written
     * aromatic with no bond symbol between them. Created lazily. build() may turn some of these
     * into single bonds.
     */
    List<Integer> implicitAromaticBonds = null;

    private void markImplicitAromaticBond(final int bondIndex) {
        if (implicitAromaticBonds == null) {
            implicitAromaticBonds = new ArrayList<>();
        }
        implicitAromaticBonds.add(bondIndex);
    }


    /**
     * -1 means the next atom has nothing to bond to, at the start of the string or after a '.'
     * separator.
     */
    int prevAtomIndex = -1;
    /**
     * Explicit bond order from a bond token, waiting for the next atom or ring-closure token to
     * use it.
     */
    SmiBondOrder bondToPrevAtom = null;


    /**
     * Adds a node and, if a previous atom exists, one edge plus its order. For "cc" no bond symbol
     * is given and both atoms are aromatic, so the bond is AROMATIC and its index is recorded. For
     * "c-c" the explicit SINGLE wins. For "cC" the bond is SINGLE.
     */
    private void appendAtom(final SimpleAtomImpl a) {
        atoms.add(a);
        // The node count must grow before addEdge, because the new atom's index is atoms.size() -
        // 1.
        conn.setNodeCount(atoms.size());
        if (prevAtomIndex != -1) {
            conn.addEdge(prevAtomIndex, atoms.size() - 1);

            final SmiBondOrder order;
            if (bondToPrevAtom == null) {

                order = (a.isSmilesSpecifiedAromatic() && atoms.get(prevAtomIndex).isSmilesSpecifiedAromatic())
                        ? SmiBondOrder.AROMATIC
                        : SmiBondOrder.SINGLE;

                if (order == SmiBondOrder.AROMATIC) {
                    markImplicitAromaticBond(bonds.size());
                }
            } else {
                order = bondToPrevAtom;
            }

            bonds.add(order);
        }

        // The new atom becomes the bond partner of the next one, and the pending order is cleared
        // so it cannot reach a later bond.
        prevAtomIndex = atoms.size() - 1;
        bondToPrevAtom = null;
    }

    @Override
    public void atom(final Atom atom) {
        // Matches a bare [HH]: hydrogen with one H and no charge, chirality, class, aromaticity or
        // isotope weight.
        if (atom.getAtomicNumber() == 1
                && atom.hCount().or(0) == 1
                && !atom.getCharge().isPresent()
                && !atom.getChiral().isPresent()
                && !atom.getClassValue().isPresent()
                && !atom.isInAromaticRing()
                && !atom.getWeight().isPresent()) {
            // a plain [HH] is represented as two bonded hydrogen atoms

            SimpleAtomImpl h = new SimpleAtomImpl(1, false);
            // A count other than -1 makes build() skip this atom in its valence loop.
            h.setImplicitHCount(0);
            appendAtom(h);
            // The second append finds the first as previous atom and bonds the two entries.
            appendAtom(h);

        } else {
            appendAtom(new SimpleAtomImpl(atom));
        }
    }

    @Override
    public void asterix(final Asterix atom) {
        appendAtom(new SimpleAtomImpl(atom));
    }

    @Override
    public void bond(final Bond bond) {
        // A bond symbol needs an atom before it, and two bond symbols in a row, as in "C=-C", are
        // rejected.
        if (prevAtomIndex == -1) {
            throw new IllegalStateException();
        }
        if (bondToPrevAtom != null) {
            throw new IllegalStateException();
        }

        bondToPrevAtom = bond.getOrder();
    }

    /**
     * An opening branch remembers the current atom. A closing branch restores it, so in "CC(O)N"
     * the N bonds to atom 1, not to O. A bond symbol left pending before a branch token is
     * rejected.
     */
    @Override
    public void branch(final Branch branch) {
        if (prevAtomIndex == -1) {
            throw new IllegalStateException();
        }
        if (bondToPrevAtom != null) {
            throw new IllegalStateException();
        }

        if (branch.isOpen()) {
            branchOpenAtoms.append(prevAtomIndex);
        } else if (branch.isClose()) {
            // A ')' without a matching '(' throws.
            if (branchOpenAtoms.isEmpty()) {
                throw new IllegalStateException();
            }
            prevAtomIndex = branchOpenAtoms.removeLast();
        }
    }

    @Override
    public void disconnectedComponentSeparator(final DisconnectedComponentSeparator disconnectedComponentSeparator) {
        // After '.', the next atom starts a new component with no bond. A leading '.' or "..",
        // where no atom comes before the separator, throws.
        if (prevAtomIndex == -1) {
            throw new IllegalStateException();
        }
        if (bondToPrevAtom != null) {
            throw new IllegalStateException();
        }

        prevAtomIndex = -1;
        bondToPrevAtom = null;
    }

    @Override
    public void doubleBondConfiguration(final DoubleBondConfiguration doubleBondConfiguration) {
    }

    @Override
    public void organicSubsetAtom(final OrganicSubsetAtom organicSubsetAtom) {
        // Organic-subset atoms carry only atomic number and the aromatic flag; build() computes
        // their hydrogens if their count is still -1.
        appendAtom(new SimpleAtomImpl(organicSubsetAtom.getAtomicNumber(), organicSubsetAtom.isInAromaticRing()));
    }

    @Override
    public void reactionComponentSeparator(final ReactionComponentSeparator reactionComponentSeparator) {
        // Reaction SMILES are not accepted; any reaction separator throws.
        throw new IllegalStateException();
    }

    /**
     * The first occurrence of a closure number records the current atom, and the second occurrence
     * bonds that atom to the current one. If both sides name a bond order, they must match. If
     * only one side does, it is used. If neither does, the bond is AROMATIC when both atoms were
     * written aromatic. For example, in "C=1CCCCC1" the ring bond 0–5 is DOUBLE, and "C=1CCCCC-1"
     * throws.
     */
    @Override
    public void ring(final Ring ring) {
        if (prevAtomIndex == -1) {
            throw new IllegalStateException();
        }

        if (ringClosureToAtom.containsKey(ring.getRingClosure())) {
            int targetAtom = ringClosureToAtom.remove(ring.getRingClosure());
            final SmiBondOrder bondOrder;

            // Explicit orders given at both ends of the ring closure.
            if (bondToPrevAtom != null && ringClosureToBondOrder.containsKey(ring.getRingClosure())) {
                final SmiBondOrder ringOpenBondOrder = ringClosureToBondOrder.remove(ring.getRingClosure());
                final SmiBondOrder ringCloseBondOrder = bondToPrevAtom;
                if (ringOpenBondOrder != ringCloseBondOrder) {
                    throw new IllegalStateException(
                            "Inconsistent ring close bond order. Order specified at opening closure: "
                            + ringOpenBondOrder + ", at closing closure: " + ringCloseBondOrder);
                }
                bondOrder = ringOpenBondOrder;
            } else if (bondToPrevAtom != null) {
                bondOrder = bondToPrevAtom;
            } else if (ringClosureToBondOrder.containsKey(ring.getRingClosure())) {
                bondOrder = ringClosureToBondOrder.remove(ring.getRingClosure());
            } else {

                // the implicit ring closure bond is aromatic if both of its atoms were written as aromatic
                // in the SMILES string

                bondOrder = (atoms.get(targetAtom).isSmilesSpecifiedAromatic()
                        && atoms.get(prevAtomIndex).isSmilesSpecifiedAromatic())
                        ? SmiBondOrder.AROMATIC
                        : SmiBondOrder.SINGLE;

                if (bondOrder == SmiBondOrder.AROMATIC) {
                    markImplicitAromaticBond(bonds.size());
                }
            }

            // The order is added just before its edge so that edge and bond indices stay paired.
            bonds.add(bondOrder);
            // The closing atom is prevAtomIndex, the same atom a ring opening would use.
            conn.addEdge(targetAtom, prevAtomIndex);
            // The pending order was used by the ring bond and must not also reach the next atom.
            bondToPrevAtom = null;

        } else {
            // The pending order belongs to the ring bond, not to the next chain bond. In "C=1CC"
            // the C–C bond after the digit stays SINGLE.
            ringClosureToAtom.put(ring.getRingClosure(), prevAtomIndex);
            if (bondToPrevAtom != null) {
                ringClosureToBondOrder.put(ring.getRingClosure(), bondToPrevAtom);
            }
            bondToPrevAtom = null;
        }
    }

    @Override
    public void whiteSpaceSeparation(final WhiteSpaceSeparation whiteSpaceSeparation) {
    }

    @Override
    public void additionalData(final AdditionalData additionalData) {

        // A second additional-data token throws.
        if (name.length() != 0) {
            throw new IllegalStateException();
        }
        name.append(additionalData.getAdditionalData());
    }


    /**
     * Completes the structure after all tokens. It rejects an unclosed ring number, an unclosed
     * branch and a trailing bond symbol, then fixes hydrogens and bond orders in three passes.
     */
    public SimpleStruc build() {
        if (log.isDebugEnabled()) {
            log.debug("Build structure");
        }
        if (!ringClosureToAtom.isEmpty()) {
            throw new IllegalStateException();
        }

        if (!branchOpenAtoms.isEmpty()) {
            throw new IllegalStateException();
        }

        if (bondToPrevAtom != null) {
            throw new IllegalStateException();
        }

        // The graph is fixed from here on; later passes change only atom hydrogen counts and
        // entries of bonds.
        final Connectivity connectivity = conn.build();


        // calculate implicit h count for the atoms

        for (int i = 0; i < atoms.size(); i++) {

            SimpleAtomImpl ai = atoms.get(i);

            // Only atoms whose count is still -1 are computed. Others, such as the [HH] hydrogens,
            // keep their value.
            if (ai.getImplicitHcount() != -1) {
                continue;
            }

            if (log.isDebugEnabled()) {
                log.debug("Implicit H logic for organic subset atom #" + i + ": " + ai.toString());
            }

            // sum of the bond orders

            int presentTwiceValence = 0;

            // Sums the bond orders of the atom's incident edges in twice-valence units.
            for (int nb : connectivity.connectedEdgeIndices(i)) {
                presentTwiceValence += bonds.get(nb).asTwiceValence();
            }

            // H count given in the SMILES also counts toward the present valence
            if (ai.getSmilesSpecifiedImplicitHCount() != Integer.MIN_VALUE) {
                // Integer.MIN_VALUE means no H count was written; otherwise each written H adds 2.
                presentTwiceValence += 2 * ai.getSmilesSpecifiedImplicitHCount();
            }


            if (log.isDebugEnabled()) {
                log.debug("  ptw:" + presentTwiceValence);
            }


            // Stays -1 when none of the element's allowed valences is reached or exceeded. Such an
            // atom ends up with no implicit H.
            int remainingTwiceValence = -1;

            // Each element takes the lowest allowed valence, doubled, that is not below the
            // present sum. For carbon with a present sum of 6, remaining = 8 - 6 = 2, which gives
            // one implicit H.
            switch (ai.getAtno()) {

                case 1: // H
                    remainingTwiceValence = 0;
                    break;

                case 5: // Boron
                    if (presentTwiceValence <= 6) {
                        remainingTwiceValence = 6 - presentTwiceValence;
                    }
                    break;

                case 6: // Carbon
                    if (presentTwiceValence <= 8) {
                        remainingTwiceValence = 8 - presentTwiceValence;
                    }
                    break;

                case 7: // Nitrogene

                    // Aromatic nitrogen uses valence 3, or 4 as a reported correction. For
                    // example, a present sum of 8 gives 0 remaining and reports
                    // AROMATIC_NITROGEN_VALENCE_4.
                    if (ai.isSmilesSpecifiedAromatic()) {
                        if (presentTwiceValence <= 6) {
                            remainingTwiceValence = 6 - presentTwiceValence;
                        } else if (presentTwiceValence <= 8) {
                            remainingTwiceValence = 8 - presentTwiceValence;
                            if (tweaks != null) {
                                tweaks.accept(
                                        SmiTweak.AROMATIC_NITROGEN_VALENCE_4,
                                        Selection.ofAtom(i));
                            }
                        }

                    } else {
                        // Non-aromatic nitrogen uses valence 3, or valence 5 only when a neighbor
                        // is oxygen joined by a DOUBLE bond. For example, one =O (4) plus two
                        // single bonds (4) gives 8, and 10 - 8 leaves one H. Without such an
                        // oxygen, the value stays -1 and the atom gets 0 H.
                        if (presentTwiceValence <= 6) {
                            remainingTwiceValence = 6 - presentTwiceValence;
                        } else if (presentTwiceValence <= 10) {

                            // check if there is =O neighbor, if yes then valence is 5;
                            // in other cases, no implicit H is added

                            boolean foundDoubleBondedO = false;
                            for (Connectivity.EdgeTo et : connectivity.edgesToNeighbors(i)) {
                                // Each EdgeTo gives the edge index, used to read its order, and
                                // the neighbor node.
                                if (bonds.get(et.index()) == SmiBondOrder.DOUBLE && atoms.get(et.node()).getAtno() == 8) {
                                    foundDoubleBondedO = true;
                                    break;
                                }
                            }

                            if (foundDoubleBondedO) {
                                remainingTwiceValence = 10 - presentTwiceValence;
                            } else {
                                if (log.isDebugEnabled()) {
                                    log.debug("No double bonded O found; valence 5 disabled");
                                }

                                if (tweaks != null) {
                                    tweaks.accept(
                                            SmiTweak.FORBIDDEN_NITROGEN_VALENCE_5_WITH_NO_DOUBLE_BONDED_OXYGEN,
                                            Selection.ofAtom(i));
                                }
                            }
                        }
                    }
                    break;

                case 8: // Oxigene: valence 2

                    // Oxygen has valence 2, so a sum of 4 or more leaves no H.
                    if (presentTwiceValence <= 4) {
                        remainingTwiceValence = 4 - presentTwiceValence;
                    }
                    break;

                case 9: // F halogene
                case 17: // Cl
                case 35: // Br
                case 53: // I
                    // the valence is 1
                    if (presentTwiceValence <= 2) {
                        remainingTwiceValence = 2 - presentTwiceValence;
                    }
                    break;

                case 15: // Phosphorous

                    // Aromatic phosphorus never gets extra H. A sum other than 6 or 10 is still
                    // accepted but reported.
                    if (ai.isSmilesSpecifiedAromatic()) {
                        remainingTwiceValence = 0;
                        if (tweaks != null && presentTwiceValence != 6 && presentTwiceValence != 10) {
                            tweaks.accept(
                                    SmiTweak.NO_ADDITIONAL_IMPLICIT_H_ON_AROMATIC_PHOSPOR,
                                    Selection.ofAtom(i));
                        }
                    } else {
                        // Valence 3 or 5. The bound is strict, so a sum of exactly 10 gives -1,
                        // which also ends as 0 H.
                        if (presentTwiceValence <= 6) {
                            remainingTwiceValence = 6 - presentTwiceValence;
                        } else if (presentTwiceValence < 10) {
                            remainingTwiceValence = 10 - presentTwiceValence;
                        }
                    }
                    break;

                case 16: // S
                    // Aromatic sulfur never gets extra H; a sum other than 4, 6 or 10 is reported.
                    if (ai.isSmilesSpecifiedAromatic()) {
                        remainingTwiceValence = 0;
                        if (tweaks != null
                                && presentTwiceValence != 4
                                && presentTwiceValence != 6
                                && presentTwiceValence != 10) {
                            tweaks.accept(
                                    SmiTweak.NO_ADDITIONAL_IMPLICIT_H_ON_AROMATIC_SULPHUR,
                                    Selection.ofAtom(i));
                        }
                    } else {
                        // Valence 2, 4 or 6, checked in that order.
                        if (presentTwiceValence <= 4) {
                            remainingTwiceValence = 4 - presentTwiceValence;
                        } else if (presentTwiceValence <= 8) {
                            remainingTwiceValence = 8 - presentTwiceValence;
                        } else if (presentTwiceValence <= 12) {
                            remainingTwiceValence = 12 - presentTwiceValence;
                        }
                    }
                    break;

                // Any other element reaching this point with a count of -1 throws, so such atoms
                // must have their count set before build().
                default:
                    throw new IllegalStateException("Invalid atomic number " + ai.toString());
            }

            if (remainingTwiceValence > -1) {

                // An odd remainder is halved with integer division, so 3 gives one H.
                if (remainingTwiceValence % 2 != 0) {
                    // an odd remainder is tolerated
                }

                // For a charged atom the computed H is added to the written H count. For example,
                // a written H1 with a remainder of 2 gives 2.
                if (!ai.isSmilesSpecifiedCharge()) {
                    ai.setImplicitHCount(remainingTwiceValence / 2);
                } else {
                    // for charged atoms, e.g. [n-], the remaining H count is added to the H count given in the SMILES
                    ai.setImplicitHCount(ai.getSmilesSpecifiedImplicitHCount() + remainingTwiceValence / 2);
                }

            } else {
                // No valence fitted, so the atom gets no implicit H.
                ai.setImplicitHCount(0);
            }
        }

        // AROMATICITY FIXES (STARTS HERE)
        for (int i = 0; i < atoms.size(); i++) {
            SimpleAtomImpl ai = atoms.get(i);
            // An aromatic nitrogen written as [nH-] with two neighbors ends with no implicit H.
            if (ai.isSmilesSpecifiedAromatic()
                    && ai.getAtno() == 7
                    && ai.getSmilesSpecifiedImplicitHCount() == 1
                    && ai.getSmilesSpecifiedCharge() == -1
                    && connectivity.neighborCount(i) == 2) {

                // charged nitrogene actually does not have H
                ai.setImplicitHCount(0);
                if (tweaks != null) {
                    tweaks.accept(
                            SmiTweak.NO_IMPLICIT_H_ON_CHARGED_AROMATIC_NITROGENE_WITH_TWO_NEIGHBORS,
                            Selection.ofAtom(i));
                }

            } else if (ai.isSmilesSpecifiedAromatic()
                    && ai.getImplicitHcount() == 2
                    && ai.getSmilesSpecifiedCharge() == 1
                    && ai.getAtno() == 6) {

                // An aromatic carbon written with charge +1, given two H by the first pass, is
                // reduced to one.
                ai.setImplicitHCount(1);
                if (tweaks != null) {
                    tweaks.accept(
                            SmiTweak.SINGLE_IMPLICIT_H_ON_CHARGED_AROMATIC_CARBON,
                            Selection.ofAtom(i));
                }

            } else if (ai.isSmilesSpecifiedAromatic()
                    && ai.getImplicitHcount() == 1
                    && ai.getSmilesSpecifiedCharge() == 1
                    && connectivity.neighborCount(i) == 3) {

                // positively charged aromatic N or C with three neighbors gets no implicit H

                if (ai.getAtno() == 7 || ai.getAtno() == 6) {
                    if (log.isDebugEnabled()) {
                        log.debug("Ignore implicit H in charged aromatic atom " + i);
                    }

                    // Only N or C are changed here; another element that matched the conditions is
                    // left as is and takes no later branch.
                    ai.setImplicitHCount(0);
                    if (tweaks != null) {
                        tweaks.accept(
                                SmiTweak.NO_IMPLICIT_H_ON_CHARGED_AROMATIC_NITROGENE_OR_CARBON_WITH_THREE_NEIGHBORS,
                                Selection.ofAtom(i));
                    }
                }

            } else if (ai.isSmilesSpecifiedChiral()
                    && (ai.getAtno() == 7 || ai.getAtno() == 16) // N or Sulfur
                    && !ai.isSmilesSpecifiedCharge() // not charged
                    && connectivity.neighborCount(i) == 3
                    && ai.getImplicitHcount() == 1) {

                // a chiral N or S with three single bonded neighbors gets no additional implicit H

                boolean onlySingleBonds = true;

                // All three bonds must be SINGLE for the H to be dropped.
                for (Connectivity.EdgeTo et : connectivity.edgesToNeighbors(i)) {
                    if (bonds.get(et.index()) != SmiBondOrder.SINGLE) {
                        onlySingleBonds = false;
                        break;
                    }
                }

                if (onlySingleBonds) {

                    if (log.isDebugEnabled()) {
                        log.debug("Ignore implicit H on saturated chiral N or S " + i);
                    }

                    ai.setImplicitHCount(0);
                    if (tweaks != null) {
                        tweaks.accept(
                                SmiTweak.NO_IMPLICIT_H_ON_CHIRAL_SULPHUR_OR_NITROGENE_WITH_THREE_SINGLE_BONDED_NEIGHBORS,
                                Selection.ofAtom(i));
                    }
                }
            } else if (ai.isSmilesSpecifiedChiral()
                    && ai.getAtno() == 14 // Si
                    && !ai.isSmilesSpecifiedCharge() // not charged
                    && !ai.isSmilesSpecifiedAromatic()
                    && ai.getImplicitHcount() == 0
                    && connectivity.neighborCount(i) == 3) {

                // e.g. [Si@](C)(C)F: chiral Si with 3 neighbors gets one implicit H

                ai.setImplicitHCount(1);
                // Silicon is not in the valence switch, so any Si reaching here already had its
                // count set before build(). The count is set from 0 to 1.
                if (tweaks != null) {
                    tweaks.accept(SmiTweak.IMPLICIT_H_ON_CHIRAL_SI, Selection.ofAtom(i));
                }

            } else if (ai.isSmilesSpecifiedChiral()
                    && ai.getAtno() == 14 // Si
                    && !ai.isSmilesSpecifiedCharge() // not charged
                    && !ai.isSmilesSpecifiedAromatic()
                    && ai.getImplicitHcount() == 1
                    && connectivity.neighborCount(i) == 2) {

                // e.g. [Si@H](C)C: chiral Si with 2 neighbors gets two implicit H

                ai.setImplicitHCount(2);
                // A chiral Si with two neighbors and one H is raised to two H.
                if (tweaks != null) {
                    tweaks.accept(SmiTweak.TWO_IMPLICIT_H_ON_CHIRAL_SI, Selection.ofAtom(i));
                }

            } else if (ai.isSmilesSpecifiedChiral()
                    && ai.getAtno() == 33 // As
                    && !ai.isSmilesSpecifiedCharge() // not charged
                    && !ai.isSmilesSpecifiedAromatic()
                    && ai.getImplicitHcount() == 0
                    && connectivity.neighborCount(i) == 4) {

                // e.g. [As@](I)(C)CC: chiral As with 4 neighbors gets one implicit H

                ai.setImplicitHCount(1);
                // A chiral As with four neighbors and no H gets one.
                if (tweaks != null) {
                    tweaks.accept(SmiTweak.IMPLICIT_H_ON_CHIRAL_AS, Selection.ofAtom(i));
                }

            } else if (ai.isSmilesSpecifiedChiral()
                    && ai.getAtno() == 15 // P
                    && !ai.isSmilesSpecifiedCharge() // not charged
                    && !ai.isSmilesSpecifiedAromatic()
                    && connectivity.neighborCount(i) == 4
                    && !ai.isSmilesSpecifiedImplicitH()) {

                // force implicit h only if no H was given in the SMILES

                boolean onlySingleBonds = true;

                for (Connectivity.EdgeTo et : connectivity.edgesToNeighbors(i)) {
                    if (bonds.get(et.index()) != SmiBondOrder.SINGLE) {
                        onlySingleBonds = false;
                        break;
                    }
                }

                if (onlySingleBonds) {

                    if (log.isDebugEnabled()) {
                        log.debug("Force implicit H on saturated chiral P with 4 neighbors " + i);
                    }

                    // A chiral, uncharged P with four single-bonded neighbors and no written H
                    // gets one H.
                    ai.setImplicitHCount(1);
                    if (tweaks != null) {
                        tweaks.accept(
                                SmiTweak.IMPLICIT_H_ON_CHIRAL_P_WITH_FOUR_SINGLE_BONDED_NEIGHBORS,
                                Selection.ofAtom(i));
                    }
                }
            }

            // AROMATICITY FIXES (ENDS HERE)
        }

        // Implicit aromatic bonds are checked against ring systems found on the graph of aromatic
        // bonds only. In "c1ccccc1c1ccccc1" the bond joining the two rings connects two different
        // systems and becomes SINGLE.
        if (implicitAromaticBonds != null && !implicitAromaticBonds.isEmpty()) {

            // implicit aromatic bonds between atoms of different aromatic ring systems are turned into single bonds.
            // The ring systems are calculated on the graph of the aromatic bonds only.

            Connectivity aromaticConnectivity = connectivity.removeEdges(
                    IntListSets.listIndicesWhich(bonds, order -> order != SmiBondOrder.AROMATIC)
            );

            // aromatic ring systems
            int[] ars = aromaticConnectivity.cycles().nodeToCycleSystem();

            // Only bonds recorded as implicitly aromatic are checked; explicit ':' bonds keep
            // their order.
            for (int bondIndex : implicitAromaticBonds) {

                int ba1 = connectivity.eNode1(bondIndex);
                int ba2 = connectivity.eNode2(bondIndex);

                int ars1 = ars[ba1];
                int ars2 = ars[ba2];

                // A bond keeps AROMATIC when either atom is in no aromatic ring system (index -1)
                // or both atoms are in the same system.
                if (ars1 <= -1 || ars2 <= -1 || ars1 == ars2) {
                    continue;
                }

                // the two atoms do not belong to the same ring system, make this bond to single bond

                bonds.set(bondIndex, SmiBondOrder.SINGLE);

                if (tweaks != null) {
                    tweaks.accept(
                            SmiTweak.IMPLICIT_SINGLE_BONDED_AROMATIC_ATOMS,
                            Selection.ofBond(bondIndex, ba1, ba2));
                }

            }

        }


        // The atoms and bonds lists are passed as they are, with the hydrogen counts and bond
        // orders changed above.
        return new SimpleStrucImpl(name.length() > 0 ? Optional.of(name.toString()) : Optional.<String>absent(),
                connectivity, atoms, bonds);
    }
}

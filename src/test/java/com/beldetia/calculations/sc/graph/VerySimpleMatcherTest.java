/*
 * Runs VerySimpleMatcher over graphs from CyclesTest, matching nodes by a per-node integer label,
 * and counts how many ways a query maps into a target.
 */
package com.beldetia.calculations.sc.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.beldetia.calculations.sc.util.IntMatch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

class VerySimpleMatcherTest {

    private static List<IntMatch> matches(Connectivity target, int[] targetLabels, Connectivity query, int[] queryLabels) {
        // The first predicate compares the target and query node labels; the second accepts every
        // pair it is given.
        Iterator<IntMatch> it = VerySimpleMatcher.initial(target, query,
                (t, q) -> targetLabels[t] == queryLabels[q], (t, q) -> true).iterateMatches();
        List<IntMatch> ret = new ArrayList<>();
        it.forEachRemaining(ret::add);
        return ret;
    }

    @Test
    void findsCarbonOxygenPairInPhenol() {
        // phenol: ring 0..5, oxygen 6 on node 5
        Connectivity phenol = CyclesTest.graph(7, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 0, 5, 6);
        int[] atnos = {6, 6, 6, 6, 6, 6, 8};
        // A labelled 6-8 edge has only one place in phenol: ring node 5 bonded to node 6.
        List<IntMatch> found = matches(phenol, atnos, CyclesTest.graph(2, 0, 1), new int[] {6, 8});
        assertEquals(1, found.size());
        assertEquals(5, found.get(0).target(0));
        assertEquals(6, found.get(0).target(1));
    }

    @Test
    void findsEveryMappingOfRingInNaphthalene() {
        Connectivity ring = CyclesTest.graph(3, 0, 1, 1, 2, 2, 0);
        Connectivity naphthalene = CyclesTest.graph("c1ccc2ccccc2c1");
        // With all labels zero only shape counts: naphthalene has no three-membered ring.
        assertEquals(0, matches(naphthalene, new int[10], ring, new int[3]).size());
        Connectivity hexagon = CyclesTest.graph("C1CCCCC1");
        // Two six-membered rings, each mapped in 6 rotations times 2 directions, give 24.
        assertEquals(24, matches(naphthalene, new int[10], hexagon, new int[6]).size());
        // No target node carries label 1, so no match is left.
        assertFalse(matches(naphthalene, new int[10], hexagon, new int[] {1, 0, 0, 0, 0, 0}).iterator().hasNext());
    }
}

/*
 * Enumerates matches of a query graph into a target graph, each as an IntMatch that pairs target
 * nodes with query nodes. initial builds a matcher with no preset pairs and no excluded query
 * nodes. iterateMatches then runs a depth-first search over a stack of iterators, where each level
 * yields partial matches one pair longer than the level below. firstAtomMatches seeds that stack
 * with single pairs for the lowest non-excluded query node, and nextAtomMatches grows a partial
 * match by one query node adjacent to nodes already matched. Node and edge Compatibility objects
 * are always queried with the target index first and the query index second.
 */
package com.beldetia.calculations.sc.graph;

import beldetia.common.util.AbstractIterator;

import com.beldetia.calculations.sc.util.BitSets;
import com.beldetia.calculations.sc.util.IntListSet;
import com.beldetia.calculations.sc.util.IntListSets;
import com.beldetia.calculations.sc.util.IntMatch;
import com.beldetia.calculations.sc.util.IntMatches;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.Optional;
import java.util.Spliterators;
import java.util.stream.StreamSupport;

/**
 * Holds the two graphs, the compatibility tests and the starting state that iterateMatches
 * searches from.
 */
public final class VerySimpleMatcher implements Serializable {

    private static final long serialVersionUID = 0L;

    private static final System.Logger LOG = System.getLogger(VerySimpleMatcher.class.getName());
    private static final System.Logger.Level debugLevel = System.Logger.Level.DEBUG;
    private static final System.Logger.Level traceLevel = System.Logger.Level.TRACE;

    private final Connectivity query;
    private final Connectivity target;
    private final Compatibility nodec;
    private final Compatibility edgec;
    /**
     * Preset partial match the search starts from; when empty, the search seeds itself through
     * firstAtomMatches.
     */
    private final IntMatch nodeMatch;
    /**
     * Query nodes left out of the match, so a match is complete once its size plus this set's size
     * equals the query node count.
     */
    private final IntListSet excludedQueryNodes;

    private VerySimpleMatcher(Connectivity target, Connectivity query, Compatibility nodec, Compatibility edgec, IntMatch nodeMatch, IntListSet excludedQueryNodes) {
        this.target = target;
        this.query = query;
        this.nodec = nodec;
        this.edgec = edgec;
        this.nodeMatch = nodeMatch;
        this.excludedQueryNodes = excludedQueryNodes;
    }

    /**
     * Builds a matcher with an empty preset match and no excluded query nodes, then logs the
     * inputs. At trace level it also prints both compatibility matrices, which costs target count
     * times query count calls for edges and again for nodes.
     */
    public static VerySimpleMatcher initial(Connectivity target, Connectivity query, Compatibility nodec, Compatibility edgec) {
        VerySimpleMatcher ret;
        ret = new VerySimpleMatcher(target, query, nodec, edgec, IntMatches.empty(), IntListSets.empty());
        if (LOG.isLoggable(debugLevel)) {
            LOG.log(debugLevel, "Initial configuration ===========================================================================");
            LOG.log(debugLevel, "Target: " + Connectivities.toDetailedString(target));
            LOG.log(debugLevel, "Query:  " + Connectivities.toDetailedString(query));
            LOG.log(debugLevel, "Node compatibility: " + nodec.toString());
            LOG.log(debugLevel, "Edge compatibility: " + edgec.toString());
        }
        if (LOG.isLoggable(traceLevel)) {
            LOG.log(traceLevel, "Edge compatibility matrix:");
            // Each printed row is one target element and each column one query element, with '*'
            // marking a compatible pair.
            LOG.log(traceLevel, "               Query edges (0 .. " + (query.edgeCount() - 1) + ")");
            for (int i = 0; i < target.edgeCount(); ++i) {
                StringBuilder l = new StringBuilder();
                l.append("  T edge # ");
                l.append(String.format("%3d ", i));
                for (int j = 0; j < query.edgeCount(); ++j) {
                    l.append(edgec.isCompatible(i, j) ? "*" : ".");
                }
                LOG.log(traceLevel, l.toString());
            }
            LOG.log(traceLevel, "Node compatibility matrix");
            LOG.log(traceLevel, "               Query nodes (0 .. " + (query.nodeCount() - 1) + ")");
            for (int i = 0; i < target.nodeCount(); ++i) {
                StringBuilder l = new StringBuilder();
                l.append("  T node # ");
                l.append(String.format("%3d ", i));
                for (int j = 0; j < query.nodeCount(); ++j) {
                    l.append(nodec.isCompatible(i, j) ? "*" : ".");
                }
                LOG.log(traceLevel, l.toString());
            }
            LOG.log(traceLevel, "End of initial configuration ====================================================================");
        }
        return ret;
    }

    /**
     * Returns a lazy iterator, so no matching work beyond the two size checks happens until
     * hasNext or next is called.
     */
    public Iterator<IntMatch> iterateMatches() {
        if (LOG.isLoggable(debugLevel)) {
            LOG.log(debugLevel, "Iterate matches");
        }
        // A match pairs each non-excluded query node with its own target node, so there must be at
        // least as many target nodes. For example, 5 query nodes with 1 excluded against 3 target
        // nodes gives 4 > 3, and the result is empty.
        if (query.nodeCount() - excludedQueryNodes.size() > target.nodeCount()) {
            if (LOG.isLoggable(debugLevel)) {
                LOG.log(debugLevel, "No possible match. Q node ct: " + query.nodeCount() + " Q excluded: " + excludedQueryNodes.size() + " T nodes: " + target.nodeCount());
            }
            return Collections.emptyIterator();
        }
        // Bounds the query edges still to be matched by subtracting the length of each excluded
        // node's ctab row from the query edge count, then rejects the search if that exceeds the
        // target edge count.
        int mqe = query.edgeCount();
        for (int eqa : excludedQueryNodes) {
            mqe -= query.ctab()[eqa].length;
        }
        if (mqe > target.edgeCount()) {
            if (LOG.isLoggable(debugLevel)) {
                LOG.log(debugLevel, "No possible edge match.");
            }
            return Collections.emptyIterator();
        }
        final ArrayList<Iterator<IntMatch>> matches = new ArrayList<>();
        if (nodeMatch.isEmpty()) {
            if (LOG.isLoggable(debugLevel)) {
                // Logging drains an iterator, so this one is built only to print its items, and a
                // fresh one is built below for the search.
                LOG.log(debugLevel, "Seed match with first atom matches iterator:");
                Iterator<IntMatch> mi;
                mi = firstAtomMatches(target, query, nodec, excludedQueryNodes);
                while (mi.hasNext()) {
                    LOG.log(debugLevel, "  " + mi.next());
                }
            }
            matches.add(firstAtomMatches(target, query, nodec, excludedQueryNodes));
        } else {
            if (LOG.isLoggable(debugLevel)) {
                LOG.log(debugLevel, "Seed match with preset match: " + nodeMatch);
            }
            // The preset match becomes the only seed, so every result extends it.
            matches.add(Collections.singleton(nodeMatch).iterator());
        }
        // The stack in matches holds one iterator per depth, and each depth adds one pair. Each
        // call resumes from the top iterator, so results come out one at a time in depth-first
        // order.
        return new AbstractIterator<IntMatch>() {
            @Override
            protected IntMatch computeNext() {
                Iterator<IntMatch> nextSeedIterator;
                IntMatch nextMatchCandidate;
                Iterator<IntMatch> furtherMatches;
                if (LOG.isLoggable(debugLevel)) {
                    LOG.log(debugLevel, "computeNext full match");
                }
                while (true) {
                    if (LOG.isLoggable(traceLevel)) {
                        LOG.log(traceLevel, "  Tear down finished match iterators if any");
                    }
                    // Backtracks by popping exhausted iterators until one with more partial
                    // matches is on top.
                    while (!matches.isEmpty() && !matches.get(matches.size() - 1).hasNext()) {
                        final Object last = matches.remove(matches.size() - 1);
                        if (LOG.isLoggable(traceLevel)) {
                            LOG.log(traceLevel, "    remove last element: " + last.toString());
                        }
                    }
                    // every seed iterator is exhausted: no more matches
                    if (matches.isEmpty()) {
                        if (LOG.isLoggable(traceLevel)) {
                            LOG.log(traceLevel, "  No more possible matches; ");
                        }
                        return endOfData();
                    }
                    nextSeedIterator = matches.get(matches.size() - 1);
                    if (LOG.isLoggable(debugLevel)) {
                        LOG.log(debugLevel, "  Next seed iterator: " + nextSeedIterator);
                    }
                    nextMatchCandidate = nextSeedIterator.next();
                    if (LOG.isLoggable(debugLevel)) {
                        LOG.log(debugLevel, "  Next seed match: " + nextMatchCandidate);
                    }
                    // With 3 query nodes and 1 excluded, a candidate of size 2 is complete and is
                    // returned without pushing another level.
                    if (nextMatchCandidate.size() + excludedQueryNodes.size() == query.nodeCount()) {
                        if (LOG.isLoggable(debugLevel)) {
                            LOG.log(debugLevel, "    All non excluded query nodes are matched; seed match is complete; return");
                        }
                        return nextMatchCandidate;
                    }
                    // Each level adds exactly one pair, so a candidate larger than the
                    // non-excluded query node count breaks the search's invariant.
                    if (nextMatchCandidate.size() + excludedQueryNodes.size() > query.nodeCount()) {
                        throw new IllegalStateException();
                    }
                    // Pushes the one-pair-longer extensions of this candidate. It throws if no
                    // unmatched, non-excluded query node touches the matched part, so every
                    // non-excluded query node must be reachable from it.
                    furtherMatches = VerySimpleMatcher.nextAtomMatches(target, query, nodec, edgec, nextMatchCandidate, excludedQueryNodes);
                    if (LOG.isLoggable(debugLevel)) {
                        LOG.log(debugLevel, "    Create further matches: " + furtherMatches);
                        LOG.log(debugLevel, "    Continue loop");
                    }
                    matches.add(furtherMatches);
                }
            }
        };
    }

    public static Iterator<IntMatch> firstAtomMatches(final Connectivity target, final Connectivity query, final Compatibility nodec, final IntListSet excludedQueryNodes) {
        // The seed query node is the lowest index not in the excluded set. For example, with nodes
        // 0 and 1 excluded it is 2.
        final int qn = excludedQueryNodes.smallestMissingItem(0);
        if (qn >= query.nodeCount()) {
            throw new IllegalArgumentException("Every query node is excluded");
        }
        return new AbstractIterator<IntMatch>() {
            // Cursor over target nodes that persists between calls, so each compatible target node
            // is yielded once in ascending order.
            private int ntn = 0;

            @Override
            protected IntMatch computeNext() {
                while (ntn < target.nodeCount() && !nodec.isCompatible(ntn, qn)) {
                    ++ntn;
                }
                if (ntn >= target.nodeCount()) {
                    return endOfData();
                }
                int rett = ntn;
                ++ntn;
                return IntMatches.of(rett, qn);
            }
        };
    }

    /**
     * Extends a non-empty partial match by one query node, trying every compatible target node for
     * it. The chosen query node is the first one, by iterateMissings order, that is neither
     * matched nor excluded and has a matched neighbor.
     */
    public static Iterator<IntMatch> nextAtomMatches(final Connectivity target, final Connectivity query, final Compatibility nodec, final Compatibility edgec, final IntMatch nodeMatch, final IntListSet excludedQueryNodes) {
        if (nodeMatch.isEmpty()) {
            throw new IllegalArgumentException("Empty initial match");
        }
        // Yields query indices below the node count that are in neither the matched query set nor
        // the excluded set.
        Iterator<Integer> iterator = nodeMatch.query().append(excludedQueryNodes).iterateMissings(query.nodeCount());
        final Optional<Integer> currentQueryIfFound = StreamSupport.stream(Spliterators.spliteratorUnknownSize(iterator, 0), false).filter((input) -> {
            return nodeMatch.query().intersects(query.neighborNodes(input));
        }).findFirst();
        if (currentQueryIfFound.isEmpty()) {
            throw new IllegalArgumentException("No connected, non matched, non excluded query node found");
        }
        final int currentQueryNode = currentQueryIfFound.get();
        // target candidates: common neighbors of the target nodes matched to the matched query neighbors of this query node.
        // already matched target nodes are omitted
        final IntListSet matchedQueryNeighbors = nodeMatch.query().intersection(query.neighborNodes(currentQueryNode));
        // Stays null until the first matched neighbor. The filter above guarantees at least one
        // matched neighbor, so it is non-null before the andNotTo call. Each further neighbor
        // narrows the candidates by bitwise AND.
        BitSet targetCandidates = null;
        for (int matchedQueryNeighbor : matchedQueryNeighbors) {
            final int matchingTargetNeighbor = nodeMatch.target(matchedQueryNeighbor);
            final BitSet tnon = BitSets.of(target.ctab()[matchingTargetNeighbor]);
            if (targetCandidates == null) {
                targetCandidates = tnon;
            } else {
                targetCandidates.and(tnon);
            }
        }
        nodeMatch.target().andNotTo(targetCandidates);
        final Iterator<Integer> targetCandidateI = BitSets.iterateBits(targetCandidates);
        return new AbstractIterator<IntMatch>() {
            @Override
            protected IntMatch computeNext() {
                if (!targetCandidateI.hasNext()) {
                    return endOfData();
                }
                while (targetCandidateI.hasNext()) {
                    int targetCandidate = targetCandidateI.next();
                    // currentQueryIfFound.get() is the same node as currentQueryNode, so this
                    // tests the candidate against the query node being added.
                    if (!nodec.isCompatible(targetCandidate, currentQueryIfFound.get())) {
                        continue;
                    }
                    boolean ok = true;
                    // Checks only the edges between the new query node and its already matched
                    // neighbors. Each query edge must be compatible with the target edge between
                    // the candidate and the matching target node. Target edges with no query
                    // counterpart do not reject a candidate.
                    for (int qn : matchedQueryNeighbors) {
                        int qbi = query.lookupEdge(qn, currentQueryNode);
                        int tn = nodeMatch.target(qn);
                        int tbi = target.lookupEdge(targetCandidate, tn);
                        if (!edgec.isCompatible(tbi, qbi)) {
                            ok = false;
                        }
                    }
                    if (ok) {
                        // Each accepted candidate yields the current match extended by the pair
                        // (candidate, currentQueryNode), and the next call continues with the
                        // following candidate bit.
                        return nodeMatch.append(targetCandidate, currentQueryNode);
                    }
                }
                return endOfData();
            }
        };
    }

}

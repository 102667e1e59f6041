package com.beldetia.calculations.solubility.fragments;

import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchHit;
import beldetia.struc.Molecule;

import com.beldetia.search.AromatizationMethod;
import com.beldetia.search.SimpleSearcher;
import com.beldetia.search.SimpleSearcherFactory;
import com.google.common.collect.ImmutableList;

import java.util.List;

public final class FragmentSearch {

    /**
     * Each instance keeps one searcher bound to one target, so the target is aromatized once and
     * reused for every query.
     */
    private final SimpleSearcher searcher = SimpleSearcherFactory.createAromatizedSearcher(AromatizationMethod.GENERAL);

    public FragmentSearch(final Molecule target) {
        searcher.setTarget(target);
    }

    public List<Integer> search(Query q) {
        // Setting a new query restarts the hit iteration for this target.
        searcher.setQuery(q.queryMol());
        try {
            SearchHit hit;
            ImmutableList.Builder<Integer> builder = new ImmutableList.Builder<>();
            while ((hit = searcher.findNextHit()) != null) {
                // Only the target atom matched by the query's central atom is kept, so this returns
                // atom indexes, not whole hits. One atom can appear more than once.
                builder.add(hit.getSingleHit()[q.centralAtomIndex()]);
            }
            return builder.build();
        } catch (SearchException se) {
            // Search failures become unchecked exceptions, and the cause is kept.
            throw new IllegalArgumentException("Exception in fragment search.", se);
        }
    }

    /**
     * @return list of hits of the given query in the target molecule.
     *
     * @deprecated use search() instead.
     */
    @Deprecated
    public static List<SearchHit> search(final Molecule query, final Molecule target)  {
        try {
            // Builds a fresh searcher on every call, unlike the instance method.
            SimpleSearcher searcher = SimpleSearcherFactory.createAromatizedSearcher(AromatizationMethod.GENERAL);
            searcher.setQuery(query);
            searcher.setTarget(target);
            SearchHit hit;
            ImmutableList.Builder<SearchHit> builder = new ImmutableList.Builder<>();
            while ((hit = searcher.findNextHit()) != null) {
                builder.add(hit);
            }
            return builder.build();
        } catch (SearchException se) {
            throw new IllegalArgumentException(se);
        }
    }
}

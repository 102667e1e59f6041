/*
 * Types each atom of a target molecule with at most one fragment by substructure search. For each
 * fragment in list order, find runs every query against the target and yields the target atom
 * matched by the query's central atom, and that atom's slot then takes the fragment. Later
 * fragments overwrite earlier ones, so the last match wins, and atoms that no query reaches stay
 * empty.
 */
package com.beldetia.calculations.solubility.fragments;

import beldetia.formats.MolExporter;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchHit;
import beldetia.struc.Molecule;

import com.beldetia.search.AromatizationMethod;
import com.beldetia.search.SimpleSearcher;
import com.beldetia.search.SimpleSearcherFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;

public class FragmentBasedAtomtypizer<F extends Fragment> {

    private static final System.Logger LOG = System.getLogger(FragmentBasedAtomtypizer.class.getName());
    private final SimpleSearcher searcher;
    private final List<F> fragments;

    /**
     * Accepts a prepared searcher instead of building the default aromatized one.
     */
    FragmentBasedAtomtypizer(SimpleSearcher searcher, List<F> fragments) {
        this.searcher = searcher;
        this.fragments = fragments;
    }

    public FragmentBasedAtomtypizer(List<F> fragments) {
        MolSearchOptions options = new MolSearchOptions(2);
        options.setOrderSensitiveSearch(true);
        this.searcher = SimpleSearcherFactory.createAromatizedSearcher(AromatizationMethod.GENERAL, options);
        this.fragments = fragments;
    }

    /**
     * Synchronized because target and query are set on the single searcher this instance holds;
     * parallel calls would overwrite each other's search state.
     */
    public synchronized List<Optional<F>> calculateAtomtypes(Molecule target) {
        if (LOG.isLoggable(System.Logger.Level.TRACE))
            LOG.log(System.Logger.Level.TRACE, "Calculating atomtypes of target molecule: " + logMolecule(target));
        List<Optional<F>> types = newArrayList(Optional.<F>empty(), target.getAtomCount());
        searcher.setTarget(target);
        for (F fragment : fragments) {
            Optional<F> optional = Optional.of(fragment);
            // For example, with [CX4;H3] listed before [CX4;H3][#6], both hit each ethane carbon,
            // and each carbon ends up with the second fragment.
            fragment.queries().stream()
                    .flatMapToInt(this::find)
                    .forEach(index -> types.set(index, optional));
        }
        if (LOG.isLoggable(System.Logger.Level.TRACE)) {
            LOG.log(System.Logger.Level.TRACE, "Atomtypes of target molecule:");
            for (int i = 0; i < types.size(); ++i) {
                if (types.get(i).isPresent())
                    LOG.log(System.Logger.Level.TRACE, "   " + i + ":\t" + types.get(i).get());
            }
        }
        // Unmodifiable, with one entry per atom in atom index order.
        return List.copyOf(types);
    }

    public List<F> getFragments() {
        return fragments;
    }

    public int getFragmentCount() {
        return fragments.size();
    }

    private IntStream find(Query query) {
        searcher.setQuery(query.queryMol());
        try {
            IntStream.Builder builder = IntStream.builder();
            SearchHit hit;
            while ((hit = searcher.findNextHit()) != null) {
                // getSingleHit lists target atom indices by query atom, so each hit adds the
                // target atom at the central position; a SearchException becomes an
                // IllegalArgumentException.
                builder.add(hit.getSingleHit()[query.centralAtomIndex()]);
            }
            return builder.build();
        } catch (SearchException se) {
            throw new IllegalArgumentException("Exception in fragment search.", se);
        }
    }

    private static <T> List<T> newArrayList(T value, int size) {
        List<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; ++i) {
            list.add(value);
        }
        return list;
    }

    private String logMolecule(Molecule mol) {
        return MolExporter.toFormat(mol, "smiles");
    }

}

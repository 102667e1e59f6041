/*
 * Parses each SMARTS string into a query molecule once, at construction, and keeps the strings and
 * the queries in matching order; each Query exposes its molecule and its central atom index.
 */
package com.beldetia.calculations.solubility.fragments;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.List;
import java.util.stream.Stream;

class SimpleFragment extends Fragment {

    private final List<String> smarts;
    private final List<Query> queries;

    /**
     * Shares the other fragment's lists instead of parsing them again.
     */
    SimpleFragment(Fragment fragment) {
        this.smarts = fragment.smarts();
        this.queries = fragment.queries();
    }

    SimpleFragment(List<String> smarts) {
        this.smarts = smarts;
        Stream.Builder<Query> listBuilder = Stream.builder();
        for (String s : smarts) {
            try {
                Molecule queryMol = MolImporter.importMol(s, "smarts");
                int markedAtomIndex = markedAtomIndex(queryMol);
                listBuilder.add(new Query() {
                    @Override
                    public Molecule queryMol() {
                        return queryMol;
                    }

                    @Override
                    public int centralAtomIndex() {
                        return markedAtomIndex;
                    }
                });
            } catch (IOException e) {
                throw new IllegalArgumentException("Query cannot be read: " + s, e);
            }
        }
        // toList gives an unmodifiable list in SMARTS order.
        this.queries = listBuilder.build().toList();
    }

    @Override
    public List<Query> queries() {
        return queries;
    }

    @Override
    public List<String> smarts() {
        return smarts;
    }

    @Override
    public String toString() {
        return "smarts: " + smarts().toString();
    }

    /**
     * The central atom is the first atom with map number 1, or else index 0; for example,
     * [CX4;H3][#6] has no map numbers, so its CH3 atom at index 0 is central.
     */
    private static int markedAtomIndex(Molecule m) {
        for (int i = 0; i < m.getAtomCount(); ++i) {
            if (m.getAtom(i).getAtomMap() == 1) {
                return i;
            }
        }
        return 0;
    }

}

/*
 * Describes an atom type as SMARTS strings plus their parsed queries; fromSmarts builds a
 * SimpleFragment from them.
 */
package com.beldetia.calculations.solubility.fragments;

import java.util.List;

public abstract class Fragment {

    public abstract List<Query> queries();

    public abstract List<String> smarts();

    public static Fragment fromSmarts(String... smarts) {
        return new SimpleFragment(List.of(smarts));
    }

}

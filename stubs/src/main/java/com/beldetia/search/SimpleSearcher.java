/* Stand-in for the framework's SimpleSearcher: a substructure search of one query in one target, hit by hit. */
package com.beldetia.search;

import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchHit;
import beldetia.struc.Molecule;

public interface SimpleSearcher {

    /** Sets the molecule searched in; restarts the hits. */
    void setTarget(Molecule target);

    /** Sets the query (a SMARTS query or a plain molecule); restarts the hits. */
    void setQuery(Molecule query);

    /** The next hit, null when there are no more. */
    SearchHit findNextHit() throws SearchException;
}

/* Stand-in for the framework's SimpleSearcherFactory: searchers that aromatize the target (Daylight model) and match the query's SMARTS with CDK. */
package com.beldetia.search;

import beldetia.formats.MolExporter;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchHit;
import beldetia.struc.CdkMolecules;
import beldetia.struc.Molecule;

import java.util.Iterator;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.isomorphism.Mappings;
import org.openscience.cdk.smarts.SmartsPattern;

public final class SimpleSearcherFactory {

    private SimpleSearcherFactory() {
    }

    /** A searcher giving one hit per set of matched target atoms. */
    public static SimpleSearcher createAromatizedSearcher(AromatizationMethod method) {
        return new SmartsSearcher(false);
    }

    public static SimpleSearcher createAromatizedSearcher(AromatizationMethod method, MolSearchOptions options) {
        return new SmartsSearcher(options.isOrderSensitiveSearch());
    }

    /**
     * Matches the query's SMARTS (a plain query molecule is written as SMILES and read as SMARTS)
     * against the CDK copy of the target, which SmartsPattern aromatizes and ring-perceives.
     */
    private static final class SmartsSearcher implements SimpleSearcher {

        private final boolean orderSensitive;
        private Molecule target;
        private Molecule query;
        private Iterator<int[]> hits;

        SmartsSearcher(boolean orderSensitive) {
            this.orderSensitive = orderSensitive;
        }

        @Override
        public void setTarget(Molecule target) {
            this.target = target;
            hits = null;
        }

        @Override
        public void setQuery(Molecule query) {
            this.query = query;
            hits = null;
        }

        @Override
        public SearchHit findNextHit() throws SearchException {
            if (hits == null) {
                hits = search();
            }
            return hits.hasNext() ? new SearchHit(hits.next()) : null;
        }

        private Iterator<int[]> search() throws SearchException {
            if (query == null || target == null) {
                throw new SearchException("No " + (query == null ? "query" : "target") + " set.", null);
            }
            String smarts = MolExporter.toFormat(query, "smarts");
            SmartsPattern pattern;
            try {
                pattern = SmartsPattern.create(smarts, CdkMolecules.builder());
            } catch (IllegalArgumentException e) {
                throw new SearchException("Invalid query \"" + smarts + "\"", e);
            }
            IAtomContainer ac = CdkMolecules.toCdk(target);
            try {
                // aromatic bonds need orders before CDK can perceive aromaticity again
                CdkMolecules.kekulizeIfNeeded(ac);
            } catch (CDKException e) {
                throw new SearchException("Cannot kekulize the target: " + e.getMessage(), e);
            }
            Mappings m = pattern.matchAll(ac);
            return (orderSensitive ? m : m.uniqueAtoms()).iterator();
        }
    }
}

/* Stand-in for the framework's MolSearchOptions: takes the search type (every kind is a substructure search here) and whether hits that differ only in atom order count apart. */
package beldetia.sss.search;

public class MolSearchOptions {

    private boolean orderSensitive;

    /** @param searchType the kind of search; the stand-in searcher does substructure search for all kinds */
    public MolSearchOptions(int searchType) {
    }

    /** With true every mapping of the query atoms is a hit; with false one hit per set of target atoms. */
    public void setOrderSensitiveSearch(boolean orderSensitive) {
        this.orderSensitive = orderSensitive;
    }

    public boolean isOrderSensitiveSearch() {
        return orderSensitive;
    }
}

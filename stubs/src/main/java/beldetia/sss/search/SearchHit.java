/* Stand-in for the framework's SearchHit: one match of a query in a target, as the target atom indexes of the query atoms. */
package beldetia.sss.search;

public final class SearchHit {

    private final int[] hit;

    public SearchHit(int[] hit) {
        this.hit = hit.clone();
    }

    /** Element i is the index of the target atom that query atom i matched. */
    public int[] getSingleHit() {
        return hit.clone();
    }
}

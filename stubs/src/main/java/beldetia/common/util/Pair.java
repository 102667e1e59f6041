/* Stand-in for the framework's Pair: an immutable pair of two values. */
package beldetia.common.util;

/**
 * An immutable pair of two values.
 * @param <L> type of the left value
 * @param <R> type of the right value
 */
public class Pair<L, R> {

    private final L left;
    private final R right;

    /**
     * Creates a pair.
     * @param left the left value
     * @param right the right value
     */
    public Pair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public L left() {
        return left;
    }

    public R right() {
        return right;
    }
}

/* Stand-in for the framework's IntRange: an inclusive range of 1-based indexes parsed from text such as "2-5", "-100", "3-" or "7". */
package beldetia.common.util;

/**
 * An inclusive range of 1-based indexes. A missing lower bound means 1, a missing upper bound
 * means no limit, so "-100" covers 1 to 100.
 */
public class IntRange {

    private final int min;
    private final int max;

    /**
     * Parses a range.
     * @param range "a-b", "-b", "a-" or "a"
     * @throws NumberFormatException if a bound is not an integer
     */
    public IntRange(String range) {
        String s = range.trim();
        int dash = s.indexOf('-');
        if (dash < 0) {
            min = Integer.parseInt(s);
            max = min;
        } else {
            String lower = s.substring(0, dash).trim();
            String upper = s.substring(dash + 1).trim();
            min = lower.isEmpty() ? 1 : Integer.parseInt(lower);
            max = upper.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(upper);
        }
    }

    /**
     * Tells whether an index lies in the range.
     * @param index 1-based index
     * @return true if min &lt;= index &lt;= max
     */
    public boolean contains(int index) {
        return min <= index && index <= max;
    }
}

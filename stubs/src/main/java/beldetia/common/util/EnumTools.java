/* Stand-in for the framework's EnumTools: builds sets of enum constants. */
package beldetia.common.util;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Static helpers for enums.
 */
public final class EnumTools {

    private EnumTools() {
    }

    /**
     * Creates a modifiable set of the given elements in the order given; no elements give an empty set.
     * @param elements the elements
     * @return the new set
     */
    @SafeVarargs
    public static <E> Set<E> setOf(E... elements) {
        return new LinkedHashSet<>(Arrays.asList(elements));
    }
}

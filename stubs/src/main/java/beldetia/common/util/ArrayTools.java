/* Stand-in for the framework's ArrayTools: converts between int arrays and Integer lists and searches int arrays. */
package beldetia.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for int arrays.
 */
public final class ArrayTools {

    private ArrayTools() {
    }

    /**
     * Tells whether an array holds a value.
     * @param array the array to search
     * @param value the value to find
     * @return true if some element equals the value
     */
    public static boolean contains(int[] array, int value) {
        for (int a : array) {
            if (a == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies a list into a new array, keeping the order.
     * @param list the values
     * @return the new array
     */
    public static int[] toIntArray(List<Integer> list) {
        int[] array = new int[list.size()];
        int i = 0;
        for (Integer value : list) {
            array[i++] = value;
        }
        return array;
    }

    /**
     * Copies an array into a new modifiable list, keeping the order.
     * @param array the values
     * @return the new list
     */
    public static List<Integer> toIntList(int[] array) {
        List<Integer> list = new ArrayList<>(array.length);
        for (int a : array) {
            list.add(a);
        }
        return list;
    }
}

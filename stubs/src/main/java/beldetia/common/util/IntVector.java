/* Stand-in for the framework's IntVector: a growable list of ints. */
package beldetia.common.util;

import java.util.Arrays;

/**
 * A growable list of primitive ints.
 */
public class IntVector {

    private int[] data = new int[10];
    private int size;

    /**
     * Appends a value.
     * @param value the value
     */
    public void add(int value) {
        if (size == data.length) {
            data = Arrays.copyOf(data, size * 2);
        }
        data[size++] = value;
    }

    /**
     * Copies the values into a new array.
     * @return the values in the order added
     */
    public int[] toArray() {
        return Arrays.copyOf(data, size);
    }

    /**
     * The values as a list, for example "[1, 2, 3]".
     */
    @Override
    public String toString() {
        return Arrays.toString(toArray());
    }
}

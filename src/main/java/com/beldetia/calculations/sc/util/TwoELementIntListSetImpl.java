/*
 * Holds exactly two distinct non-negative ints in a fixed order, with the first value at index 0
 * and the second at index 1, and implements every set query and set operation with direct
 * comparisons instead of storage structures. Each operation against another IntListSet, a BitSet
 * or an int array first works out whether each of the two values is present, then picks one of
 * four results: empty, one value, or this set itself. Because both fields are final, returning
 * this when nothing changes shares no mutable state. Results of size zero or one come from the
 * IntListSets factory, and append builds an IntListSetImpl when the result grows past two.
 */
package com.beldetia.calculations.sc.util;

import com.google.common.collect.AbstractIterator;
import com.google.common.collect.Iterators;

import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.stream.IntStream;

public final class TwoELementIntListSetImpl implements IntListSet {
    private final int v1;
    private final int v2;

    /**
     * The values are later used as BitSet indices, which must not be negative, and they must
     * differ so that size() can always answer 2.
     */
    TwoELementIntListSetImpl(int v1, int v2) {
        if (v1 == v2)
            throw new IllegalArgumentException();
        if (v1 < 0)
            throw new IllegalArgumentException();
        if (v2 < 0)
            throw new IllegalArgumentException();
        this.v1 = v1;
        this.v2 = v2;
    }

    @Override
    public boolean contains(int v) {
        return (v == this.v1 || v == this.v2);
    }

    @Override
    public boolean containsAll(int[] vs) {
        // This is true only for an array of exactly two entries holding both values in either
        // order, so {v1, v2, 9} gives false even though it contains both.
        return vs.length == 2
                && ((vs[0] == this.v1 && vs[1] == this.v2)
                || (vs[0] == this.v2 && vs[1] == this.v1));
    }

    @Override
    public boolean containsAll(IntListSet vs) {
        // The size check makes this an equality test: a larger set that holds both values gives
        // false.
        return vs.size() == 2
                && vs.contains(this.v1) && vs.contains(this.v2);
    }

    @Override
    public boolean containsAll(BitSet vs) {
        // The cardinality check means any other set bit gives false; for example, bits {v1, v2, 5}
        // fail.
        return vs.get(this.v1) && vs.get(this.v2) && vs.cardinality() == 2;
    }

    @Override
    public int size() {
        return 2;
    }

    @Override
    public int sizeWithout(IntListSet other) {
        // Each value found in other removes one from the count; for this = {4, 7} and other = {7,
        // 9}, the result is 1.
        int ret = 2;
        if (other.contains(this.v1))
            ret--;
        if (other.contains(this.v2))
            ret--;
        return ret;
    }

    @Override
    public int sizeWithout(int[] other) {
        // Flags rather than a counter mean repeated entries count once, so other = {4, 4} still
        // gives 1.
        boolean v1f = false;
        boolean v2f = false;
        for (int i : other) {
            if (i == this.v1)
                v1f = true;
            if (i == this.v2)
                v2f = true;
        }
        return 2 - (v1f ? 1 : 0) - (v2f ? 1 : 0);
    }


    @Override
    public int sizeWithout(BitSet other) {
        return 2 - (other.get(this.v1) ? 1 : 0) - (other.get(this.v2) ? 1 : 0);
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void andNotTo(BitSet b) {
        // Only these two bits are cleared, and every other bit in b is left as it was.
        b.clear(this.v1);
        b.clear(this.v2);
    }

    @Override
    public IntListSet without(IntListSet other) {
        boolean v1f = other.contains(this.v1);
        boolean v2f = other.contains(this.v2);
        // When both values are removed the result is empty, when one is removed the other is kept,
        // and when neither is removed this set is returned unchanged.
        if (v1f && v2f)
            return IntListSets.of();
        else if (v1f)
            return IntListSets.of(this.v2);
        else if (v2f)
            return IntListSets.of(this.v1);
        else
            return this;
    }

    @Override
    public IntListSet without(BitSet other) {
        boolean v1f = other.get(this.v1);
        boolean v2f = other.get(this.v2);
        if (v1f && v2f)
            return IntListSets.of();
        else if (v1f)
            return IntListSets.of(this.v2);
        else if (v2f)
            return IntListSets.of(this.v1);
        else
            return this;
    }

    @Override
    public IntListSet without(int[] other) {
        boolean v1f = false;
        boolean v2f = false;
        for (int i : other) {
            // An else-if is enough here because the constructor guarantees v1 != v2, so one entry
            // can match at most one value.
            if (i == this.v1)
                v1f = true;
            else if (i == this.v2)
                v2f = true;
        }
        if (v1f && v2f)
            return IntListSets.of();
        else if (v1f)
            return IntListSets.of(this.v2);
        else if (v2f)
            return IntListSets.of(this.v1);
        else
            return this;
    }

    @Override
    public boolean intersects(BitSet other) {
        return other.get(this.v1) || other.get(this.v2);
    }

    @Override
    public boolean intersects(IntListSet other) {
        return other.contains(this.v1) || other.contains(this.v2);
    }

    @Override
    public boolean intersects(int[] other) {
        for (int i : other) {
            if (i == this.v1)
                return true;
            else if (i == this.v2)
                return true;
        }
        return false;
    }

    @Override
    public int getFirst() {
        return this.v1;
    }

    @Override
    public int get(int i) {
        // Positions follow construction order, not numeric order, so get(0) can be larger than
        // get(1).
        if (i == 0)
            return this.v1;
        else if (i == 1)
            return this.v2;
        else
            throw new IllegalArgumentException();
    }

    @Override
    public int max() {
        return this.v2 > this.v1 ? this.v2 : this.v1;
    }


    /**
     * This set is never empty, so the fallback value is not used.
     *
     * @param valueForEmpty to be returned when this is empty.
     */
    @Override
    public int maxOr(int valueForEmpty) {
        return this.v2 > this.v1 ? this.v2 : this.v1;
    }

    /**
     * This set is never empty, so the fallback value is not used.
     *
     * @param valueForEmpty to be returned when this is empty.
     */
    @Override
    public int minOr(int valueForEmpty) {
        return this.v2 > this.v1 ? this.v1 : this.v2;
    }

    @Override
    public int min() {
        return this.v2 > this.v1 ? this.v1 : this.v2;
    }

    @Override
    public IntListSet without(int value) {
        if (value == this.v1)
            return IntListSets.of(this.v2);
        else if (value == this.v2)
            return IntListSets.of(this.v1);
        else
            return this;
    }

    @Override
    public BitSet toBitSet() {
        BitSet ret = new BitSet();
        ret.set(this.v1);
        ret.set(this.v2);
        return ret;
    }

    @Override
    public int[] toIntArray() {
        return new int[]{this.v1, this.v2};
    }

    @Override
    public void addAllTo(List<Integer> target) {
        target.add(this.v1);
        target.add(this.v2);
    }

    @Override
    public int indexOf(int value) {
        if (value == this.v1)
            return 0;
        else if (value == this.v2)
            return 1;
        return -1;
    }

    @Override
    public IntListSet lookupMultiple(IntListSet values) {
        // Maps each requested value to its index in this set and keeps the order of the request;
        // for this = (7, 3), a request of (3, 7) gives (1, 0).
        if (values.isEmpty()) {
            return new EmptyIntListSetImpl();
        }
        if (values.size() == 1) {
            int vv = values.get(0);
            if (vv == this.v1) {
                return IntListSets.of(0);
            } else if (vv == this.v2) {
                return IntListSets.of(1);
            }
        } else if (values.size() == 2) {
            int vv1 = values.get(0);
            int vv2 = values.get(1);
            if (vv1 == this.v1 && vv2 == this.v2) {
                return IntListSets.of(0, 1);
            } else if (vv2 == this.v1 && vv1 == this.v2) {
                return IntListSets.of(1, 0);
            }
        }
        // This is reached when a value is absent, when the two requested values don't match this
        // set's pair, or when more than two values are requested.
        throw new NoSuchElementException("Some / all not found: " + values.toString());
    }

    @Override
    public IntListSet ascending() {
        // For (9, 2) this returns a new set (2, 9); a set that is already ascending is returned as
        // is.
        return this.v2 > this.v1 ? this : IntListSets.of(this.v2, this.v1);
    }


    @Override
    public IntListSet intersection(int[] other) {
        boolean v1f = false;
        boolean v2f = false;
        for (int i : other) {
            if (i == this.v1)
                v1f = true;
            else if (i == this.v2)
                v2f = true;
        }
        // When both values are present the intersection is this set, so the original order is kept
        // rather than rebuilt.
        if (v1f && v2f)
            return this;
        else if (v1f)
            return IntListSets.of(this.v1);
        else if (v2f)
            return IntListSets.of(this.v2);
        else
            return IntListSets.of();
    }

    @Override
    public IntListSet intersection(IntListSet other) {
        boolean v1f = other.contains(this.v1);
        boolean v2f = other.contains(this.v2);
        if (v1f && v2f)
            return this;
        else if (v1f)
            return IntListSets.of(this.v1);
        else if (v2f)
            return IntListSets.of(this.v2);
        else
            return IntListSets.of();
    }

    @Override
    public IntListSet intersection(BitSet other) {
        boolean v1f = other.get(this.v1);
        boolean v2f = other.get(this.v2);
        if (v1f && v2f)
            return this;
        else if (v1f)
            return IntListSets.of(this.v1);
        else if (v2f)
            return IntListSets.of(this.v2);
        else
            return IntListSets.of();
    }

    @Override
    public IntListSet append(IntListSet other) {
        if (other.isEmpty()) {
            return this;
        }
        // Any overlap is rejected, and the message lists the shared values taken from
        // intersection.
        if (intersects(other)) {
            throw new IllegalArgumentException("Duplicate elements: " + intersection(other).toString());
        }
        BitSet nb = this.toBitSet();
        other.orTo(nb);

        // This set's two values come first, followed by other's values in their own order, while
        // the BitSet is built separately for membership.
        int[] ni = new int[2 + other.size()];
        ni[0] = this.v1;
        ni[1] = this.v2;
        other.copyIntsTo(ni, 2);
        return new IntListSetImpl(ni, nb);
    }

    @Override
    public void andTo(BitSet b) {
        // Both bits must be read before b.clear(), because the clear wipes the very bits that are
        // being tested.
        boolean v1s = b.get(this.v1);
        boolean v2s = b.get(this.v2);
        b.clear();
        if (v1s)
            b.set(this.v1);
        if (v2s)
            b.set(this.v2);
    }

    @Override
    public void orTo(BitSet b) {
        b.set(this.v1);
        b.set(this.v2);
    }

    @Override
    public void copyIntsTo(int[] target, int destPos) {
        target[destPos] = this.v1;
        target[destPos + 1] = this.v2;
    }

    @Override
    public void checkNoIntersection(IntListSet other, String messagePrefix) {
        if (intersects(other)) {
            throw new IllegalArgumentException(messagePrefix + " " + intersection(other).toString());
        }
    }

    @Override
    public int smallestMissingItem(int start) {
        int ret = start;
        // After each increment both values are checked again, so either order works; for v1 = 2,
        // v2 = 1 and start = 1, ret goes 1 to 2 to 3, and 3 is returned.
        while (true) {
            if (this.v1 == ret) {
                ret++;
                continue;
            }
            if (this.v2 == ret) {
                ret++;
                continue;
            }
            return ret;
        }
    }

    @Override
    public int smallestPresentItem(int start) {
        // Values are tried in ascending order; for {5, 2} and start = 3, the minimum 2 is too
        // small, so 5 is returned, and a start of 6 gives -1.
        int min = min();
        if (start <= min)
            return min;
        int max = max();
        if (start <= max)
            return max;
        return -1;
    }

    @Override
    public Iterator<Integer> iterateMissings(final int limit) {
        // Yields every int from 0 up to, but not including, limit that is neither value; for {1,
        // 2} and limit 5, it yields 0, 3 and 4.
        return new AbstractIterator<Integer>() {
            private int i = 0;

            @Override
            protected Integer computeNext() {
                // skip present items at the very start as well
                while (this.i == TwoELementIntListSetImpl.this.v1
                        || this.i == TwoELementIntListSetImpl.this.v2) {
                    this.i++;
                }
                int ret = this.i;
                // The end check comes after skipping, so a present value at or beyond limit never
                // gets through, and i is left already past the next pair of present values.
                if (this.i >= limit) {
                    return this.endOfData();
                } else {
                    this.i++;
                    while (this.i == TwoELementIntListSetImpl.this.v1
                            || this.i == TwoELementIntListSetImpl.this.v2) {
                        this.i++;
                    }
                    return ret;
                }
            }
        };
    }

    @Override
    public IntStream stream() {
        return IntStream.of(this.v1, this.v2);
    }

    @Override
    public boolean bitSetEquals(BitSet b) {
        return b.get(this.v1) && b.get(this.v2) && b.cardinality() == 2;
    }

    @Override
    public boolean equalElements(IntListSet other) {
        return other.contains(this.v1) && other.contains(this.v2) && other.size() == 2;
    }

    @Override
    public Iterator<Integer> iterator() {
        // Iteration follows index order, the same order used by get, toIntArray and stream.
        return Iterators.forArray(this.v1, this.v2);
    }
}

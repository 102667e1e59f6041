/* Stand-in for the framework's Interval: a closed numeric interval [min, max]. */
package com.beldetia.chart.dataset;

import java.util.Objects;

/**
 * A closed interval of numbers; {@link #append(Interval)} widens it in place.
 */
public class Interval<T extends Number> {

    private T min;
    private T max;

    public Interval(T min, T max) {
        this.min = min;
        this.max = max;
    }

    public T getMin() {
        return min;
    }

    public T getMax() {
        return max;
    }

    public void setMin(T min) {
        this.min = min;
    }

    public void setMax(T max) {
        this.max = max;
    }

    public boolean contains(double value) {
        return min.doubleValue() <= value && value <= max.doubleValue();
    }

    public boolean contains(Interval<T> other) {
        return contains(other.min.doubleValue()) && contains(other.max.doubleValue());
    }

    public boolean intersects(Interval<T> other) {
        return min.doubleValue() <= other.max.doubleValue() && other.min.doubleValue() <= max.doubleValue();
    }

    /** Widens this interval to cover the other one too. */
    public void append(Interval<T> other) {
        if (other.min.doubleValue() < min.doubleValue()) {
            min = other.min;
        }
        if (other.max.doubleValue() > max.doubleValue()) {
            max = other.max;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Interval && Objects.equals(min, ((Interval<?>) o).min) && Objects.equals(max, ((Interval<?>) o).max);
    }

    @Override
    public int hashCode() {
        return Objects.hash(min, max);
    }

    @Override
    public String toString() {
        return "[" + min + ", " + max + "]";
    }
}

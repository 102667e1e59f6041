package com.beldetia.calculations.util;

import com.google.common.annotations.Beta;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Histogram object. Impelemented data structures:
 * <ul>
 *  <li>uniform bins / autoscale</li>
 *  <li>integer values / centered bins with width one</li>
 *  <li>integer values / centered bins with fixed integer bin widths</li>
 *  <li>continuous values / autoallocation of new bins</li>
 * </uL>
 */
@Beta
public class Histo {
    /**
     * Shared by every accessor that refuses to work once autoscale may have rescaled the range.
     */
    private static final String AUTOSCALE_ERR_MSG = "Not supported for autoscale histograms";

    /**
     * Start at the infinities so the first added value replaces both; on an empty histogram the
     * stat block prints these infinities.
     */
    private double min = Double.POSITIVE_INFINITY;
    private double max = Double.NEGATIVE_INFINITY;
    /**
     * Lower bound never moves; only the upper bound changes, through autoscale doubling or
     * autostretch growth.
     */
    private final double l;
    private double h;
    private final boolean autoscale;
    private final boolean autostretch;
    private long[] counts;
    private long lows;
    private long highs;

    /**
     * True only for the integer constructor; the label code and autostretch growth rely on the
     * integer bin fields below.
     */
    private boolean intCenteredBins;
    private final int firstBinCenter;
    /**
     * Center of the last bin, kept in step with the bin array when autostretch adds bins. Example:
     * minValue 10, three bins of width 2 give 10 + 6 - 1 = 15.
     */
    private int lastBinCenter;
    private final int intBinWidth;

    private double valuesSum = 0;
    private long valuesCount = 0;

    /**
     * Creates a new histogram with the given first value, bin count and bin widths.
     * <p>
     * Values and bin positions are regarded as integers, bins are centered at integer values.
     * It means, for example, that when you add the value 8 to a histogram with bin width one,
     * then it will be placed in the bin centered at 8.
     * In continuous scale the covered range is {@code [minValue - 0.5, minValue + binCount * binWidth - 0.5]}.
     * See also {@link #Histo(double, double, int)}.</p>
     * 
     * @param minValue initial bin center
     * @param binCount number of bins
     * @param binWidth initial width of bins
     * @param autostretch if {@code true} new bins will be allocated when a new value
     *  is above the range
     */
    public Histo(int minValue, int binCount, int binWidth, boolean autostretch) {
        super();
        // A bin width below one would make the integer bin arithmetic meaningless.
        if (binWidth < 1) {
            throw new IllegalArgumentException();
        }
        // Shifting by half a unit centers each unit-width bin on an integer. Example: minValue 8
        // gives l = 7.5, so 8 falls into [7.5, 8.5).
        this.l = minValue - 0.5; // first value of first bin
        // Example: minValue 10, binCount 3, binWidth 2 gives h = 15.5, so the bins are [9.5,11.5),
        // [11.5,13.5), [13.5,15.5].
        this.h = minValue + binCount * binWidth - .5; // upper bound of last bin
        this.counts = new long[binCount];
        this.lows = 0;
        this.highs = 0;

        this.intCenteredBins = true;
        this.firstBinCenter = minValue;
        this.intBinWidth = binWidth;
        this.lastBinCenter = minValue + binCount * binWidth - 1;

        // Integer-centered histograms never autoscale, because doubling would break the integer
        // bin widths.
        this.autoscale = false;
        this.autostretch = autostretch;
    }

    /**
     * Equivalent to {@link #Histo(int, int, int, boolean) }, when {@code binWidth}
     * is one and {@code autostretch} is false. See details there.
     * 
     * @param minValue initial bin center
     * @param binCount number of bins
     */
    public Histo(int minValue, int binCount) {
        this(minValue, binCount, 1, false);
    }
    
    /**
     * Creates a new histogram with the given bounds and bin count.
     * <p>
     * Histogram will keep uniform bins, so these are the results:
     * <ul>
     *  <li> Be regarded values in interval [minBound, maxBound]
     *  <li> Interval will be divided to uniform bins
     * </ul>
     * </p>
     * 
     * @param minBound first value of first bin
     * @param maxBound last value of last bin
     * @param binCount number of bins
     * @param autoscale if {@code true} the range of the histogram will be doubled while a new value
     *  is above the range
     * @param autostretch if {@code true} new bins will be allocated when a new value
     *  is above the range
     * 
     * @throws IllegalArgumentException if both autoscale and autostretch is enabled
     */
    public Histo(double minBound, double maxBound, int binCount, boolean autoscale, boolean autostretch) {
        super();
        // Both modes grow the range on a high value and would interfere, so only one may be
        // chosen.
        if (autoscale && autostretch) {
            throw new IllegalArgumentException();
        }
        this.l = minBound;
        this.h = maxBound;
        this.counts = new long[binCount];
        this.lows = 0;
        this.highs = 0;

        this.intCenteredBins = false;
        // A value of -1 marks the integer bin fields as unused for continuous histograms.
        this.firstBinCenter = -1;
        this.lastBinCenter = -1;
        this.intBinWidth = -1;

        this.autoscale = autoscale;
        this.autostretch = autostretch;
    }
    
    /**
     * Equivalent to {@link #Histo(double, double, int, boolean, boolean) } with
     * {@code autoscale=false, autostretch=false} parameters. See details there.
     */
    public Histo(double minBound, double maxBound, int binCount) {
        this(minBound, maxBound, binCount, false, false);
    }

    /**
     * Returns {@code true} if no values have been added yet.
     */
    public boolean isEmpty() {
        return this.valuesCount == 0;
    }

    /**
     * Adds a new numeric value to the histogram.
     * This will affect range and may modify histogram.
     */
    public void add(double d) {
        // Sum and count include every value, even those that later land in the lows or highs
        // counters.
        this.valuesSum += d;
        this.valuesCount++;
        
        // Doubling repeats until the value fits; each pass halves the resolution by merging bin
        // pairs (2i, 2i+1) into bin i.
        if (autoscale && d > this.h) {
            while(d > this.h) {
                //doubling the range to the right
                this.h = this.l + (this.h - this.l) * 2;
                // Bin 0 absorbs bin 1 before the loop, because the loop starts at i = 1 and bin 1
                // is overwritten there.
                this.counts[0] += this.counts[1];
                for (int i = 1; i < this.counts.length; i++) {
                    this.counts[i] = 0;
                    // For each i the loop reads bins 2i and 2i+1, which are always at or beyond i,
                    // so bins not yet merged are never overwritten. The upper half of the array
                    // ends up zero.
                    for (int j = 2 * i; j < this.counts.length && j < 2 * i + 2; j++) {
                        this.counts[i] += this.counts[j];
                    }
                }
            }
        }
        
        // The test uses >=, so a value exactly on the upper bound also grows the array. When d
        // equals h, ceil gives zero new bins.
        if (autostretch && d >= this.h) {
            if (this.intCenteredBins) { // fixed bin widths, adding new bins to the right
                // Example: h = 15.5, width 2, d = 20 gives ceil(2.25) = 3 new bins, and h becomes
                // firstBinCenter + 6 * 2 - 0.5.
                int newBins = (int) Math.ceil((d - h)/ this.intBinWidth);
                long[] newCounts = new long[this.counts.length + newBins];
                System.arraycopy(this.counts, 0, newCounts, 0, this.counts.length);
                this.counts = newCounts;
                // The bound is recomputed from the bin count rather than incremented, so h stays
                // on the half-integer grid.
                this.h = this.firstBinCenter + this.counts.length * this.intBinWidth - 0.5;
                this.lastBinCenter = this.firstBinCenter + this.counts.length * this.intBinWidth - 1;
            } else {
                // Keeps the current bin width. Example: l 0, h 10, 5 bins gives bw 2, and d = 13
                // adds ceil(1.5) = 2 bins, so h becomes 14.
                double bw = (this.h - this.l) / this.counts.length;
                int newBins = (int) Math.ceil((d - h) / bw);
                long[] newCounts = new long[this.counts.length + newBins];
                System.arraycopy(this.counts, 0, newCounts, 0, this.counts.length);
                this.counts = newCounts;
                this.h = this.l + this.counts.length * bw;
            }
        }
        
        // Min and max track all values, including those outside the bins.
        if (d < min) {
            min = d;
        }
        if (d > max) {
            max = d;
        }
        
        if (d < this.l) {
            this.lows++;
            return;
        } 
        // Values above h can only reach this point when neither autoscale nor autostretch is on.
        if (d > this.h) {
            this.highs++;
            return;
        }
        // Casting truncates toward zero. A value equal to h gives idx == length, so the upper
        // bound is counted in the last bin.
        int idx = (int) (this.counts.length * (d - this.l) / (this.h - this.l));
        if (idx == this.counts.length) {
            this.counts[this.counts.length - 1]++;
        } else {
            this.counts[idx]++;
        }
    }

    static long max(long[] l) {
        // Fails on a zero-bin histogram, so body rendering requires at least one bin.
        Preconditions.checkArgument(l.length > 0, "Empty array");
        long r = l[0];
        for (long v : l) {
            if (r < v) {
                r = v;
            }
        }
        return r;
    }
    
    static long sum(long[] l) {
        Preconditions.checkArgument(l.length > 0, "Empty array");
        long r = 0;
        for (long v : l) {
            r += v;
        }
        return r;
    }
    
    /**
     * Checks if the given value in the current histogram ranges. Not supported
     * for autoscale histograms.
     */
    public boolean isInCurrentBounds(double d) {
        // Autoscale histograms reject bound queries. The same check appears in each accessor
        // below.
        if (this.autoscale) {
            throw new UnsupportedOperationException(AUTOSCALE_ERR_MSG);
        }
        return d >= this.l && d <= this.h;
    }
    
    /**
     * Returns the number of the bins in this histogram.
     */
    public int getBinCount() {
        return this.counts.length;
    }

    /**
     * Returns the current lower bound of the range of the histogram. Not supported
     * for autoscale histograms.
     * 
     * @see #getBinCount() 
     * @see #getBinLowerBound(int) 
     * @see #getLowerBound() 
     * @see #getUpperBound() 
     */
    public double getLowerBound() {
        if (this.autoscale) {
            throw new UnsupportedOperationException(AUTOSCALE_ERR_MSG);
        }
        return this.l;
    }

    /**
     * Returns the current upper bound of the range of the histogram. Not supported
     * for autoscale histograms.
     * 
     * @see #getBinCount() 
     * @see #getBinLowerBound(int) 
     * @see #getLowerBound() 
     * @see #getUpperBound() 
     */
    public double getUpperBound() {
        if (this.autoscale) {
            throw new UnsupportedOperationException(AUTOSCALE_ERR_MSG);
        }
        return this.h;
    }

    /**
     * Returns the lower bound of the given bin. Not supported for autoscale histograms.
     * E.g. for the first bin this call will always return the value as {@link #getLowerBound()}.
     * 
     * @param bin index of the bin {@code [0..getBinCount()-1]}
     * 
     * @see #getBinCount()
     * @see #getBinLowerBound(int)
     * @see #getLowerBound()
     * @see #getUpperBound()
     */
    public double getBinLowerBound(int bin) {
        if (this.autoscale) {
            throw new UnsupportedOperationException(AUTOSCALE_ERR_MSG);
        }
        if (bin < 0 || bin >= this.counts.length)
            throw new IndexOutOfBoundsException("Invalid bin index " + bin);
        // Bin bounds are derived from the current l, h and bin count, so they stay correct after
        // autostretch growth.
        return this.l + bin * (this.h - this.l) / this.counts.length;
    }

    /**
     * Returns the upper bound of the given bin. Not supported for autoscale histograms.
     * E.g. for the most right bin this call will always return the value as {@link #getUpperBound()}.
     * 
     * @param bin index of the bin {@code [0..getBinCount()-1]}
     * 
     * @see #getBinCount()
     * @see #getBinLowerBound(int)
     * @see #getLowerBound()
     * @see #getUpperBound()
     */
    public double getBinUpperBound(int bin) {
        if (this.autoscale) {
            throw new UnsupportedOperationException(AUTOSCALE_ERR_MSG);
        }
        if (bin < 0 || bin >= this.counts.length)
            throw new IndexOutOfBoundsException("Invalid bin index " + bin);
        return this.l + (bin + 1) * (this.h - this.l) / this.counts.length;
    }

    /**
     * For the given value return the index of the bin where this value belongs to,
     * or absent if it does not belong to any of the bins. Not supported for
     * autoscale histograms.
     * <p>Equivalent of {@link #getLowerBound()} would return the index of the first
     * bin; {@link #getUpperBound()} would return the last bin.</p>
     * 
     * @param d value to be placed in the histogram
     */
    public Optional<Integer> getBinIndex(double d) {
        if (this.autoscale) {
            throw new UnsupportedOperationException(AUTOSCALE_ERR_MSG);
        }
        if (d < this.l || d > this.h) {
            return Optional.absent();
        }
        int idx = (int) (this.counts.length * (d - this.l) / (this.h - this.l));
        //the last number is included in the last bin
        if (idx == this.counts.length) {
            return Optional.of(this.counts.length - 1);
        } else {
            return Optional.of(idx);
        }
    }
    
    /**
     * Returns the I-th bin of the histogram.
     * 
     * @see #getBinIndex(double) 
     */
    public long getBin(int i) {
        // No range check here: an index outside the bins raises ArrayIndexOutOfBoundsException.
        return this.counts[i];
    }
    
    private static StringBuilder append(StringBuilder sb, char c, int count) {
        if (count < 0) {
            throw new IllegalArgumentException("Negative count " + count);
        }
        for (int i = 0; i < count; i++) {
            sb.append(c);
        }
        return sb;
    }
    
    private static String mul(char c, int count) {
        if (count < 0) {
            throw new IllegalArgumentException("Negative count " + count);
        }
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            sb.append(c);
        }
        return sb.toString();
    }
    
    /** 
     * Returns the statistics block as a list of horizontally joined lines.
     * <p>
     * Example result would be:
     * <pre>
     * Total values:           999
     * Values range:           -120.0 .. 120.0
     * Sum of values:          0.0
     * Average of values:      0.0
     *
     * Values below first bin: 1
     * Values above last bin:  2
     * </pre></p>
     */
    public List<String> getStatBlock() {
        List<String> l1 = new ArrayList<>();
        List<String> l2 = new ArrayList<>();

        l1.add("Total values:");
        l2.add(Long.toString(this.valuesCount));

        l1.add("Values range:");
        l2.add(this.min + " .. " + this.max);

        l1.add("Sum of values:");
        l2.add(Double.toString(this.valuesSum));

        l1.add("Average of values:");
        // With no values added, this divides 0.0 by 0 and prints NaN.
        l2.add(Double.toString(this.valuesSum/this.valuesCount));
        
        // A blank separator line is added only when at least one out-of-range line follows.
        if (this.lows > 0 || this.highs > 0) {
            l1.add("");
            l2.add("");
        }
        
        if (this.lows > 0) {
            l1.add("Values below first bin:");
            l2.add(Long.toString(this.lows));            
        }
        
        if (this.highs > 0) {
            l1.add("Values above last bin:");
            l2.add(Long.toString(this.highs));            
        }
        
        return CharLayout.join(l1, CharLayout.HA.LEFT, " ", l2, CharLayout.HA.LEFT);
    }
    
    /**
     * Returns the ascii visualization of the histogram based on the bins of the histogram.
     * 
     * @param maxHeight maxHeigth of the histogram
     */
    public List<String> getHistoBody(int maxHeight) {
        List<String> hi = new ArrayList<>();
        
        long m = Histo.max(this.counts);
        // The trailing space makes the left margin one column wider than the count digits.
        String maxCountLabel = m + " ";
        String leftMargin = mul(' ', maxCountLabel.length());
        
        StringBuilder hborder = new StringBuilder();
        hborder.append(leftMargin);
        hborder.append('+');
        append(hborder, '-', this.counts.length);
        hborder.append('+');
        hi.add(hborder.toString());

        for (int y = maxHeight; y > 0; y--) {
            StringBuilder histoline = new StringBuilder();
            if (y == maxHeight) {
                histoline.append(maxCountLabel);
            } else {
                histoline.append(leftMargin);
            }
            // A bar cell in row y is filled when the count exceeds m*(y-1)/maxHeight, using
            // integer division. The bottom row therefore marks every nonzero bin, and empty bins
            // show '_'. Example: m = 30, maxHeight 30, row 2 needs a count above 1.
            long th = (m * (y - 1) / maxHeight);
            histoline.append('|');
            for (int x = 0; x < this.counts.length; x++) {
                if (this.counts[x] > th) {
                    histoline.append('#');
                } else {
                    if (y == 1) {
                        histoline.append('_');
                    } else {
                        histoline.append(' ');
                    }
                }
            }
            histoline.append('|');
            hi.add(histoline.toString());
        }
        hi.add(hborder.toString());
        
        String ll; //label
        String rl; //label
        // Integer histograms label their first and last bins by center, or by the range of
        // integers a bin covers when it is wider than one.
        if (this.intCenteredBins) {
            if (this.intBinWidth > 1) {
                ll = Integer.toString(this.firstBinCenter) + " - " + Integer.toString(this.firstBinCenter + this.intBinWidth - 1);
                rl = Integer.toString(this.lastBinCenter - this.intBinWidth + 1) + " - " + Integer.toString(this.lastBinCenter);
            } else {
                ll = Integer.toString(this.firstBinCenter);
                rl = Integer.toString(this.lastBinCenter);
            }
        } else {
            ll = Double.toString(this.l);
            rl = Double.toString(this.h);
        }
        StringBuilder labelline = new StringBuilder();
        // The extra space accounts for the '|' border column, so the labels line up with the bins.
        labelline.append(leftMargin); labelline.append(' ');
        labelline.append(ll);
        
        // labels may be wider than the histogram itself
        append(labelline,' ',Math.max(0, this.counts.length - ll.length() - rl.length()));
        
        labelline.append(rl);
        hi.add(labelline.toString());
        
        return hi;
    }
    
    /**
     * Returns the description of every bin which small enough to catch the interest. 
     * <p>
     * Example result would be:
     * <pre>
     *  Smallest bins:
     * 
     *      -39 - -26:  3
     *      106 - 119: 35
     *   -9 -   6   : 37
     * </pre></p>
     * @param maxHeight this number should be same as {@code maxHeight}
     *  parameter passed to the {@link #getHistoBody(int) } method
     */
    public List<String> getSmallestBinsBlock(int maxHeight) {
        // Bins at or below half a row height are listed separately. Example: max 300 and height 30
        // give th 5. A height of zero divides by zero.
        long th = Histo.max(this.counts) / (2L * maxHeight);

        // A threshold of zero means no nonzero bin can qualify.
        if (th == 0) { //cannot be "smallest"
            return new ArrayList<>();
        }

        List<String> l3 = new ArrayList<>();
        List<String> l4 = new ArrayList<>();
        
        for (int i = 0; i < this.counts.length; i++) {
            // Empty bins are skipped; only small but nonzero bins are listed.
            if (this.counts[i] <= th && this.counts[i] != 0) {
                if (this.intCenteredBins) {
                    if (this.intBinWidth > 1) {
                        StringBuilder bl = new StringBuilder();
                        bl.append(this.firstBinCenter + i * this.intBinWidth);
                        bl.append(" - ");
                        bl.append(this.firstBinCenter + (i + 1) * this.intBinWidth - 1);
                        l3.add(bl.toString());
                    } else {
                        l3.add(Long.toString(this.firstBinCenter + i));
                    }
                } else {
                    StringBuilder bl = new StringBuilder();
                    bl.append(this.l + i * (this.h - this.l) / this.counts.length).append(" - ")
                      .append(this.l + (i + 1) * (this.h - this.l) / this.counts.length);
                    l3.add(bl.toString());
                }                
                l4.add(Long.toString(this.counts[i]));
            }
        }
        if (l3.isEmpty()) {
            return new ArrayList<>();
        } else {
            List<String> ret = new ArrayList<>();
            ret.add("Smallest bins:");
            ret.add("");
            ret.addAll(CharLayout.join(CharLayout.prefix("    ", l3), CharLayout.HA.RIGHT, ": ", l4, CharLayout.HA.RIGHT));
            return ret;
        }
    }
    
    /**
     * Returns the current ascii representation of the histogram.
     * 
     * Could not contain a few bins which are too small to be seen in the maxHeight
     * histogram block. If you want to handle these also
     * then use {@link #getSmallestBinsBlock(int) } method.
     * 
     * @param maxHeight maxhight of the histogram block
     * @param listSmallBins whether you need to represent statistics of the smallest bins
     */
    public List<String> toStrings(int maxHeight, boolean listSmallBins) {
        List<String> histo = getHistoBody(maxHeight);
        // The stat block list is built fresh, so small-bin lines can be appended to it.
        List<String> rc = getStatBlock();
        if (listSmallBins) {
            List<String> sb = getSmallestBinsBlock(maxHeight);
            if (!sb.isEmpty()) {
                rc.add("");
                rc.addAll(sb);
            }
        }
        return CharLayout.join(histo, CharLayout.HA.LEFT, " ", rc, CharLayout.HA.LEFT);
    }
    
    /**
     * Returns histogram as String with lines joined.
     * 
     * @param maxHeight maxhight of the histogram block
     * @param listSmallBins whether you need to represent statistics of the smallest bins
     */
    public String toString(int maxHeight, boolean listSmallBins) {
        return CharLayout.toString(toStrings(maxHeight, listSmallBins));
    }
    
    /**
     * Same as {@link #toStrings(int, boolean) } with default settings.
     * 
     * Default maxHeight parameter is 30, default listSmallBins parameter is true.
     */
    public List<String> toStrings() {
        return toStrings(30, true);
    }
    
    /**
     * Same as {@link #toString(int, boolean) } with default settings.
     * 
     * Default maxHeight parameter is 30, default listSmallBins parameter is true.
     */
    @Override
    public String toString() {
        return toString(30, true);
    }
}

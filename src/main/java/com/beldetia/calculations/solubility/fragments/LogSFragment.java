/*
 * Pairs a fragment with its logS contribution, which the calculator sums over typed atoms; the
 * Fragment-based constructor reuses that fragment's SMARTS and parsed queries instead of reparsing
 * them.
 */
package com.beldetia.calculations.solubility.fragments;

import java.util.List;

public class LogSFragment extends SimpleFragment {

    private final double contribution;

    public LogSFragment(List<String> smarts, double contribution)
            throws IllegalArgumentException {
        super(smarts);
        this.contribution = contribution;
    }

    public LogSFragment(Fragment fragment, double contribution) {
        super(fragment);
        this.contribution = contribution;
    }

    public double contribution() {
        return contribution;
    }

    @Override
    public String toString() {
        return super.toString() + "; contribution: " + contribution;
    }

}

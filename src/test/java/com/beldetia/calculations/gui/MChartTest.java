package com.beldetia.calculations.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class MChartTest {

    @Test
    void infiniteBoundsAreTakenFromTheValues() {
        MChart chart = new MChart();
        chart.setSampleValues(new double[][] {{-1.5, 2.0}, {0.5, 3.5}});
        chart.setRange(Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY);
        assertArrayEquals(new double[] {-1.5, 3.5}, chart.getRange());
        chart.setRange(0.0, Double.NEGATIVE_INFINITY);
        assertArrayEquals(new double[] {0.0, 3.5}, chart.getRange());
        chart.setRange(0, 100);
        assertArrayEquals(new double[] {0, 100}, chart.getRange());
    }
}

/*
 * Wraps a SolubilityCalculator as a command-line calculator that turns one molecule into an array
 * of solubility results and prints them as tab-separated text. A Builder collects the @Parameter
 * options, and build() hands it to the private constructor, which copies them into final fields
 * and, when a training file path is given, loads fragment parameters from that file's JSON text.
 * calculate picks which results to compute from the intrinsic flag and the pH. The anonymous
 * formatter reads the same fields, so header labels are written in the same order as the results.
 * check and tags are passed straight to the wrapped calculator.
 */
package com.beldetia.calculations.solubility.impl;

import beldetia.calculator.CalculatorBuilder;
import beldetia.calculator.CalculatorError;
import beldetia.calculator.CalculatorFormatter;
import beldetia.calculator.CalculatorLogger;
import beldetia.calculator.CalculatorTag;
import beldetia.calculator.Command;
import beldetia.calculator.Parameter;
import beldetia.calculator.ProgressableCalculator;
import beldetia.struc.Molecule;

import com.beldetia.calculations.solubility.SolubilityCalculator;
import com.beldetia.calculations.solubility.SolubilityResult;
import com.beldetia.calculations.solubility.SolubilityUnit;
import com.beldetia.calculations.solubility.fragments.FragmentBasedSolubilityParameters;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Command line implementation of the {@link SolubilityCalculator}.
 *
 */
@Parameter(description = "Solubility Calculator")
public class CxcalcSolubilityCalculator extends ProgressableCalculator<Molecule, SolubilityResult[]> {

    /**
     * Does all the solubility work; it is built once in the constructor, with either default or
     * file-loaded parameters.
     */
    private final SolubilityCalculator calculator;

    private final SolubilityUnit unit;
    private final boolean intrinsic;
    private final boolean category;
    /**
     * pH is NaN when no single pH was requested, and both calculate and getHeader test it that
     * way. lower, upper and step describe the pH interval, which is used only when neither
     * intrinsic nor a single pH is set.
     */
    private final double pH, lower, upper, step;

    /**
     * Builder class for {@link CxcalcSolubilityCalculator}.
     */
    public static class Builder implements CalculatorBuilder<CxcalcSolubilityCalculator>{
        private CalculatorLogger logger;

        @Parameter(name = "unit", shortName = "U", description = "measurement unit")
        private SolubilityUnit unit = SolubilityUnit.LOGS;

        @Parameter(name = "intrinsic", shortName = "i", description = "intrinsic solubility")
        private boolean intrinsic = false;

        @Parameter(name = "category", shortName = "c", description = "solubility category")
        private boolean category = false;

        /**
         * NaN is the marker for no single pH, so the interval is computed instead unless intrinsic
         * is set.
         */
        @Parameter(name = "pH", shortName = "H", description = "<pH value> solubility at this pH")
        private double pH = Double.NaN;

        /**
         * With the defaults 0, 14 and 1, the header gets (14 - 0) / 1 + 1 = 15 labels, pH=0
         * through pH=14.
         */
        @Parameter(name = "lower", shortName = "l", description = "<pH lower limit>")
        private double lower = 0;

        @Parameter(name = "upper", shortName = "u", description = "<pH upper limit>")
        private double upper = 14;

        @Parameter(name = "step", shortName = "s", description = "<pH step size>")
        private double step = 1;

        /**
         * The empty string means the wrapped calculator keeps its default parameters.
         */
        @Parameter(name = "training-file", shortName = "T", description = "location of training file")
        private String trainingFile = "";

        public Builder(){
            super();
        }

        public SolubilityUnit getUnit() {
            return unit;
        }

        public Builder setUnit(SolubilityUnit unit) {
            this.unit = unit;
            return this;
        }

        public Builder setIntrinsic(boolean intrinsic) {
            this.intrinsic = intrinsic;
            return this;
        }

        public boolean isIntrinsic() {
            return intrinsic;
        }

        public Builder setCategory(boolean category) {
            this.category = category;
            return this;
        }

        public boolean isCategory() {
            return category;
        }

        public Builder setPH(double pH) {
            this.pH = pH;
            return this;
        }

        public double getPH() {
            return pH;
        }

        public Builder setLower(double lower) {
            this.lower = lower;
            return this;
        }

        public double getLower() {
            return lower;
        }

        public Builder setUpper(double upper) {
            this.upper = upper;
            return this;
        }

        public double getUpper() {
            return upper;
        }

        public Builder setStep(double step) {
            this.step = step;
            return this;
        }

        public double getStep() {
            return step;
        }

        public Builder setTrainingFile(String trainingFile){
            this.trainingFile = trainingFile;
            return this;
        }

        public String getTrainingFile(){
            return trainingFile;
        }

        @Override
        public CxcalcSolubilityCalculator build() {
            return new CxcalcSolubilityCalculator(this);
        }

        @Override
        public Builder setLogger(CalculatorLogger logger) {
            this.logger = logger;
            return this;
        }

        public CalculatorLogger getLogger(){
            return logger;
        }
    }

    private CxcalcSolubilityCalculator(Builder calculatorBuilder) {

        // A non-empty path replaces the default parameters with ones parsed from the file, which
        // Files.readString reads as UTF-8. An IOException is rethrown as IllegalArgumentException
        // with its cause kept, so build() fails instead of falling back to the defaults.
        if (!Objects.equals(calculatorBuilder.trainingFile, "")) {
            try {
                this.calculator = new SolubilityCalculator(FragmentBasedSolubilityParameters.readFromJson(
                    Files.readString(new File(calculatorBuilder.trainingFile).toPath())));
            } catch (IOException e) {
                throw new IllegalArgumentException("Training file parsing failed.", e);
            }
        } else
            this.calculator = new SolubilityCalculator();

        // The options are copied, so later builder changes do not affect an instance that is
        // already built.
        this.unit = calculatorBuilder.unit;
        this.intrinsic = calculatorBuilder.intrinsic;
        this.category = calculatorBuilder.category;
        this.pH = calculatorBuilder.pH;

        this.lower = calculatorBuilder.lower;
        this.upper = calculatorBuilder.upper;
        this.step = calculatorBuilder.step;
    }

    @Override
    public List<CalculatorError> check(Molecule data) {
        return this.calculator.check(data);
    }

    @Override
    @Command(name = "logs", description = "Calculates solubility.",
            example = "-i true -H 7.4 test.mol", group = Command.Group.SOLUBILITY)
    public SolubilityResult[] calculate(Molecule data) throws IllegalArgumentException {
        // Results keep the order they are added in, intrinsic first and then the single pH, which
        // matches the header order.
        List<SolubilityResult> result = new LinkedList<>();
        if (this.intrinsic) {
            result.add(this.calculator.calculateIntrinsicSolubility(data));
        }
        if (!Double.isNaN(this.pH)) {
            result.add(this.calculator.calculatePhDependentSolubility(data, this.pH));
        }
        // The interval runs only when neither option was given. For example, -i true -H 7.4 gives
        // two results, intrinsic then pH 7.4, while no options gives the whole default 0 to 14
        // range.
        if (!this.intrinsic && Double.isNaN(this.pH)) { // pH interval
            result.addAll(Arrays.asList(
                    this.calculator.calculatePhDependentSolubility(
                            data, this.lower, this.upper, this.step)));
        }
        return result.toArray(new SolubilityResult[result.size()]);
    }

    public String getProductName() {
        return "Solubility Plugin";
    }

    /**
     * The anonymous formatter reads the outer instance's final fields, so its output follows the
     * options this calculator was built with.
     */
    public CalculatorFormatter getFormatter() {
        return new CalculatorFormatter() {

            private final DecimalFormat formatter = new DecimalFormat("0.00");
            private final DecimalFormat scientificFormatter = new DecimalFormat("0.00E0");
            private final DecimalFormat phValueFormatter = new DecimalFormat("0.0##");

            protected String convertSingle(Object o) {
                return this.getAsString(o);
            }

            // Each SolubilityResult becomes one cell ending in a tab, holding either its category
            // or its value in the configured unit. Any other object is printed with toString.
            private String getAsString(final Object o) {
                if (o instanceof SolubilityResult) {
                    final StringBuilder result = new StringBuilder();
                    final SolubilityResult calcResult = (SolubilityResult) o;
                    if(category) {
                        result.append(calcResult.getSolubilityCategory());
                    } else {
                        result.append(this.formatResult(calcResult.getSolubility(unit)));
                    }
                    result.append("\t");
                    return result.toString();
                } else {
                    return o.toString();
                }
            }

            private String formatResult(final double d) {
                // Values strictly between -1 and 1 use scientific notation so that small numbers
                // keep their digits. For example, 0.0123 gives 1.23E-2, while -3.456 gives -3.46.
                if (d > -1 && d < 1) {
                    return this.scientificFormatter.format(d);
                } else {
                    return this.formatter.format(d);
                }
            }

            @Override
            public String getHeader(String command) {
                if (command.equalsIgnoreCase("logs")) {
                    StringBuilder header = new StringBuilder();
                    if (intrinsic) {
                        header.append("logS_0");
                        header.append("\t");
                    }
                    if (!Double.isNaN(pH)) {
                        // The pH goes through Double.toString rather than a formatter, so 7.4
                        // prints as logS[pH=7.4] and 7 prints as logS[pH=7.0].
                        header.append("logS[pH=").append(pH).append("]");
                        header.append("\t");
                    }
                    // Interval labels are added only when there is no intrinsic or single-pH
                    // column. The int cast truncates the count, so lower 0, upper 7 and step 3
                    // give (int) 2.33 + 1 = 3 labels: 0, 3 and 6.
                    if (header.isEmpty()) {
                        final int length = (int) ((upper - lower) / step) + 1;
                        // This local pH hides the outer field. Adding step over and over builds up
                        // floating-point error, which the 0.0## pattern rounds away, so 0.1 + 0.1
                        // + 0.1 = 0.30000000000000004 prints as pH=0.3.
                        double pH = lower;
                        for (int i = 0; i < length; i++) {
                            header.append("pH=").append(this.phValueFormatter.format(pH));
                            header.append("\t");
                            pH += step;
                        }
                    }
                    return header.toString();
                } else {
                    // Any command other than logs uses the inherited header.
                    return super.getHeader(command);
                }
            }
        };
    }

    /**
     * Tags come straight from the wrapped calculator.
     */
    public Set<CalculatorTag> tags() {
        return this.calculator.tags();
    }
}

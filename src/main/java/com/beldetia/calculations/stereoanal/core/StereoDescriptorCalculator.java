/*
 * Computes CIP stereo descriptors for a molecule and returns them as StereoCenter objects,
 * narrowed to one descriptor type if the Builder asked for one. calculate clones and checks the
 * input, asks CIPStereoCalculator for descriptors, and hands each one to the transformer for its
 * kind. Those transformers call back into findAttachedData for data Sgroups on the stereo atoms.
 * When a single type was requested, the combined list goes through that type's filter, and
 * getFormatter prints a result list one entry per line.
 */
package com.beldetia.calculations.stereoanal.core;

import beldetia.calculations.cip.CIPStereoCalculator;
import beldetia.calculator.CalculatorBuilder;
import beldetia.calculator.CalculatorError;
import beldetia.calculator.CalculatorFormatter;
import beldetia.calculator.CalculatorInputChecker;
import beldetia.calculator.CalculatorInputValidator;
import beldetia.calculator.CalculatorLogger;
import beldetia.calculator.Command;
import beldetia.calculator.Parameter;
import beldetia.calculator.ProgressableCalculator;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.Molecule;
import beldetia.struc.SgroupType;
import beldetia.struc.sgroup.DataSgroup;

import com.beldetia.calculations.stereoanal.StereoConstants;
import com.beldetia.calculations.stereoanal.filters.atrop.AtropFilter;
import com.beldetia.calculations.stereoanal.filters.axial.AxialFilter;
import com.beldetia.calculations.stereoanal.filters.cistrans.CisTransDoubleBondFilter;
import com.beldetia.calculations.stereoanal.filters.tetrahedral.TetrahedralFilter;
import com.beldetia.calculations.stereoanal.stereocenters.AttachedData;
import com.beldetia.calculations.stereoanal.stereocenters.StereoCenter;
import com.beldetia.common.annotations.Beta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

@Beta
@Parameter(description = "Stereo Descriptor Calculator")
public class StereoDescriptorCalculator extends ProgressableCalculator<Molecule, List<StereoCenter>> {

    private static final System.Logger LOG = System.getLogger(StereoDescriptorCalculator.class.getName());
    /**
     * Only the no-input check runs before calculation.
     */
    private static final List<CalculatorInputChecker> CHECK_LIST = List.of(
        CalculatorInputValidator.BasicChecker.NOINPUT
    );

    /**
     * Holds either every Type, when the Builder type is null, or just the one chosen, so its size
     * is either all constants or one.
     */
    private final EnumSet<StereoConstants.Type> descriptorTypes;

    StereoDescriptorCalculator(Builder builder) {
        this.descriptorTypes = builder.getType() == null ? EnumSet.allOf(StereoConstants.Type.class) : EnumSet.of(builder.getType());
    }

    @Override
    public List<CalculatorError> check(Molecule data) {
        return CalculatorInputValidator.getErrorList(this, data, CHECK_LIST);
    }

    @Override
    @Command(
        name = "stereoanalysis",
        description = "Calculates stereo descriptors.",
        example = "test.mol",
        group = Command.Group.ISOMERS
    )
    public List<StereoCenter> calculate(Molecule data) {
        checkLicense();

        // Every later step, including the transformers' atom and Sgroup lookups, runs on this
        // clone.
        Molecule inputMol = data.clone();
        List<CalculatorError> checkResults = check(inputMol);
        if (!checkResults.isEmpty()) {
            // All check errors are merged into one message by getErrorMessage.
            throw new IllegalArgumentException(getErrorMessage(checkResults));
        }

        if (LOG.isLoggable(System.Logger.Level.TRACE)) {
            LOG.log(System.Logger.Level.TRACE, "Calculating stereo descriptors...");
        }
        Collection<CIPStereoDescriptorIface> descriptors = CIPStereoCalculator.calculateCIPStereoDescriptors(inputMol, false);

        List<StereoCenter> immutableListBuilder = new ArrayList<>();
        for (CIPStereoDescriptorIface d : descriptors) {
            // Each transformer returns a one-element list, so results come out in descriptor
            // collection order. An unhandled descriptor type throws and aborts the whole call.
            immutableListBuilder.addAll(transformToStereoCenter(inputMol, d));
        }

        if (LOG.isLoggable(System.Logger.Level.TRACE)) {
            LOG.log(System.Logger.Level.TRACE, "Calculation finished.");
        }

        List<StereoCenter> allStereoCenters = Collections.unmodifiableList(immutableListBuilder);
        // The exhaustive switch in filter shows Type has four constants. A null Builder type gives
        // a set of four, so filtering is skipped and the unmodifiable list is returned as is.
        if (descriptorTypes.size() == StereoConstants.Type.values().length) {
            return allStereoCenters;
        }

        List<StereoCenter> b = new ArrayList<>();
        // In this branch the set was built by EnumSet.of with one type, so exactly one filter
        // runs.
        for (StereoConstants.Type type : descriptorTypes) {
            b.addAll(filter(allStereoCenters, type));
        }

        return Collections.unmodifiableList(b);
    }

    private List<? extends StereoCenter> transformToStereoCenter(Molecule inputMol, CIPStereoDescriptorIface d) {
        // The switch is on the descriptor's own type, and any kind without a transformer reaches
        // the default and throws IllegalArgumentException.
        return switch (d.getType()) {
            case TETRAHEDRAL -> TetrahedralTransformer.transform(inputMol, d);
            case CISTRANS -> CisTransTransformer.transform(inputMol, d);
            case AXIAL -> AxialTransformer.transform(inputMol, d);
            case ATROP -> AtropTransformer.transform(inputMol, d);
            default -> throw new IllegalArgumentException("Invalid descriptor type!");
        };
    }

    /**
     * A new filter object is created on each call, and no state is kept between calls.
     */
    private static List<? extends StereoCenter> filter(List<StereoCenter> stereoCenters, StereoConstants.Type type) {
        return switch (type) {
            case ATROP -> new AtropFilter().filter(stereoCenters);
            case AXIAL -> new AxialFilter().filter(stereoCenters);
            case CISTRANS -> new CisTransDoubleBondFilter().filter(stereoCenters);
            case TETRAHEDRAL -> new TetrahedralFilter().filter(stereoCenters);
        };
    }

    /**
     * Keeps DATA Sgroups whose first atom's index is in atomIndexes, in Sgroup array order, as
     * field name and data pairs. Only atom 0 counts: a data Sgroup over atoms 5 and 7 is picked
     * for [5] but not for [7]. The cast to DataSgroup happens after the DATA type filter.
     */
    static List<AttachedData> findAttachedData(Molecule mol, List<Integer> atomIndexes) {
        return Arrays
            .stream(mol.getSgroupArray())
            .filter(sg -> sg.getSgroupType() == SgroupType.DATA)
            .filter(sg -> atomIndexes.contains(mol.indexOf(sg.getAtom(0))))
            .map(DataSgroup.class::cast)
            .map(sg -> new AttachedData(sg.getFieldName(), sg.getData()))
            .toList();
    }

    public String getProductName() {
        return "Isomers Plugin Group";
    }

    public CalculatorFormatter getFormatter() {
        return new CalculatorFormatter() {
            @Override
            public FormattedResult convert(Object o) {
                // An empty result prints NONE, and otherwise each element's toString goes on its
                // own line. Values that are not lists use the default conversion.
                if (o instanceof List<?> list) {
                    if (list.isEmpty()) {
                        return new FormattedResult("NONE\n");
                    }
                    StringBuilder sb = new StringBuilder();
                    for (Object sc : list) {
                        sb.append(sc).append("\n");
                    }
                    return new FormattedResult(sb.toString());
                }
                return super.convert(o);
            }

            // The output is printed without a header line.
            public boolean needHeader() {
                return false;
            }
        };
    }

    /**
     * Collects the optional type before build; a fresh Builder with no setType call yields a
     * calculator covering all types.
     */
    public static class Builder implements CalculatorBuilder<StereoDescriptorCalculator> {

        private CalculatorLogger logger;

        /**
         * Left null, it means no type filter.
         */
        @Parameter(name = "type", shortName = "T", description = "stereo descriptor type")
        private StereoConstants.Type type = null;

        public StereoConstants.Type getType() {
            return type;
        }

        /**
         * Passing null restores the all-types behaviour.
         */
        public Builder setType(StereoConstants.Type type) {
            this.type = type;
            return this;
        }

        @Override
        public Builder setLogger(CalculatorLogger logger) {
            this.logger = logger;
            return this;
        }

        public CalculatorLogger getLogger() {
            return logger;
        }

        @Override
        public StereoDescriptorCalculator build() {
            return new StereoDescriptorCalculator(this);
        }
    }

}

/*
 * Exposes StereoAnalysis results through the calculator plugin interface. The molecule is stored
 * by setInputMolecule, and run then builds the analysis from it, so both must precede getResult.
 * setParameters fixes the single result type that getResultTypes reports. getResult either lists
 * all stereo centers as text or calls a public no-argument analysis method named by the type and
 * turns its list into sorted atom indexes.
 */
package com.beldetia.calculations.stereoanal.plugin;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.beldetia.calculations.stereoanal.StereoAnalysis;
import com.beldetia.calculations.stereoanal.stereocenters.StereoCenter;
import com.google.common.collect.ImmutableList;
import com.google.common.primitives.Ints;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * StereoAnalysis plugin
 *
 */
public class StereoAnalysisPlugin extends CalculatorPlugin {

    /**
     * Used only to list the valid types in the error message.
     */
    private static final String[] TYPES = {"atrop", "axial", "cistrans",  "tetrahedral"};
    private StereoAnalysis calculator;

    private Object[] types;
    private Molecule inputMol;

    @Override
    protected void setInputMolecule(Molecule mol) throws PluginException {
        this.inputMol = mol;
    }

    @Override
    public boolean run() throws PluginException {
        calculator = new StereoAnalysis(inputMol);
        return true;
    }

    @Override
    public void setParameters(Properties params) throws PluginException {
        // Holds exactly one entry, which is null when the "type" property is absent.
        types = new Object[]{params.getProperty("type")};
    }

    @Override
    public Object[] getResultTypes() {
        return types;
    }

    @Override
    public Object getResult(Object type, int index) throws PluginException {
        String typestr = type.toString();

        // Matched case-insensitively and checked before reflection, so it is never looked up as a
        // method name.
        if (typestr.equalsIgnoreCase("allStereo")) {
            return toString(calculator.allStereoCenters());
        }

        try {
            // Finds only public no-argument methods whose name matches exactly; any lookup or
            // invocation failure becomes an IllegalArgumentException.
            Method method = calculator.getClass().getMethod(typestr);
            Object value = method.invoke(calculator);
            // A value that is not a list falls through to the PluginException below.
            if (value instanceof List) {
                List<StereoCenter> result = (List<StereoCenter>)value;
                return toArray(result);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid function: " + typestr, e);
        }

        throw new PluginException("Invalid stereo descriptor type! Types: " + Arrays.toString(TYPES));
    }

    @Override
    public String getProductName() {
        return "Isomers Plugin Group";
    }

    private String toString(List<? extends StereoCenter> result) {
        // An empty result yields this marker instead of an empty string.
        if (result.isEmpty()) return "NONE\n";

        StringBuffer sb = new StringBuffer();
        for (StereoCenter sc : result) {
            sb.append(sc);
            sb.append("\n");
        }
        return sb.toString();
    }

    private int[] toArray(List<? extends StereoCenter> result) {
        ImmutableList.Builder<Integer> builder = new ImmutableList.Builder<>();
        for (StereoCenter sc : result) {
            builder.addAll(sc.getSelection().getPrimaryIndexes());
        }

        int[] array = Ints.toArray(builder.build());
        // For example, centers with indexes [5, 2] and [3] give [2, 3, 5]; duplicates are kept.
        Arrays.sort(array);
        return array;
    }
}

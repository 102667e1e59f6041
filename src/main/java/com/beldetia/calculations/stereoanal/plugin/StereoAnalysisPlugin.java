/*
 * Exposes the StereoAnalysis calculator through the CalculatorPlugin interface. setInputMolecule
 * stores the molecule, setParameters stores the requested result type, and run builds a
 * StereoAnalysis over the stored molecule. getResult reads from that calculator, so run must come
 * after setInputMolecule and before any getResult call. A result is either a text listing of every
 * stereocenter or a sorted array of atom indexes from a calculator method chosen by name.
 */
package com.beldetia.calculations.stereoanal.plugin;

import beldetia.common.util.ArrayTools;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.beldetia.calculations.stereoanal.StereoAnalysis;
import com.beldetia.calculations.stereoanal.stereocenters.StereoCenter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Wraps the StereoAnalysis calculator to the plugin API.
 */
public class StereoAnalysisPlugin extends CalculatorPlugin {

    /**
     * Used only in the error message of getResult; requested types are not checked against it.
     */
    private static final String[] TYPES = { "atrop", "axial", "cistrans", "tetrahedral" };

    private StereoAnalysis calculator;
    private Object[] types;
    private Molecule inputMol;

    @Override
    protected void setInputMolecule(Molecule mol) throws PluginException {
        inputMol = mol;
    }

    @Override
    public boolean run() throws PluginException {
        calculator = new StereoAnalysis(inputMol);
        return true;
    }

    @Override
    public void setParameters(Properties params) throws PluginException {
        // Only the "type" property is read, so after this call getResultTypes reports a single
        // type.
        types = new Object[] {params.getProperty("type") };
    }

    @Override
    public Object[] getResultTypes() {
        return types;
    }

    @Override
    public Object getResult(Object type, int index) throws PluginException {
        String typestr = type.toString();
        // This name is matched ignoring case, but any other name goes to getMethod, which matches
        // it exactly.
        if (typestr.equalsIgnoreCase("allStereo")) {
            return toString(calculator.allStereoCenters());
        } else {
            Method method;
            // Any failure in lookup or invocation, including a missing method, becomes an
            // IllegalArgumentException. A method that returns something other than a List falls
            // through to the PluginException below.
            try {
                // the type names a no-argument method of the calculator returning stereocenters
                method = calculator.getClass().getMethod(typestr);
                Object o = method.invoke(calculator);
                if (o instanceof List<?>) {
                    @SuppressWarnings("unchecked")
                    List<? extends StereoCenter> result = (List<? extends StereoCenter>) o;
                    return toArray(result);
                }
            } catch (Exception e) {
                throw new IllegalArgumentException("Invalid function: " + typestr, e);
            }
            throw new PluginException("Invalid stereo descriptor type! Types: " + Arrays.toString(TYPES));
        }
    }

    @Override
    public String getProductName() {
        return "Isomers Plugin Group";
    }

    private String toString(List<? extends StereoCenter> result) {
        // An empty list gives "NONE\n" rather than an empty string.
        if (result.isEmpty()) {
            return "NONE\n";
        } else {
            StringBuilder sb = new StringBuilder();
            for (StereoCenter sc : result) {
                sb.append(sc);
                sb.append("\n");
            }
            return sb.toString();
        }
    }

    /**
     * Concatenates each center's primary indexes, keeps duplicates and sorts ascending: centers
     * with [3, 1] and [2, 3] give [1, 2, 3, 3].
     */
    private int[] toArray(List<? extends StereoCenter> result) {
        List<Integer> builder = new ArrayList<>();
        for (StereoCenter sc : result) {
            builder.addAll(sc.getSelection().getPrimaryIndexes());
        }
        int[] array = ArrayTools.toIntArray(Collections.unmodifiableList(builder));
        Arrays.sort(array);
        return array;
    }

}

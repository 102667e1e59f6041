/*
 * Exposes the solubility calculator through the plugin interface, with no caching between calls.
 * setParameters stores the requested result type as the only entry and clears the pH. setpH or
 * setChemicalTermsArgument then supplies a pH. run does no work, and every getResult call runs the
 * calculation anew. A NaN pH selects intrinsic solubility, and any other pH selects pH-dependent
 * solubility. The result type string picks either the category or a unit through toUnit.
 */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.beldetia.calculations.solubility.SolubilityCalculator;
import com.beldetia.calculations.solubility.SolubilityResult;
import com.beldetia.calculations.solubility.SolubilityUnit;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.util.Properties;

/**
 * A plugin that calculates the intrinsic (no pH given) or pH dependent solubility of a compound based on its structure.
 *
 */
public class SolubilityPlugin extends CalculatorPlugin {
    private final SolubilityCalculator calculator;
    private Object[] types;
    private Molecule inputMol;
    /**
     * NaN stands for "no pH given", which getResult reads as a request for intrinsic solubility.
     */
    private double ph = Double.NaN;

    public SolubilityPlugin() {
        calculator = new SolubilityCalculator();
    }

    /** {@inheritDoc} */
    @Override
    protected void setInputMolecule(Molecule mol) throws PluginException {
        inputMol = mol;
    }

    /** {@inheritDoc} */
    @Override
    public void setParameters(Properties params) throws PluginException {
        // Exactly one result type is kept; if the "type" property is absent, the single entry is
        // null.
        types = new Object[] {params.getProperty("type")};
        // Any pH set earlier is discarded, so a pH only takes effect if it is set after this call.
        ph = Double.NaN;
    }

    /** {@inheritDoc} */
    @Override
    @Deprecated
    protected void setChemicalTermsArgument(String arg) throws PluginException {
        try {
            // A non-numeric argument becomes a PluginException that carries the rejected text.
            setpH(Double.parseDouble(arg));
        } catch (NumberFormatException e) {
            throw new PluginException("Invalid pH: " + arg);
        }
    }

    /**
     * Sets the pH value for the pH-dependent solubility calculation.
     *
     * <p>If pH has not been set, the plugin will calculate intrinsic solubility.</p>
     *
     * @param ph pH value
     */
    public void setpH(double ph) {
        this.ph = ph;
    }

    /** {@inheritDoc} */
    @Override
    public boolean run() throws PluginException {
        // Always succeeds without computing; the molecule and pH are only used when getResult
        // runs.
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public Object[] getResultTypes() {
        return types;
    }

    /** {@inheritDoc} */
    @Override
    public Object getResult(Object type, int index) throws PluginException {
        String typestr = type.toString();
        // With ph = 7.4, the pH-dependent path runs, while with the default NaN the intrinsic path
        // runs.
        SolubilityResult result = Double.isNaN(ph) ? calculator.calculateIntrinsicSolubility(inputMol)
                : calculator.calculatePhDependentSolubility(inputMol, ph);

        // "category" is matched case-insensitively and returns a category object. Any other string
        // must name a unit, or toUnit throws IllegalArgumentException. The index argument is
        // ignored.
        return typestr.equalsIgnoreCase("category") ? result.getSolubilityCategory() :
            result.getSolubility(toUnit(typestr));
    }

    /** {@inheritDoc} */
    @Override
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public Object getResult(Object type, String arg) throws PluginException {
        // The pH comes only from arg, so the stored ph field has no effect on this path.
        if (arg == null) {
            throw new IllegalArgumentException("pH value is missing!");
        }
        
        try {
            double pH = Double.parseDouble(arg);
            String typestr = type.toString();

            if (typestr.equalsIgnoreCase("category")) {
                return calculator.calculatePhDependentSolubility(inputMol, pH).getSolubilityCategory();
            } else {
                return calculator.calculatePhDependentSolubility(inputMol, pH).getSolubility(toUnit(typestr));
            }
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid pH value: " + arg);
        }
    }

    /** {@inheritDoc} */
    @Override
    public int getResultCount(Object type) {
        // Each result type yields one value, matching the single-element types array.
        return 1;
    }

    /** {@inheritDoc} */
    @Override
    public String getProductName() {
        return "Solubility Plugin";
    }

    /**
     * Matching ignores case, so "MG/ML" maps to MGPERML and "LOGS" maps to LOGS.
     */
    private static SolubilityUnit toUnit(String s) {
        if (s.equalsIgnoreCase("logS")) {
            return SolubilityUnit.LOGS;
        } else if (s.equalsIgnoreCase("mol/l")) {
            return SolubilityUnit.MOLPERL;
        } else if (s.equalsIgnoreCase("mg/ml")) {
            return SolubilityUnit.MGPERML;
        } else {
            throw new IllegalArgumentException("Invalid solubility unit: " + s);
        }
    }
}

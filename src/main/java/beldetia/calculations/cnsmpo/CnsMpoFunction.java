package beldetia.calculations.cnsmpo;

import beldetia.formats.MolExporter;
import beldetia.marvin.calculations.HBDAPlugin;
import beldetia.marvin.calculations.logDPlugin;
import beldetia.marvin.calculations.logPPlugin;
import beldetia.marvin.calculations.pKaPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.util.Properties;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.qsar.DescriptorValue;
import org.openscience.cdk.qsar.descriptors.molecular.TPSADescriptor;
import org.openscience.cdk.qsar.result.DoubleResult;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;

/**
 * The six properties of the CNS multi-parameter optimization, each with its desirability function.
 * A score is 1 at or below {@code low}, 0 at or above {@code high} and linear in between; TPSA
 * has a hump instead: 0 below 20, rising to 1 at 40, 1 up to 90, falling to 0 at 120.
 */
public enum CnsMpoFunction {

    /** Calculated logP. */
    CLOGP(3.0, 5.0) {
        @Override
        double value(Molecule molecule) throws PluginException {
            logPPlugin plugin = new logPPlugin();
            plugin.setMolecule(molecule);
            plugin.run();
            return plugin.getlogPTrue();
        }
    },

    /** Calculated logD at pH 7.4. */
    CLOGD(2.0, 4.0) {
        @Override
        double value(Molecule molecule) throws PluginException {
            logDPlugin plugin = new logDPlugin();
            Properties params = new Properties();
            params.setProperty("pH", "7.4");
            plugin.setParameters(params);
            plugin.setMolecule(molecule);
            plugin.run();
            // Only pH 7.4 is set in the parameters, and the first entry of the returned array is
            // taken as its logD.
            return plugin.getlogDs()[0];
        }
    },

    /** Molecular weight. */
    MW(360.0, 500.0) {
        @Override
        double value(Molecule molecule) {
            return molecule.getMass();
        }
    },

    /** Topological polar surface area (CDK's TPSA: N, O and their hydrogens). */
    TPSA(0.0, 0.0) {
        @Override
        double value(Molecule molecule) {
            try {
                TPSADescriptor descriptor = new TPSADescriptor();
                // The one Boolean parameter of CDK's TPSA descriptor turns on its aromaticity
                // check.
                descriptor.setParameters(new Object[]{true});
                // The molecule reaches CDK as a SMILES string, so the descriptor sees only what
                // SMILES holds and no coordinates.
                DescriptorValue value = descriptor.calculate(new SmilesParser(SilentChemObjectBuilder.getInstance())
                        .parseSmiles(MolExporter.toFormat(molecule, "smiles")));
                return ((DoubleResult) value.getValue()).doubleValue();
            } catch (CDKException e) {
                throw new IllegalArgumentException("Polar surface area cannot be calculated: " + e.getMessage(), e);
            }
        }

        // Replaces the linear score, so the 0.0, 0.0 bounds given to TPSA are never read.
        @Override
        double score(double value) {
            if (value < 20.0 || value > 120.0) {
                return 0.0;
            } else if (value < 40.0) {
                return (value - 20.0) / 20.0;
            } else if (value <= 90.0) {
                return 1.0;
            }
            // Falling edge: 105 gives (120 - 105) / 30 = 0.5. On the rising edge 30 also gives
            // 0.5, and both 40 and 90 give 1.
            return (120.0 - value) / 30.0;
        }
    },

    /** Hydrogen bond donor count. */
    HBD(0.5, 3.5) {
        @Override
        double value(Molecule molecule) throws PluginException {
            HBDAPlugin plugin = new HBDAPlugin();
            plugin.setMolecule(molecule);
            plugin.run();
            return plugin.getDonorAtomCount();
        }
    },

    /** pKa of the most basic centre; NaN, scored 1, when there is none. */
    PKA(8.0, 10.0) {
        @Override
        double value(Molecule molecule) throws PluginException {
            pKaPlugin plugin = new pKaPlugin();
            plugin.setMolecule(molecule);
            plugin.run();
            double[] basic = new double[1];
            plugin.getMacropKaValues(1, basic, null);
            return basic[0];
        }

        @Override
        double score(double value) {
            // NaN fails both comparisons in the linear score and would come out as NaN, so it is
            // caught here.
            return Double.isNaN(value) ? 1.0 : super.score(value);
        }
    };

    private final double low;
    private final double high;

    CnsMpoFunction(double low, double high) {
        this.low = low;
        this.high = high;
    }

    /**
     * Calculates the property of the molecule and its desirability score.
     *
     * @param molecule the input molecule
     * @return the value and its score (0..1)
     * @throws IllegalArgumentException if the property cannot be calculated
     */
    public CnsMpo.Property calculate(Molecule molecule) {
        try {
            double value = value(molecule);
            return new CnsMpo.Property(value, score(value));
        } catch (PluginException e) {
            // Only plugin failures are wrapped. TPSA already throws IllegalArgumentException,
            // which passes through unchanged.
            throw new IllegalArgumentException(name() + " cannot be calculated: " + e.getMessage(), e);
        }
    }

    abstract double value(Molecule molecule) throws PluginException;

    double score(double value) {
        if (value <= low) {
            return 1.0;
        } else if (value >= high) {
            return 0.0;
        }
        // Linear between the bounds: clogP 4.0 gives (5 - 4) / 2 = 0.5, and 1 donor gives (3.5 -
        // 1) / 3, about 0.83.
        return (high - value) / (high - low);
    }
}

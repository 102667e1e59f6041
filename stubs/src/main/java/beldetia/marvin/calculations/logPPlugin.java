/* Stand-in for the framework's logPPlugin: logP (type logPTrue or logP) by CDK's JPlogP descriptor (per-atom contributions of its atom types, hydrogens counted on their heavy atoms, as increments); logPMicro is the JPlogP of each microspecies of the pKa stand-in; the standard error is half the difference between CDK's JPlogP and XLogP values; training ids are the files of the logP trainings folder. */
package beldetia.marvin.calculations;

import beldetia.common.util.DotfileUtil;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.CdkMolecules;
import beldetia.struc.Molecule;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.Properties;

import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.qsar.DescriptorValue;
import org.openscience.cdk.qsar.descriptors.molecular.JPlogPDescriptor;
import org.openscience.cdk.qsar.descriptors.molecular.XLogPDescriptor;
import org.openscience.cdk.qsar.result.DoubleResult;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

/**
 * logP of the molecule, of its microspecies and its atomic increments.
 */
public class logPPlugin extends CalculatorPlugin {

    private static final String[] TYPE_RANGE = {"logPTrue", "logP", "logPMicro", "increments"};

    private Object[] types = {"logPTrue"};
    private boolean error = false;

    private Molecule input = null;
    private double logPTrue = Double.NaN;
    private double xlogP = Double.NaN;
    private double[] increments = new double[0];
    private double[] logPMicro = new double[0];
    private String errorMessage = "";

    @Override
    public String getProductName() {
        return "logP";
    }

    @Override
    public void setParameters(Properties params) throws PluginException {
        types = PluginHelper.types(params, types, token -> checkType(token, TYPE_RANGE));
        if ("true".equalsIgnoreCase(params.getProperty("increments")) && !contains("increments")) {
            Object[] more = new Object[types.length + 1];
            System.arraycopy(types, 0, more, 0, types.length);
            more[types.length] = "increments";
            types = more;
        }
        error = "true".equalsIgnoreCase(params.getProperty("error"));
        setDoublePrecision(params.getProperty("precision"));
    }

    private boolean contains(String type) {
        for (Object t : types) {
            if (type.equalsIgnoreCase(t.toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the folder where cxtrain keeps logP trainings, one file per training id
     */
    public static File getTrainingDirectory() {
        return DotfileUtil.getDotFile("logp-trainings");
    }

    /**
     * @return the ids of the logP trainings cxtrain saved (the file names of the trainings
     * folder, sorted)
     */
    public static String[] getTrainingIds() {
        return pKaPlugin.listIds(getTrainingDirectory());
    }

    @Override
    protected void setInputMolecule(Molecule mol) throws PluginException {
        input = mol;
        logPTrue = Double.NaN;
        xlogP = Double.NaN;
        increments = new double[0];
        logPMicro = new double[0];
    }

    @Override
    public boolean run() throws PluginException {
        if (input == null) {
            throw new PluginException("No input molecule.");
        }
        errorMessage = "";
        try {
            increments = atomContributions(input);
            logPTrue = 0;
            for (double d : increments) {
                logPTrue += d;
            }
            IAtomContainer ac = CdkMolecules.toCdk(input);
            CdkMolecules.kekulizeIfNeeded(ac);
            DescriptorValue v = new XLogPDescriptor().calculate(ac);
            xlogP = v.getException() == null ? ((DoubleResult) v.getValue()).doubleValue() : Double.NaN;
            if (contains("logPMicro")) {
                pKaPlugin pka = new pKaPlugin();
                pka.setMolecule(input);
                pka.run();
                logPMicro = new double[pka.getMsCount()];
                for (int i = 0; i < logPMicro.length; i++) {
                    double sum = 0;
                    for (double d : atomContributions(pka.getMsMolecule(i))) {
                        sum += d;
                    }
                    logPMicro[i] = sum;
                }
            }
        } catch (CDKException e) {
            errorMessage = "logP cannot be calculated: " + e.getMessage();
            return false;
        }
        return true;
    }

    /**
     * JPlogP contribution of each atom of the molecule; the contributions of the hydrogens are
     * added to their heavy atoms.
     */
    static double[] atomContributions(Molecule mol) throws CDKException {
        IAtomContainer ac = CdkMolecules.toCdk(mol);
        int n = ac.getAtomCount();
        CdkMolecules.kekulizeIfNeeded(ac);
        AtomContainerManipulator.percieveAtomTypesAndConfigureUnsetProperties(ac);
        AtomContainerManipulator.convertImplicitToExplicitHydrogens(ac);
        Aromaticity.cdkLegacy().apply(ac);
        double[] atomic = new JPlogP().contributions(ac);
        double[] contrib = new double[n];
        for (int i = 0; i < ac.getAtomCount(); i++) {
            double c = atomic[i];
            IAtom atom = ac.getAtom(i);
            int target = i;
            if (atom.getAtomicNumber() == 1 && ac.getConnectedBondsCount(atom) == 1) {
                target = ac.indexOf(ac.getConnectedAtomsList(atom).get(0));
            }
            contrib[target] += c;
        }
        return contrib;
    }

    /** CDK's JPlogP, giving the contribution of each atom of a prepared molecule. */
    private static final class JPlogP extends JPlogPDescriptor {

        double[] contributions(IAtomContainer ac) {
            JPlogPCalculator calc = new JPlogPCalculator();
            Map<Integer, Double> coeffs = calc.getCoeffs();
            double[] contrib = new double[ac.getAtomCount()];
            for (int i = 0; i < contrib.length; i++) {
                // the hologram of a one-atom view of the molecule gives the type code of that
                // atom, typed with its neighbours in the whole molecule
                Map<Integer, Integer> holo = calc.getMappedHologram(singleAtomView(ac, ac.getAtom(i)));
                for (Map.Entry<Integer, Integer> e : holo.entrySet()) {
                    contrib[i] += coeffs.getOrDefault(e.getKey(), 0.0) * e.getValue();
                }
            }
            return contrib;
        }
    }

    private static IAtomContainer singleAtomView(IAtomContainer ac, IAtom atom) {
        return (IAtomContainer) Proxy.newProxyInstance(IAtomContainer.class.getClassLoader(),
                new Class<?>[] {IAtomContainer.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getAtomCount":
                            return 1;
                        case "getAtom":
                            return atom;
                        default:
                            try {
                                return method.invoke(ac, args);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                    }
                });
    }

    /**
     * @return the logP of the input molecule
     */
    public double getlogPTrue() {
        return logPTrue;
    }

    /**
     * @return the result types the user asked for
     */
    public Object[] getUserTypes() {
        return types.clone();
    }

    /**
     * @return true if the standard error of the results was asked for
     */
    public boolean needError() {
        return error;
    }

    /**
     * @param type a result type
     * @param index a result index
     * @return the standard error of logPTrue and logP (half the JPlogP-XLogP difference); NaN
     * for the other types
     */
    public double getStandardError(Object type, int index) {
        if ("logPTrue".equalsIgnoreCase(String.valueOf(type)) || "logP".equalsIgnoreCase(String.valueOf(type))) {
            return Math.abs(logPTrue - xlogP) / 2.0;
        }
        return Double.NaN;
    }

    @Override
    public Object[] getResultTypes() {
        return types.clone();
    }

    @Override
    public int getResultDomain(Object type) {
        return "increments".equalsIgnoreCase(String.valueOf(type)) ? ATOM : MOLECULE;
    }

    @Override
    public int getResultCount(Object type) {
        String t = String.valueOf(type);
        if ("increments".equalsIgnoreCase(t)) {
            return increments.length;
        }
        if ("logPMicro".equalsIgnoreCase(t)) {
            return logPMicro.length;
        }
        return 1;
    }

    @Override
    public Object getResult(Object type, int index) throws PluginException {
        String t = String.valueOf(type);
        checkType(t, TYPE_RANGE);
        double[] values = "increments".equalsIgnoreCase(t) ? increments
                : "logPMicro".equalsIgnoreCase(t) ? logPMicro : new double[] {logPTrue};
        if (index < 0 || index >= values.length) {
            throw new PluginException("No " + t + " result " + index);
        }
        return values[index];
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }
}

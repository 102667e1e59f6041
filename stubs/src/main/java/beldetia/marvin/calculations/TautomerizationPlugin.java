/* Stand-in for the framework's TautomerizationPlugin: tautomers by repeated proton shifts along alternating paths of the Kekulé form, H-X-Y=Z to X=Y-Z-H (1,3) and on through conjugated C/N up to 1,9 (X, Z of C, N, O, S, at least one of them N, O or S; no atom left with two double bonds), found breadth first and told apart by CDK's unique SMILES; the dominant share of each is exp(score) over the sum, score = 4 x aromatic rings + 2 x C=O + C=N bonds. */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.CdkMolecules;
import beldetia.struc.Molecule;

import com.beldetia.calculations.tautomerization.TautomerizationObserver;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.ElectronDonation;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

/**
 * Tautomers of a molecule. Parameters: "type" (structures or count), "dominants" (true: only the
 * dominant tautomers, share 1% or more, largest first; false, the default: all tautomers, the
 * input's form first) and "distribution" (true: each structure gets its share in percent as the
 * property TAUTOMER_DISTRIBUTION). Stereo is not kept.
 * <p>
 * A tautomerization observer is told of each plugin created when the system property
 * com.beldetia.calculations.tautomerization.observer names a TautomerizationObserver class with a
 * String constructor; the constructor gets the value of the property
 * com.beldetia.calculations.tautomerization.observer.target ("-2" if it is not set).
 */
public class TautomerizationPlugin extends CalculatorPlugin {

    private static final String[] TYPES = {"structures", "count"};
    private static final String DISTRIBUTION_PROPERTY = "TAUTOMER_DISTRIBUTION";
    /** Share (percent) from which a tautomer is dominant. */
    private static final double DOMINANT_LIMIT = 1;
    /** The largest number of tautomers generated. */
    private static final int MAX_TAUTOMERS = 200;
    /** The longest proton shift path, in bonds (a 1,9 shift). */
    private static final int MAX_PATH = 8;

    private final Tautomerization tautomerization;
    private String type = "structures";
    private boolean takeDominants = false;
    private boolean distributionCalc = false;
    private Molecule input;
    private final List<Molecule> structures = new ArrayList<>();
    private final List<Double> shares = new ArrayList<>();
    private String error = "";

    public TautomerizationPlugin() {
        tautomerization = new Tautomerization();
    }

    @Override
    public String getProductName() {
        return "Tautomers";
    }

    @Override
    public void setParameters(Properties params) throws PluginException {
        type = params.getProperty("type", "structures").trim().toLowerCase(Locale.ENGLISH);
        checkType(type, TYPES);
        takeDominants = "true".equalsIgnoreCase(params.getProperty("dominants", "false").trim());
        distributionCalc = "true".equalsIgnoreCase(params.getProperty("distribution", "false").trim());
    }

    /**
     * @param calc true to give each result structure its share as a property
     */
    public void setDominantTautomerDistributionCalculation(boolean calc) {
        distributionCalc = calc;
    }

    /**
     * @param take true to keep only the dominant tautomers, largest share first
     */
    public void setTakeDominantTautomers(boolean take) {
        takeDominants = take;
    }

    /**
     * @return the title of the result window
     */
    public String getTitle() {
        return takeDominants ? "Dominant tautomers" : "Tautomers";
    }

    @Override
    protected void setInputMolecule(Molecule mol) throws PluginException {
        input = mol;
    }

    @Override
    public boolean run() throws PluginException {
        structures.clear();
        shares.clear();
        error = "";
        List<Form> forms;
        try {
            forms = tautomerization.generate(CdkMolecules.toCdk(input));
        } catch (CDKException e) {
            error = "Cannot generate tautomers: " + e.getMessage();
            return false;
        }
        if (forms == null) {
            error = "Calculation cancelled.";
            return false;
        }
        double max = forms.stream().mapToDouble(f -> f.score).max().orElse(0);
        double sum = forms.stream().mapToDouble(f -> Math.exp(f.score - max)).sum();
        for (Form f : forms) {
            f.share = 100 * Math.exp(f.score - max) / sum;
        }
        if (takeDominants) {
            forms.removeIf(f -> f.share < DOMINANT_LIMIT);
            forms.sort((a, b) -> Double.compare(b.share, a.share));
        }
        for (Form f : forms) {
            Molecule m = CdkMolecules.fromCdk(f.mol);
            m.aromatize();
            m.setName(input.getName());
            if (distributionCalc) {
                m.setProperty(DISTRIBUTION_PROPERTY, format(f.share));
            }
            structures.add(m);
            shares.add(f.share);
        }
        return true;
    }

    @Override
    public String getErrorMessage() {
        return error;
    }

    /**
     * @return the number of tautomers
     */
    public int getStructureCount() {
        return structures.size();
    }

    /**
     * @param i tautomer index
     * @return the tautomer
     * @throws PluginException if there is no such tautomer
     */
    public Molecule getStructure(int i) throws PluginException {
        if (i < 0 || i >= structures.size()) {
            throw new PluginException("No tautomer " + i + " (count: " + structures.size() + ").");
        }
        return structures.get(i).clone();
    }

    /**
     * @param i tautomer index
     * @return the share of the tautomer in percent
     */
    public double getDominantTautomerDistribution(int i) {
        return shares.get(i);
    }

    @Override
    public Object[] getResultTypes() {
        return new Object[] {type};
    }

    @Override
    public int getResultCount(Object type) {
        return "count".equals(type) ? 1 : structures.size();
    }

    @Override
    public Object getResult(Object type, int index) throws PluginException {
        return "count".equals(type) ? (Object) structures.size() : getStructure(index);
    }

    @Override
    public Molecule[] getResultMolecules() throws PluginException {
        return PluginHelper.copies(structures, structures.size());
    }

    /** A tautomer: Kekulé form, score and share. */
    private static final class Form {
        final IAtomContainer mol;
        final String key;
        final double score;
        double share;

        Form(IAtomContainer mol, String key, double score) {
            this.mol = mol;
            this.key = key;
            this.score = score;
        }
    }

    /**
     * The tautomer generator. Its constructor tells the observer set by system property.
     */
    private final class Tautomerization {

        Tautomerization() {
            TautomerizationObserver o = Observer.INSTANCE;
            if (o != null) {
                o.constructor();
            }
        }

        /**
         * @return the tautomers, the input's form first; null if cancelled
         */
        List<Form> generate(IAtomContainer in) throws CDKException {
            IAtomContainer start = AtomContainerManipulator.suppressHydrogens(in);
            CdkMolecules.kekulizeIfNeeded(start);
            start.setStereoElements(new ArrayList<>());
            for (IBond b : start.bonds()) {
                b.setIsAromatic(false);
                b.setStereo(IBond.Stereo.NONE);
            }
            for (IAtom a : start.atoms()) {
                a.setIsAromatic(false);
            }
            SmilesGenerator sg = new SmilesGenerator(SmiFlavor.Unique);
            List<Form> forms = new ArrayList<>();
            Set<String> seen = new HashSet<>();
            Deque<IAtomContainer> queue = new ArrayDeque<>();
            Form first = form(start, sg);
            seen.add(first.key);
            forms.add(first);
            queue.add(start);
            if (progressMonitor != null) {
                progressMonitor.initProgressMonitor("Tautomers", 0, MAX_TAUTOMERS);
            }
            while (!queue.isEmpty() && forms.size() < MAX_TAUTOMERS) {
                if (progressMonitor != null && (progressMonitor.isCanceled()
                        || !progressMonitor.setProgressValue(forms.size()))) {
                    return null;
                }
                IAtomContainer mol = queue.poll();
                for (IAtom x : mol.atoms()) {
                    if (donor(x)) {
                        List<IAtom> path = new ArrayList<>();
                        path.add(x);
                        List<IAtomContainer> found = new ArrayList<>();
                        extend(mol, path, new ArrayList<>(), found);
                        for (IAtomContainer t : found) {
                            Form f = form(t, sg);
                            if (forms.size() < MAX_TAUTOMERS && seen.add(f.key)) {
                                forms.add(f);
                                queue.add(t);
                            }
                        }
                    }
                }
            }
            if (progressMonitor != null) {
                progressMonitor.setProgressValue(MAX_TAUTOMERS);
            }
            return forms;
        }

        private boolean donor(IAtom a) {
            return heavy(a) && a.getImplicitHydrogenCount() != null && a.getImplicitHydrogenCount() > 0;
        }

        /** C, N, O or S without charge. */
        private boolean heavy(IAtom a) {
            int z = a.getAtomicNumber() == null ? 0 : a.getAtomicNumber();
            return (z == 6 || z == 7 || z == 8 || z == 16) && (a.getFormalCharge() == null || a.getFormalCharge() == 0);
        }

        /**
         * Extends an alternating path from the donor: a single bond to C or N, then a double bond;
         * each double bond ending on C, N, O or S (not C to C) gives a shifted form.
         */
        private void extend(IAtomContainer mol, List<IAtom> path, List<IBond> bonds, List<IAtomContainer> found)
                throws CDKException {
            if (bonds.size() >= MAX_PATH) {
                return;
            }
            IAtom end = path.get(path.size() - 1);
            for (IBond s1 : mol.getConnectedBondsList(end)) {
                IAtom y = s1.getOther(end);
                int zy = y.getAtomicNumber() == null ? 0 : y.getAtomicNumber();
                if (s1.getOrder() != IBond.Order.SINGLE || path.contains(y) || (zy != 6 && zy != 7)
                        || !neutral(y)) {
                    continue;
                }
                for (IBond d : mol.getConnectedBondsList(y)) {
                    IAtom z = d.getOther(y);
                    if (d.getOrder() != IBond.Order.DOUBLE || path.contains(z) || !heavy(z)) {
                        continue;
                    }
                    path.add(y);
                    path.add(z);
                    bonds.add(s1);
                    bonds.add(d);
                    if (path.get(0).getAtomicNumber() != 6 || z.getAtomicNumber() != 6) {
                        IAtomContainer t = shift(mol, path, bonds);
                        if (t != null) {
                            found.add(t);
                        }
                    }
                    int zz = z.getAtomicNumber();
                    if (zz == 6 || zz == 7) {
                        extend(mol, path, bonds, found);
                    }
                    path.remove(path.size() - 1);
                    path.remove(path.size() - 1);
                    bonds.remove(bonds.size() - 1);
                    bonds.remove(bonds.size() - 1);
                }
            }
        }

        private boolean neutral(IAtom a) {
            return a.getFormalCharge() == null || a.getFormalCharge() == 0;
        }

        /**
         * The form with the proton moved from the first to the last atom of the path and the bond
         * orders along it swapped; null if an atom would get two double bonds.
         */
        private IAtomContainer shift(IAtomContainer mol, List<IAtom> path, List<IBond> bonds) throws CDKException {
            IAtomContainer t;
            try {
                t = mol.clone();
            } catch (CloneNotSupportedException e) {
                throw new CDKException("Cannot copy molecule", e);
            }
            for (IBond b : bonds) {
                t.getBond(mol.indexOf(b)).setOrder(b.getOrder() == IBond.Order.SINGLE ? IBond.Order.DOUBLE : IBond.Order.SINGLE);
            }
            for (IAtom a : path) {
                int doubles = 0;
                for (IBond b : t.getConnectedBondsList(t.getAtom(mol.indexOf(a)))) {
                    doubles += b.getOrder() == IBond.Order.DOUBLE ? 1 : 0;
                }
                if (doubles > 1) {
                    return null;
                }
            }
            IAtom tx = t.getAtom(mol.indexOf(path.get(0)));
            IAtom tz = t.getAtom(mol.indexOf(path.get(path.size() - 1)));
            tx.setImplicitHydrogenCount(tx.getImplicitHydrogenCount() - 1);
            tz.setImplicitHydrogenCount((tz.getImplicitHydrogenCount() == null ? 0 : tz.getImplicitHydrogenCount()) + 1);
            return t;
        }

        /**
         * A form with its unique SMILES and its score (aromatic rings perceived on a copy).
         */
        private Form form(IAtomContainer mol, SmilesGenerator sg) throws CDKException {
            IAtomContainer c;
            try {
                c = mol.clone();
            } catch (CloneNotSupportedException e) {
                throw new CDKException("Cannot copy molecule", e);
            }
            new Aromaticity(ElectronDonation.daylight(), Cycles.or(Cycles.all(), Cycles.all(6))).apply(c);
            String smiles = sg.create(c);
            int rings = 0;
            for (int[] path : Cycles.sssr(c).paths()) {
                boolean arom = true;
                for (int i = 0; i + 1 < path.length; i++) {
                    IBond b = c.getBond(c.getAtom(path[i]), c.getAtom(path[i + 1]));
                    arom &= b != null && b.isAromatic();
                }
                rings += arom ? 1 : 0;
            }
            int co = 0;
            int cn = 0;
            for (IBond b : mol.bonds()) {
                if (b.getOrder() == IBond.Order.DOUBLE) {
                    int z1 = b.getBegin().getAtomicNumber();
                    int z2 = b.getEnd().getAtomicNumber();
                    if (Math.min(z1, z2) == 6 && Math.max(z1, z2) == 8) {
                        co++;
                    } else if (Math.min(z1, z2) == 6 && Math.max(z1, z2) == 7) {
                        cn++;
                    }
                }
            }
            return new Form(mol, smiles, 4 * rings + 2 * co + cn);
        }
    }

    /** The observer named by system property, created once. */
    private static final class Observer {
        static final TautomerizationObserver INSTANCE = create();

        private static TautomerizationObserver create() {
            String name = System.getProperty("com.beldetia.calculations.tautomerization.observer");
            if (name == null || name.trim().isEmpty()) {
                return null;
            }
            String target = System.getProperty("com.beldetia.calculations.tautomerization.observer.target", "-2");
            try {
                return Class.forName(name.trim()).asSubclass(TautomerizationObserver.class)
                        .getConstructor(String.class).newInstance(target);
            } catch (ReflectiveOperationException | ClassCastException e) {
                System.err.println("Cannot create tautomerization observer " + name + ": " + e);
                return null;
            }
        }
    }

    /** Structures are written through one output, in input order. */
    @Override
    public boolean canRepeat() {
        return false;
    }
}

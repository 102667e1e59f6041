/* Stand-in for the framework's NMRCalculator: predicts a 1H or 13C spectrum. Nuclei of one symmetry class (CDK's canonical symmetry classes) form one multiplet; its shift comes from a short table of environments; 1H multiplets on carbon are split by the protons on neighbouring carbons (n+1 rule, J = 7 Hz). */
package beldetia.calculations.nmr;

import beldetia.struc.CdkMolecules;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.ElectronDonation;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.graph.GraphUtil;
import org.openscience.cdk.graph.invariant.Canon;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

/**
 * Shift table. 1H, for H on carbon (CH3 / CH2 / CH): aldehyde 9.7; aromatic 7.3; alkene 5.3; next to
 * O 3.3 / 3.5 / 3.8; next to N 2.3 / 2.6 / 2.8; next to C=O 2.1 / 2.4 / 2.6; next to an aromatic ring
 * 2.3 / 2.6 / 2.9; next to a halogen 3.0 / 3.5 / 4.0 plus 1.6 for each further halogen; next to S
 * 2.5 / 2.7 / 2.9; other alkyl 0.9 / 1.3 / 1.5, 0.3 more one carbon further from O, N or C=O. H on
 * O: carboxylic acid 11.0, phenol 5.0, alcohol 2.0; H on N 1.5 (amide 7.0). 13C: C=O of acids, esters
 * and amides 170, of ketones and aldehydes 200; aromatic 128; alkene 125; C-O 60; C-N 45; next to
 * C=O 30; C-halogen 45 plus 16 for each further halogen; C-S 40; other alkyl CH3 20, CH2 30, CH and
 * C 35. Specific environments are "good", plain alkyl "medium", anything else (e.g. H on S, carbon
 * next to P) falls back to alkyl as "poor".
 */
public class NMRCalculator {

    private final NMRSpectrum.Nucleus nucleus;

    private NMRCalculator(NMRSpectrum.Nucleus nucleus) {
        this.nucleus = nucleus;
    }

    public static class Builder {
        private NMRSpectrum.Nucleus nucleus = NMRSpectrum.Nucleus.H1;

        public Builder setNucleus(NMRSpectrum.Nucleus nucleus) {
            this.nucleus = nucleus;
            return this;
        }

        public NMRCalculator build() {
            return new NMRCalculator(nucleus);
        }
    }

    private static final class Shift {
        final double ppm;
        final NMRCoefficient.ErrorClassification quality;

        Shift(double ppm, NMRCoefficient.ErrorClassification quality) {
            this.ppm = ppm;
            this.quality = quality;
        }
    }

    /** The predicted spectrum of the molecule. */
    public NMRSpectrum calculate(Molecule molecule) {
        IAtomContainer ac = CdkMolecules.toCdk(molecule);
        try {
            AtomContainerManipulator.percieveAtomTypesAndConfigureAtoms(ac);
            CdkMolecules.kekulizeIfNeeded(ac);
            new Aromaticity(ElectronDonation.daylight(), Cycles.or(Cycles.all(), Cycles.relevant())).apply(ac);
        } catch (CDKException | IllegalArgumentException e) {
            // atom types or bond orders unknown: aromaticity as given, the table still applies
        }
        int n = ac.getAtomCount();
        int[][] graph = GraphUtil.toAdjList(ac);
        long[] classes = Canon.symmetry(ac, graph);
        int[] h = new int[n];
        for (int i = 0; i < n; i++) {
            IAtom a = ac.getAtom(i);
            h[i] = a.getImplicitHydrogenCount() == null ? 0 : a.getImplicitHydrogenCount();
            for (int j : graph[i]) {
                if (ac.getAtom(j).getAtomicNumber() == 1) {
                    h[i]++;
                }
            }
        }
        NMRSpectrum spectrum = new NMRSpectrum(molecule, nucleus);
        Map<Long, List<Integer>> groups = new LinkedHashMap<>();
        for (int i = 0; i < n; i++) {
            int z = ac.getAtom(i).getAtomicNumber() == null ? 0 : ac.getAtom(i).getAtomicNumber();
            boolean active = nucleus == NMRSpectrum.Nucleus.C13 ? z == 6 : z > 1 && h[i] > 0;
            if (active) {
                groups.computeIfAbsent(classes[i], k -> new ArrayList<>()).add(i);
            }
        }
        for (List<Integer> group : groups.values()) {
            int first = group.get(0);
            int[] atoms = group.stream().mapToInt(Integer::intValue).toArray();
            Shift shift = nucleus == NMRSpectrum.Nucleus.C13 ? carbonShift(ac, graph, h, first) : protonShift(ac, graph, h, first);
            int nuclei = nucleus == NMRSpectrum.Nucleus.C13 ? atoms.length : atoms.length * h[first];
            // 1H on carbon: protons on neighbouring carbons of another class split the signal
            TreeSet<Integer> partners = new TreeSet<>();
            int coupledProtons = 0;
            if (nucleus == NMRSpectrum.Nucleus.H1 && ac.getAtom(first).getAtomicNumber() == 6) {
                for (int j : graph[first]) {
                    if (ac.getAtom(j).getAtomicNumber() == 6 && h[j] > 0 && classes[j] != classes[first]) {
                        coupledProtons += h[j];
                    }
                }
                for (int a : atoms) {
                    for (int j : graph[a]) {
                        if (ac.getAtom(j).getAtomicNumber() == 6 && h[j] > 0 && classes[j] != classes[first]) {
                            partners.add(j);
                        }
                    }
                }
            }
            int[] atomMap = partners.stream().mapToInt(Integer::intValue).toArray();
            boolean[][] coupled = new boolean[atoms.length][atomMap.length];
            for (int a = 0; a < atoms.length; a++) {
                for (int k = 0; k < atomMap.length; k++) {
                    coupled[a][k] = ac.getBond(ac.getAtom(atoms[a]), ac.getAtom(atomMap[k])) != null;
                }
            }
            spectrum.multiplets.add(new Multiplet(spectrum, shift.ppm, atoms, nuclei, coupledProtons, atomMap, coupled, shift.quality));
        }
        return spectrum;
    }

    private static int z(IAtomContainer ac, int i) {
        Integer z = ac.getAtom(i).getAtomicNumber();
        return z == null ? 0 : z;
    }

    private static boolean isHalogen(int z) {
        return z == 9 || z == 17 || z == 35 || z == 53;
    }

    private static boolean hasDoubleBondTo(IAtomContainer ac, int[][] g, int i, int element) {
        for (int j : g[i]) {
            IBond b = ac.getBond(ac.getAtom(i), ac.getAtom(j));
            if (z(ac, j) == element && b.getOrder() == IBond.Order.DOUBLE && !b.isAromatic()) {
                return true;
            }
        }
        return false;
    }

    private static boolean isCarbonyl(IAtomContainer ac, int[][] g, int i) {
        return z(ac, i) == 6 && hasDoubleBondTo(ac, g, i, 8);
    }

    private static boolean isAlkene(IAtomContainer ac, int[][] g, int i) {
        return !ac.getAtom(i).isAromatic() && hasDoubleBondTo(ac, g, i, 6);
    }

    /** Whether a carbonyl carbon carries another O or N (acid, ester, amide). */
    private static boolean isAcidLike(IAtomContainer ac, int[][] g, int i) {
        for (int j : g[i]) {
            IBond b = ac.getBond(ac.getAtom(i), ac.getAtom(j));
            if ((z(ac, j) == 8 || z(ac, j) == 7) && b.getOrder() == IBond.Order.SINGLE) {
                return true;
            }
        }
        return false;
    }

    private static double pick(int hCount, double ch3, double ch2, double ch) {
        return hCount >= 3 ? ch3 : hCount == 2 ? ch2 : ch;
    }

    private static Shift protonShift(IAtomContainer ac, int[][] g, int[] h, int i) {
        NMRCoefficient.ErrorClassification good = NMRCoefficient.ErrorClassification.good;
        int zi = z(ac, i);
        if (zi == 8) {
            for (int j : g[i]) {
                if (isCarbonyl(ac, g, j)) {
                    return new Shift(11.0, good);
                }
                if (ac.getAtom(j).isAromatic()) {
                    return new Shift(5.0, good);
                }
            }
            return new Shift(2.0, good);
        }
        if (zi == 7) {
            for (int j : g[i]) {
                if (isCarbonyl(ac, g, j)) {
                    return new Shift(7.0, good);
                }
            }
            return new Shift(1.5, good);
        }
        if (zi != 6) {
            return new Shift(1.5, NMRCoefficient.ErrorClassification.poor);
        }
        if (isCarbonyl(ac, g, i)) {
            return new Shift(9.7, good);
        }
        if (ac.getAtom(i).isAromatic()) {
            return new Shift(7.3, good);
        }
        if (isAlkene(ac, g, i)) {
            return new Shift(5.3, good);
        }
        boolean o = false, nn = false, co = false, ar = false, sulfur = false, other = false;
        int halogens = 0;
        for (int j : g[i]) {
            int zj = z(ac, j);
            o |= zj == 8;
            nn |= zj == 7;
            co |= isCarbonyl(ac, g, j);
            ar |= ac.getAtom(j).isAromatic();
            sulfur |= zj == 16;
            halogens += isHalogen(zj) ? 1 : 0;
            other |= zj != 1 && zj != 6 && zj != 7 && zj != 8 && zj != 16 && !isHalogen(zj);
        }
        if (halogens > 0) {
            return new Shift(pick(h[i], 3.0, 3.5, 4.0) + 1.6 * (halogens - 1), good);
        }
        if (o) {
            return new Shift(pick(h[i], 3.3, 3.5, 3.8), good);
        }
        if (nn) {
            return new Shift(pick(h[i], 2.3, 2.6, 2.8), good);
        }
        if (co) {
            return new Shift(pick(h[i], 2.1, 2.4, 2.6), good);
        }
        if (ar) {
            return new Shift(pick(h[i], 2.3, 2.6, 2.9), good);
        }
        if (sulfur) {
            return new Shift(pick(h[i], 2.5, 2.7, 2.9), good);
        }
        double base = pick(h[i], 0.9, 1.3, 1.5);
        boolean beta = false;
        for (int j : g[i]) {
            for (int k : g[j]) {
                if (k != i && (z(ac, k) == 8 || z(ac, k) == 7 || isCarbonyl(ac, g, k))) {
                    beta = true;
                }
            }
        }
        return new Shift(beta ? base + 0.3 : base, other ? NMRCoefficient.ErrorClassification.poor : NMRCoefficient.ErrorClassification.medium);
    }

    private static Shift carbonShift(IAtomContainer ac, int[][] g, int[] h, int i) {
        NMRCoefficient.ErrorClassification good = NMRCoefficient.ErrorClassification.good;
        if (isCarbonyl(ac, g, i)) {
            return new Shift(isAcidLike(ac, g, i) ? 170 : 200, good);
        }
        if (ac.getAtom(i).isAromatic()) {
            return new Shift(128, good);
        }
        if (isAlkene(ac, g, i)) {
            return new Shift(125, good);
        }
        boolean o = false, nn = false, co = false, sulfur = false, other = false;
        int halogens = 0;
        for (int j : g[i]) {
            int zj = z(ac, j);
            o |= zj == 8;
            nn |= zj == 7;
            co |= isCarbonyl(ac, g, j);
            sulfur |= zj == 16;
            halogens += isHalogen(zj) ? 1 : 0;
            other |= zj != 1 && zj != 6 && zj != 7 && zj != 8 && zj != 16 && !isHalogen(zj);
        }
        if (halogens > 0) {
            return new Shift(45 + 16 * (halogens - 1), good);
        }
        if (sulfur) {
            return new Shift(40, good);
        }
        if (o) {
            return new Shift(60, good);
        }
        if (nn) {
            return new Shift(45, good);
        }
        if (co) {
            return new Shift(30, good);
        }
        return new Shift(pick(h[i], 20, 30, 35), other ? NMRCoefficient.ErrorClassification.poor : NMRCoefficient.ErrorClassification.medium);
    }
}

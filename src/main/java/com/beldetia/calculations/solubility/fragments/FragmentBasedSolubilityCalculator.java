package com.beldetia.calculations.solubility.fragments;

import beldetia.license.HasSpecialLicenseRule;
import beldetia.license.Licensable;
import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;
import beldetia.struc.Molecule;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/**
 * Calculating the logarithm of molecular solubility by an atomtype-based model.
 * The atomtype-based contributions of the model and some special correction terms
 * can be provided via this class's public constructor method.
 * The model contributes a log(S) value that is calculable by adding the logS contributions
 * of the fragments ({@link LogSFragment#contribution()})
 * and the correction functions ({@link CorrectionFunctions}) that are present in the molecule graph.
 * Each atom gets the last matching fragment; the atom with map number 1 in a query is its central atom.
 */

@HasSpecialLicenseRule
public class FragmentBasedSolubilityCalculator implements Licensable {

    private static final System.Logger LOG = System.getLogger(FragmentBasedSolubilityCalculator.class.getName());
    private final FragmentBasedAtomtypizer<LogSFragment> atomtypizer;
    private final List<Function<Molecule, Double>> corrections;

    /**
     * The corrections list is used as given. Any function in it that returns null will fail when
     * the value is unboxed during summing.
     */
    public FragmentBasedSolubilityCalculator(
            FragmentBasedAtomtypizer<LogSFragment> atomtypizer,
            List<Function<Molecule, Double>> corrections
    ) {
        this.atomtypizer = atomtypizer;
        this.corrections = corrections;
    }

    public FragmentBasedSolubilityCalculator(
            List<? extends Fragment> fragments,
            List<Double> fragmentContributions,
            List<Function<Molecule, Double>> corrections
    ) {
        // Each fragment is paired with its contribution by position, so the two lists must be in
        // the same order.
        this(
                new FragmentBasedAtomtypizer<LogSFragment>(fragments.stream().map(new Function<Fragment, LogSFragment>() {
                    private final Iterator<Double> it;

                    {
                        // This check runs when the anonymous function is created, before any
                        // mapping starts. That ensures it.next() can never run out.
                        if (fragments.size() != fragmentContributions.size()) {
                            throw new IllegalArgumentException("Fragments and contributions count must be equal.");
                        }
                        it = fragmentContributions.iterator();
                    }

                    @Override
                    public LogSFragment apply(Fragment input) {
                        return new LogSFragment(input, it.next());
                    }
                }).toList()),
                corrections
        );
    }

    public FragmentBasedSolubilityCalculator(
            FragmentBasedSolubilityParameters parameters
    ) {
        this(
                parameters.fragments(),
                parameters.fragmentContributions(),
                CorrectionFunctions.buildCorrectionList(
                        parameters.constant(),
                        parameters.sqrtMassContribution(),
                        parameters.hydrophobicCarbonContribution()
                )
        );
    }

    public FragmentBasedSolubilityCalculator() {
        this(new FragmentBasedSolubilityParameters());
    }

    /**
     * logS is the sum of the contributions of typed atoms plus every correction function. Each
     * atom adds at most one fragment contribution, however many queries match it.
     */
    public double calculateLogS(Molecule mol) throws LicenseException {
        checkLicense();
        List<Optional<LogSFragment>> atomtypes = atomtypizer.calculateAtomtypes(mol);
        double logS = 0;
        for (Optional<LogSFragment> q : atomtypes) {
            if (q.isPresent())
                logS += q.get().contribution();
        }
        for (Function<Molecule, Double> cf : corrections) {
            logS += cf.apply(mol);
        }
        if (LOG.isLoggable(System.Logger.Level.DEBUG))
            LOG.log(System.Logger.Level.DEBUG, "Calculated logS value: " + logS);
        return logS;
    }

    /**
     * An empty environment string is the default until setLicenseEnvironment is called.
     */
    private String licenseEnvironment = "";

    @Override
    public boolean isLicensed() {
        return LicenseHandler.getInstance().isLicensed(
                "Solubility Plugin",
                licenseEnvironment
        );
    }

    @Override
    public void setLicenseEnvironment(String env) {
        licenseEnvironment = env;
    }

    private void checkLicense() throws LicenseException {
        LicenseHandler.getInstance().checkLicense(
                "Solubility Plugin",
                licenseEnvironment
        );
    }
}

/*
 * Turns one molecule into a sequence of its stereoisomers. A standardized copy of the input goes
 * to a StereoisomerIterator, with a filter picked from the settings' two protect flags, and
 * computeNext pulls candidates from that iterator. If 3D verification is on, each candidate is
 * cleaned in 3D and kept only if its selected stereo labels survive the cleaning. The count field
 * caps how many molecules are returned, and getStereoisomers collects whatever is still left into
 * a list that it keeps and reuses.
 */
package com.beldetia.calculations.stereoisomers;

import beldetia.calculations.clean.Cleaner;
import beldetia.common.util.AbstractIterator;
import beldetia.marvin.io.MPropHandler;
import beldetia.struc.Molecule;

import com.beldetia.calculations.stereoanal.StereoAnalysis;
import com.beldetia.calculations.stereoanal.stereocenters.StereoCenter;
import com.beldetia.calculations.stereoisomers.StereoisomerSettings.StereoisomerType;
import com.beldetia.common.annotations.PublicApi;

import java.lang.System.Logger.Level;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Enumerates all possible stereoisomers of the given {@link Molecule}
 * with the given settings.
 */
@PublicApi
public class StereoisomerEnumeration extends AbstractIterator<Molecule> {

    private static final System.Logger LOG = System.getLogger(StereoisomerEnumeration.class.getName());

    /**
     * Source of every candidate and of the modifiable stereo centers behind the estimated count;
     * it is built once, with the input and filter fixed at construction.
     */
    private final StereoisomerIterator it;

    private final StereoisomerSettings settings;

    /**
     * Stays null until the first getStereoisomers call fills it; after that the same list is
     * returned.
     */
    private List<Molecule> stereoisomers = null;

    public StereoisomerEnumeration(Molecule molecule, StereoisomerSettings settings, String licenseEnvironment) {
        this.settings = settings;

        if (LOG.isLoggable(Level.DEBUG)) {
            LOG.log(Level.DEBUG, "Input molecule: " + StereoisomerIterator.toFormat(molecule, "cxsmiles:u"));
            LOG.log(Level.DEBUG, "Settings: " + this.settings);
        }

        Molecule inputMolecule = createStandardizedMolecule(molecule);

        // The two protect flags select one of four filters; with neither flag set, the
        // three-argument constructor applies StereoFilters.noFilter().
        if (this.settings.protectTetrahedralStereo() && this.settings.protectDoubleBondStereo()) {
            it = new StereoisomerIterator(inputMolecule, this.settings.stereoisomerTypes(), StereoFilters.unknownStereoFilter(), licenseEnvironment);
        } else if (this.settings.protectTetrahedralStereo()){
            it = new StereoisomerIterator(inputMolecule, this.settings.stereoisomerTypes(), StereoFilters.protectKnownTetrahedralFilter(), licenseEnvironment);
        } else if (this.settings.protectDoubleBondStereo()){
            it = new StereoisomerIterator(inputMolecule, this.settings.stereoisomerTypes(), StereoFilters.protectKnownDoubleBondFilter(), licenseEnvironment);
        } else {
            it = new StereoisomerIterator(inputMolecule, this.settings.stereoisomerTypes(), licenseEnvironment);
        }
    }

    public StereoisomerEnumeration(Molecule molecule, StereoisomerSettings settings) {
        this(molecule, settings, "");
    }

    public StereoisomerEnumeration(Molecule molecule) {
        this(molecule, StereoisomerSettings.create());
    }

    /**
     * Runs the full enumeration, including any 3D cleaning, on its first call.
     */
    public int getStereoisomerCount() {
        return getStereoisomers().size();
    }

    /**
     * Only molecules not yet taken through next() are collected, because forEachRemaining drains
     * what is left; Stream.toList gives an unmodifiable list.
     */
    public List<Molecule> getStereoisomers() {
        if (stereoisomers == null) {
            Stream.Builder<Molecule> builder = Stream.builder();
            forEachRemaining(builder);
            stereoisomers = builder.build().toList();
        }
        return stereoisomers;
    }

    public int getEstimatedStereoisomerCount() {
        // Two choices per modifiable center, for example 3 centers give 2^3 = 8; the value ignores
        // the maximum, duplicates and 3D rejection, and from 31 centers the double-to-int cast
        // gives Integer.MAX_VALUE.
        return (int) Math.pow(2.0, it.getModifiableStereoCenters().size());
    }

    public void setLicenseEnvironment(String licenseEnv) {
        it.setLicenseEnvironment(licenseEnv);
    }

    /**
     * Counts only returned molecules, so candidates rejected by the 3D check do not use up the
     * maximum.
     */
    private int count = 0;

    @Override
    protected Molecule computeNext() {
        Optional<Integer> max = settings.maxStereoisomerCount();
        // With a maximum of 2, the third call stops at the count test and returns endOfData even
        // if the iterator still has candidates.
        while(it.hasNext() && (!max.isPresent() || count < max.get())) {
            Molecule molecule = it.next();
            if (!settings.verify3d()) {
                count++;
                return molecule;
            }

            Optional<Molecule> cleanedMolecule = cleanMoleculeIn3d(molecule);
            if (cleanedMolecule.isPresent()) {
                count++;
                // The cleaned clone is returned only when 3D output is requested; otherwise the
                // unchanged candidate is returned and the cleaning serves only as a check.
                return settings.outputIn3d() ? cleanedMolecule.get() : molecule;
            }
        }
        return endOfData();
    }

    /**
     * Gets a standardized copy of the molecule with its S-groups ungrouped and
     * the stereo group type of every atom reset to 0.
     * @param molecule a molecule
     * @return a standardized molecule
     */
    private Molecule createStandardizedMolecule(Molecule molecule) {
        // Working on a clone keeps the caller's molecule free of the ungrouping and the stereo
        // group reset.
        Molecule inputMolecule = molecule.clone();
        inputMolecule.ungroupSgroups();
        inputMolecule.atoms().forEach(atom -> atom.setStereoGroupType(0));
        return inputMolecule;
    }

    /**
     * Cleans the given {@link Molecule} to 3d.
     * @param mol a molecule
     * @return cleaned optional molecule
     */
    private Optional<Molecule> cleanMoleculeIn3d(Molecule mol) {
        // Cleaning a clone leaves mol with its original coordinates, so its stereo labels can be
        // compared and it can be returned unchanged.
        Molecule clonedMolecule = mol.clone();
        boolean cleanResult = Cleaner.clean(clonedMolecule, 3, "S{fine}E");
        String energyProp = MPropHandler.getPropertyString(clonedMolecule, "Energy");
        // All three conditions must hold: the cleaner reports success, the Energy property is not
        // CLEAN3D_FAILED, and the labels match.
        if (cleanResult && !energyProp.equalsIgnoreCase("CLEAN3D_FAILED") && checkStereoLabels(mol, clonedMolecule)) {
            return Optional.of(clonedMolecule);
        }
        return Optional.empty();
    }

    /**
     * Checks that the two molecules have the same tetrahedral and cis-trans double bond
     * stereo labels, for the stereoisomer types selected in the settings.
     * @param mol molecule 1
     * @param mol2 molecule 2
     * @return true if the compared stereo labels are the same, else false
     */
    private boolean checkStereoLabels(Molecule mol, Molecule mol2) {
        StereoAnalysis analysis1 = new StereoAnalysis(mol);
        StereoAnalysis analysis2 = new StereoAnalysis(mol2);
        // Only the stereo types selected in the settings are compared; a type that was not
        // enumerated may differ without rejecting the molecule.
        if (settings.stereoisomerTypes().contains(StereoisomerType.CISTRANS) &&
                !equals(analysis1.cisTransDoubleBonds(), analysis2.cisTransDoubleBonds())) {
            return false;
        }
        if (settings.stereoisomerTypes().contains(StereoisomerType.TETRAHEDRAL) &&
                !equals(analysis1.tetrahedralStereoCenters(), analysis2.tetrahedralStereoCenters())) {
            return false;
        }
        return true;
    }

    /**
     * Compares the centers by their string forms, position by position, so the same centers in a
     * different order count as different.
     */
    private static boolean equals(List<? extends StereoCenter> list1, List<? extends StereoCenter> list2) {
        List<String> stringList1 = list1.stream().map(Object::toString).toList();
        List<String> stringList2 = list2.stream().map(Object::toString).toList();
        return stringList1.equals(stringList2);
    }
}

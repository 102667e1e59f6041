package com.beldetia.calculations.stereoisomers;

import beldetia.common.util.AbstractIterator;
import beldetia.formats.MolExporter;
import beldetia.license.Licensable;
import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;
import beldetia.struc.Molecule;

import com.beldetia.calculations.stereoanal.StereoAnalysis;
import com.beldetia.calculations.stereoanal.filters.AbstractStereoFilter;
import com.beldetia.calculations.stereoanal.stereocenters.StereoCenter;
import com.beldetia.calculations.stereoisomers.StereoisomerSettings.StereoisomerType;
import com.beldetia.common.annotations.Beta;

import java.io.IOException;
import java.lang.System.Logger.Level;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Iterator for enumerating specific core-modifying stereoisomers. Modifiable stereo
 * labels are defined by the stereo center filter. It uses cistrans and tetrahedral
 * stereoisomers for permutations.
 *
 */
@Beta
public class StereoisomerIterator extends AbstractIterator<Molecule> implements Licensable {

    private static final System.Logger LOG = System.getLogger(StereoisomerIterator.class.getName());

    private final String licenseEnvironment;

    /**
     * Queue of next-level generators, processed first in first out after the current one is
     * exhausted.
     */
    private final LinkedList<StereoCenterPermutations> permutations = new LinkedList<>();

    private final EnumSet<StereoisomerType> types;

    private final List<StereoCenter> modifiableStereoCenters;

    /**
     * Already returned stereoisomers; a duplicate produced by another permutation path is skipped.
     */
    private final MoleculeSet stereoisomers = new MoleculeSetImpl();

    /**
     * When there is a stereo labels that don't belong to this system parity
     * could be various called pseudo stereo permutation. If we want include this kind
     * of permutation too, we could be stuck in a loop process. In order to handle it
     * we log every pseudo structure.
     */
    private final Set<String> pseudoSet = new HashSet<>();

    /**
     * Current generator. Call computeNext method until it has some molecule.
     */
    private StereoCenterPermutations p = null;

    public StereoisomerIterator(Molecule input, EnumSet<StereoisomerType> types,
                                AbstractStereoFilter<StereoCenter> filter, String licenseEnvironment) {
        this.licenseEnvironment = licenseEnvironment;
        // The license is checked before any analysis, so an unlicensed environment fails at
        // construction.
        checkLicense();

        if (LOG.isLoggable(Level.DEBUG)) {
            LOG.log(Level.DEBUG, "Input molecule: " + toFormat(input, "cxsmiles:u"));
        }

        this.types = types;
        StereoAnalysis analysis = new StereoAnalysis(input, this.licenseEnvironment);
        this.modifiableStereoCenters = filter.filter(typeFilter(analysis));
        // The total stereo center count of the input, not just the modifiable ones, is the
        // reference for spotting a complete stereoisomer.
        p = new StereoCenterPermutations(input, modifiableStereoCenters, analysis.allStereoCenters().size());
    }

    public StereoisomerIterator(Molecule input, EnumSet<StereoisomerType> types, String licenseEnvironment) {
        this(input, types, StereoFilters.noFilter(), licenseEnvironment);
    }

    public List<StereoCenter> getModifiableStereoCenters() {
        return modifiableStereoCenters;
    }

    /**
     * Gets the next enumerated stereoisomer. When there is no remaining molecule
     * then signals the end of data.
     *
     * @return Returns the next molecule from the enumerated one set.
     */
    @Override
    protected Molecule computeNext() {

        // Loops until a new stereoisomer is found or the current generator and the queue are both
        // empty.
        while(true) {
            if (!p.hasNext()) {
                if (permutations.isEmpty()) {
                    return endOfData();
                } else {
                    p = permutations.removeFirst();
                }
            } else {
                // Takes next from the last structure.
                Molecule mol = p.next();

                if (LOG.isLoggable(Level.TRACE)) {
                    LOG.log(Level.TRACE, "Next molecule: " + toFormat(mol, "cxsmiles:u"));
                }

                // Gets stereocenters from mol.
                StereoAnalysis sa = new StereoAnalysis(mol, licenseEnvironment);

                if (LOG.isLoggable(Level.TRACE)) {
                    LOG.log(Level.TRACE, "Calculate stereocenters: " + sa.allStereoCenters());
                }

                // If the stereocenter count is equal to number of permutations
                // then we got a real stereoisomer.
                if (sa.allStereoCenters().size() == p.stereoCenterCount()) {

                    // Frequent that we got an already generated structure.
                    // Then simply call the next.
                    if (stereoisomers.add(mol)) {
                        return mol;
                    } else {
                        continue;
                    }
                }

                // Only structures with more stereocenters lead to a next level.
                if (sa.allStereoCenters().size() <= p.stereoCenterCount()) {
                    continue;
                }

                // Skips pseudo structures that were already seen.
                if (!pseudoSet.add(toFormat(mol, "cxsmiles:u"))) {
                    continue;
                }

                // Simply tries to generate next level.
                permutations.add(new StereoCenterPermutations(mol,
                        StereoFilters.unknownStereoFilter().filter(typeFilter(sa)), sa.allStereoCenters().size()));
            }
        }
    }

    /**
     * Creates a string in the given format from molecule.
     * @param mol Input molecule.
     * @param format Output format.
     * @return Returns the molecule as a string in the given format.
     */
    public static String toFormat(Molecule mol, String format) {
        try {
            return MolExporter.exportToFormat(mol, format);
        } catch (IOException e) {
            // The IOException is not kept as the cause.
            throw new IllegalArgumentException("Molecule conversion failed!");
        }
    }

    /**
     * The order follows the EnumSet order, tetrahedral before cis-trans; the list is unmodifiable.
     */
    private List<StereoCenter> typeFilter(StereoAnalysis analysis) {
        List<StereoCenter> listBuilder = new ArrayList<>();
        for (StereoisomerType type : types) {
            switch(type) {
                case TETRAHEDRAL:
                    listBuilder.addAll(analysis.tetrahedralStereoCenters());
                    break;
                case CISTRANS:
                    listBuilder.addAll(analysis.cisTransDoubleBonds());
                    break;
            }
        }
        return Collections.unmodifiableList(listBuilder);
    }

    @Override
    public boolean isLicensed() {
        return LicenseHandler.getInstance().isLicensed("Isomers Plugin Group", licenseEnvironment);
    }

    @Override
    public void setLicenseEnvironment(String env) {
        // The environment is fixed at construction because the license is checked there, so
        // StereoisomerEnumeration.setLicenseEnvironment always throws.
        throw new UnsupportedOperationException("Not supported!");
    }

    private void checkLicense() throws LicenseException {
        LicenseHandler.getInstance().checkLicense("Isomers Plugin Group", licenseEnvironment);
    }
}

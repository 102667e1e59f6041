/*
 * Runs stereo analysis on one molecule: the constructor hands it once to a
 * StereoDescriptorCalculator, keeps the resulting stereocenter list, and groups the tetrahedral
 * centers by enhanced-stereo flag. Every query method filters that stored list, optionally by
 * attached data first, so nothing is recalculated after construction. errors() combines the flag
 * groups with the molecule's wedge bonds to report inconsistencies. StereoConstants supplies the
 * enhanced-stereo types these checks compare against.
 */
package com.beldetia.calculations.stereoanal;

import beldetia.common.util.ArrayTools;
import beldetia.formats.MolExporter;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.calculations.stereoanal.core.StereoDescriptorCalculator;
import com.beldetia.calculations.stereoanal.filters.AbstractStereoFilter;
import com.beldetia.calculations.stereoanal.filters.HasAttachedDataFilter;
import com.beldetia.calculations.stereoanal.filters.atrop.AtropFilter;
import com.beldetia.calculations.stereoanal.filters.atrop.KnownAtropFilter;
import com.beldetia.calculations.stereoanal.filters.atrop.UnknownAtropFilter;
import com.beldetia.calculations.stereoanal.filters.axial.AxialFilter;
import com.beldetia.calculations.stereoanal.filters.axial.KnownAxialFilter;
import com.beldetia.calculations.stereoanal.filters.axial.UnknownAxialFilter;
import com.beldetia.calculations.stereoanal.filters.cistrans.CisDoubleBondFilter;
import com.beldetia.calculations.stereoanal.filters.cistrans.CisTransDoubleBondFilter;
import com.beldetia.calculations.stereoanal.filters.cistrans.TransDoubleBondFilter;
import com.beldetia.calculations.stereoanal.filters.tetrahedral.KnownResolvedTetrahedralFilter;
import com.beldetia.calculations.stereoanal.filters.tetrahedral.RacemicTetrahedralFilter;
import com.beldetia.calculations.stereoanal.filters.tetrahedral.TetrahedralFilter;
import com.beldetia.calculations.stereoanal.filters.tetrahedral.UnknownResolvedTetrahedralFilter;
import com.beldetia.calculations.stereoanal.filters.tetrahedral.UnresolvedTetrahedralFilter;
import com.beldetia.calculations.stereoanal.stereocenters.AtomSelection;
import com.beldetia.calculations.stereoanal.stereocenters.AtropStereoCenter;
import com.beldetia.calculations.stereoanal.stereocenters.AxialStereoCenter;
import com.beldetia.calculations.stereoanal.stereocenters.CisTransStereoCenter;
import com.beldetia.calculations.stereoanal.stereocenters.EnhancedStereoGroup;
import com.beldetia.calculations.stereoanal.stereocenters.StereoCenter;
import com.beldetia.calculations.stereoanal.stereocenters.TetrahedralStereoCenter;
import com.beldetia.common.annotations.Beta;
import com.beldetia.common.annotations.PublicApi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

@Beta
@PublicApi
public class StereoAnalysis {

    /**
     * Every message is guarded by isLoggable, so strings such as the CXSMILES export are built
     * only when that level is enabled.
     */
    private static final System.Logger LOG = System.getLogger(StereoAnalysis.class.getName());

    private final StereoDescriptorCalculator calculator;
    private final Molecule inputMolecule;
    /**
     * Set once from the calculator in the constructor; every find call filters this list.
     */
    private final List<StereoCenter> stereoCenters;
    /**
     * Keyed by enhanced-stereo flag string and filled only with tetrahedral centers that carry
     * enhanced stereo; the map itself is unmodifiable.
     */
    private final Map<String, EnhancedStereoGroup> enhancedStereoGroups;

    /**
     * Order matters here: stereoCenters must be assigned before createEnhancedStereoGroups runs,
     * because tetrahedralStereoCenters() filters that field.
     */
    public StereoAnalysis(Molecule mol, String licenseEnvironment) {
        // An export failure is logged as a fallback message rather than aborting construction.
        if (LOG.isLoggable(System.Logger.Level.DEBUG)) {
            try {
                LOG.log(System.Logger.Level.DEBUG, "Input molecule: " + log(mol));
            } catch (IOException e) {
                LOG.log(System.Logger.Level.DEBUG, "Input molecule: (MolExport failed.)");
            }
        }

        inputMolecule = mol;

        // Each analysis gets its own calculator, configured with the license environment before
        // calculate is called.
        calculator = new StereoDescriptorCalculator.Builder().build();
        calculator.setLicenseEnvironment(licenseEnvironment);
        stereoCenters = calculator.calculate(mol);

        if (LOG.isLoggable(System.Logger.Level.DEBUG)) {
            LOG.log(System.Logger.Level.DEBUG,
                    "Stereo descriptor calculation finished. # of stereocenters: " + stereoCenters.size());
        }

        enhancedStereoGroups = createEnhancedStereoGroups(tetrahedralStereoCenters());
    }

    public StereoAnalysis(Molecule mol) {
        this(mol, "");
    }

    public Molecule getInputMolecule() {
        return inputMolecule;
    }

    public boolean isAbsStereo() {
        return inputMolecule.isAbsStereo();
    }

    public List<StereoCenter> allStereoCenters() {
        return stereoCenters;
    }

    /**
     * Each WithAttachedData variant applies HasAttachedDataFilter first and the kind filter
     * second, through the two-filter find.
     */
    public List<StereoCenter> allStereoCentersWithAttachedData() {
        return find(new HasAttachedDataFilter());
    }

    public List<TetrahedralStereoCenter> tetrahedralStereoCenters() {
        return find(new TetrahedralFilter());
    }

    public List<TetrahedralStereoCenter> tetrahedralStereoCentersWithAttachedData() {
        return find(new HasAttachedDataFilter(), new TetrahedralFilter());
    }

    /**
     * Builds a new unmodifiable list on every call. Reports from enhanced-stereo groups come
     * first, in the HashMap iteration order of enhancedStereoGroups, so their order is not fixed.
     * Wedge-bond reports follow in bond-array order.
     */
    public List<ErrorReport> errors() {
        if (LOG.isLoggable(System.Logger.Level.TRACE)) {
            LOG.log(System.Logger.Level.TRACE, "Generating error report.");
        }

        var builder = new ArrayList<ErrorReport>();
        for (var esg : enhancedStereoGroups.values()) {
            var type = esg.getEnhancedStereo().getType();
            // An AND group with exactly one center gets a single report, and because of the
            // else-if that center is not also checked for UNKNOWN or WIGGLY. ABS groups match
            // neither branch and are never reported here.
            if (type == StereoConstants.EnhancedStereoType.AND
                    && esg.getStereoCenters().size() == 1) {
                var tsc = esg.getStereoCenters().get(0);
                var message = "Only one stereocenter with " + esg.getEnhancedStereo().flag() + " flag.";
                builder.add(new ErrorReport(tsc.getSelection(), message, Optional.of(tsc)));
            } else if (EnumSet.of(StereoConstants.EnhancedStereoType.OR, StereoConstants.EnhancedStereoType.AND).contains(type)) {
                for (var sc : esg.getStereoCenters()) {
                    // Within OR groups and multi-center AND groups, each center whose CIP value is
                    // UNKNOWN or WIGGLY gets its own report carrying that center.
                    if (EnumSet.of(CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue.UNKNOWN,
                            CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue.WIGGLY)
                            .contains(sc.getCIPValue())) {
                        var message = sc.getCIPValue() + " bond with " + esg.getEnhancedStereo().flag() + " flag.";
                        builder.add(new ErrorReport(sc.getSelection(), message, Optional.of(sc)));
                    }
                }
            }
        }

        var tetrahedralStereoCenters = this.tetrahedralStereoCenters();
        // Only the first primary index of each tetrahedral center is recorded, so bond endpoints
        // can be matched against these atoms.
        var tetrahedralAtoms = new int[tetrahedralStereoCenters.size()];
        {
            int i = 0;
            for (var stereoCenter : tetrahedralStereoCenters) {
                tetrahedralAtoms[i++] = stereoCenter.getSelection().getPrimaryIndexes().get(0);
            }
        }

        var inputMol = this.getInputMolecule();
        for (var bond : inputMol.getBondArray()) {
            // wedge bits of the bond flags: 16 up, 32 down, 48 either
            var wedgeFlags = bond.getFlags() & MolBond.STEREO1_MASK;
            // Any nonzero value of the mask passes, so a bond with both wedge bits set is
            // checked as well.
            if (wedgeFlags == MolBond.UP
                    || wedgeFlags == MolBond.DOWN
                    || wedgeFlags == MolBond.WAVY) {
                var atom1Index = inputMol.indexOf(bond.getAtom1());
                var atom2Index = inputMol.indexOf(bond.getAtom2());

                // A wedged bond is reported only when neither endpoint is a recorded tetrahedral
                // atom. With tetrahedral atoms {5}, an UP bond 3–7 yields a report selecting atoms
                // 3 and 7, while a bond 5–7 yields none.
                if (!(ArrayTools.contains(tetrahedralAtoms, atom1Index)
                        || ArrayTools.contains(tetrahedralAtoms, atom2Index))) {
                    var selection = new AtomSelection(List.of(atom1Index, atom2Index), List.of());
                    builder.add(new ErrorReport(selection, "Invalid wedge bond, no tetrahedral center."));

                }
            }
        }

        return Collections.unmodifiableList(builder);
    }

    public List<TetrahedralStereoCenter> knownResolvedStereoCenters() {
        return find(new KnownResolvedTetrahedralFilter());
    }

    public List<TetrahedralStereoCenter> knownResolvedStereoCentersWithAttachedData() {
        return find(new HasAttachedDataFilter(), new KnownResolvedTetrahedralFilter());
    }

    public List<TetrahedralStereoCenter> unknownResolvedStereoCenters() {
        return find(new UnknownResolvedTetrahedralFilter());
    }

    public List<TetrahedralStereoCenter> unknownResolvedStereoCentersWithAttachedData() {
        return find(new HasAttachedDataFilter(), new UnknownResolvedTetrahedralFilter());
    }

    public List<TetrahedralStereoCenter> racemicStereoCenters() {
        return find(new RacemicTetrahedralFilter());
    }

    public List<TetrahedralStereoCenter> racemicStereoCentersWithAttachedData() {
        return find(new HasAttachedDataFilter(), new RacemicTetrahedralFilter());
    }

    public List<TetrahedralStereoCenter> unresolvedStereoCenters() {
        return find(new UnresolvedTetrahedralFilter());
    }

    public List<TetrahedralStereoCenter> unresolvedStereoCentersWithAttachedData() {
        return find(new HasAttachedDataFilter(), new UnresolvedTetrahedralFilter());
    }

    public List<CisTransStereoCenter> cisDoubleBonds() {
        return find(new CisDoubleBondFilter());
    }

    public List<CisTransStereoCenter> transDoubleBonds() {
        return find(new TransDoubleBondFilter());
    }

    public List<CisTransStereoCenter> cisTransDoubleBonds() {
        return find(new CisTransDoubleBondFilter());
    }

    public List<CisTransStereoCenter> cisTransDoubleBondsWithAttachedData() {
        return find(new HasAttachedDataFilter(), new CisTransDoubleBondFilter());
    }

    public List<AxialStereoCenter> axialStereoCenters() {
        return find(new AxialFilter());
    }

    public List<AxialStereoCenter> axialStereoCentersWithAttachedData() {
        return find(new HasAttachedDataFilter(), new AxialFilter());
    }

    public List<AxialStereoCenter> knownAxialStereoCenters() {
        return find(new KnownAxialFilter());
    }

    public List<AxialStereoCenter> unknownAxialStereoCenters() {
        return find(new UnknownAxialFilter());
    }

    public List<AtropStereoCenter> atropStereoCenters() {
        return find(new AtropFilter());
    }

    public List<AtropStereoCenter> atropStereoCentersWithAttachedData() {
        return find(new HasAttachedDataFilter(), new AtropFilter());
    }

    public List<AtropStereoCenter> knownAtropStereoCenters() {
        return find(new KnownAtropFilter());
    }

    public List<AtropStereoCenter> unknownAtropStereoCenters() {
        return find(new UnknownAtropFilter());
    }

    /**
     * Iteration order follows the HashMap behind the unmodifiable map. The set is empty when no
     * tetrahedral center has enhanced stereo.
     */
    public Set<String> getEnhancedStereoFlags() {
        return enhancedStereoGroups.keySet();
    }

    /**
     * Throws IllegalArgumentException for any flag not in getEnhancedStereoFlags(), so callers
     * should take flags from that set.
     */
    public EnhancedStereoGroup getEnhancedStereoGroup(String enhancedStereoFlag) {
        if (!enhancedStereoGroups.containsKey(enhancedStereoFlag)) {
            throw new IllegalArgumentException("Invalid enhanced stereo flag: " + enhancedStereoFlag);
        }

        return enhancedStereoGroups.get(enhancedStereoFlag);
    }

    /**
     * Applies one filter to the whole stored list; the filter also fixes the element type T.
     */
    private <T extends StereoCenter> List<T> find(AbstractStereoFilter<T> f) {
        return f.filter(stereoCenters);
    }

    /**
     * f1 runs over all centers and only its survivors reach f2, so f2 narrows both the selection
     * and the element type to T.
     */
    private <T extends StereoCenter> List<T> find(AbstractStereoFilter<StereoCenter> f1, AbstractStereoFilter<T> f2) {
        return f2.filter(f1.filter(stereoCenters));
    }

    /**
     * Skips centers without enhanced stereo and buckets the rest by flag string. For example, two
     * centers with flag f and one with flag g give two groups of sizes 2 and 1. A bucket is
     * created only when its first center is added, so get(0) always finds an element. The group's
     * EnhancedStereo object is taken from that first center.
     */
    private Map<String, EnhancedStereoGroup> createEnhancedStereoGroups(List<TetrahedralStereoCenter> stereoCenters) {
        if (LOG.isLoggable(System.Logger.Level.TRACE)) {
            LOG.log(System.Logger.Level.TRACE, "Calculating enhanced stereo groups.");
        }

        var tmpMap = new HashMap<String, List<TetrahedralStereoCenter>>();

        for (var tsc : stereoCenters) {
            var enhancedStereo = tsc.getEnhancedStereo();
            if (enhancedStereo.isEmpty())
                continue;

            if (!tmpMap.containsKey(enhancedStereo.get().flag()))
                tmpMap.put(enhancedStereo.get().flag(), new ArrayList<>());

            tmpMap.get(enhancedStereo.get().flag()).add(tsc);
        }

        var builder = new HashMap<String, EnhancedStereoGroup>();
        for (var entry : tmpMap.entrySet()) {
            var thList = Collections.unmodifiableList(entry.getValue());
            builder.put(entry.getKey(), new EnhancedStereoGroup(thList.get(0).getEnhancedStereo().get(), thList));
        }

        return Collections.unmodifiableMap(builder);
    }

    /**
     * Feeds only the DEBUG message; its IOException is caught by the constructor.
     */
    private static String log(Molecule mol) throws IOException {
        return MolExporter.toFormat(mol, "cxsmiles");
    }
}

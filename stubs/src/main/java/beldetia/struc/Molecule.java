/* Stand-in for the framework's Molecule: keeps its own atom and bond lists, properties, S-groups and stereo (atom parity, bond flags, enhanced stereo groups, absolute flag); chemistry (aromaticity, masses) goes through CdkMolecules. */
package beldetia.struc;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

public class Molecule extends MoleculeGraph implements Cloneable {

    /** Fragment kind for getFragCount/findFrag: atoms joined by bonds. */
    public static final int FRAG_BASIC = 1;

    private final List<MolAtom> atoms = new ArrayList<>();
    private final List<MolBond> bonds = new ArrayList<>();
    private final List<Sgroup> sgroups = new ArrayList<>();
    private final MPropertyContainer properties = new MPropertyContainer();
    private String name = "";
    private int dim;
    private boolean absStereo;
    private MDocument document;
    private String querySmarts;
    private String rgfile;

    public Molecule() {
    }

    // ---- atoms and bonds

    public void add(MolAtom a) {
        if (a.parent != this) {
            a.parent = this;
            atoms.add(a);
        }
    }

    /** Adds a bond between two atoms of this molecule (the atoms are added if they are not yet in it). */
    public void add(MolBond b) {
        add(b.getAtom1());
        add(b.getAtom2());
        b.parent = this;
        bonds.add(b);
        b.getAtom1().bonds.add(b);
        b.getAtom2().bonds.add(b);
    }

    @Override
    public int getAtomCount() {
        return atoms.size();
    }

    @Override
    public MolAtom getAtom(int i) {
        return atoms.get(i);
    }

    @Override
    public int getBondCount() {
        return bonds.size();
    }

    @Override
    public MolBond getBond(int i) {
        return bonds.get(i);
    }

    public MolAtom[] getAtomArray() {
        return atoms.toArray(new MolAtom[0]);
    }

    public MolBond[] getBondArray() {
        return bonds.toArray(new MolBond[0]);
    }

    /** The atoms, in index order (read-only view). */
    public List<MolAtom> atoms() {
        return Collections.unmodifiableList(atoms);
    }

    public List<MolBond> bonds() {
        return Collections.unmodifiableList(bonds);
    }

    public int indexOf(MolAtom a) {
        return atoms.indexOf(a);
    }

    public int indexOf(MolBond b) {
        return bonds.indexOf(b);
    }

    public boolean contains(MolAtom a) {
        return a != null && a.parent == this;
    }

    public void removeBond(MolBond b) {
        if (bonds.remove(b)) {
            b.getAtom1().bonds.remove(b);
            b.getAtom2().bonds.remove(b);
            b.parent = null;
        }
    }

    /** Removes the atom, its bonds and its S-group memberships. */
    public void removeAtom(MolAtom a) {
        if (!atoms.contains(a)) {
            return;
        }
        for (MolBond b : new ArrayList<>(a.bonds)) {
            removeBond(b);
        }
        for (Sgroup sg : sgroups) {
            sg.removeAtom(a);
        }
        atoms.remove(a);
        a.parent = null;
    }

    public void removeAtom(int i) {
        removeAtom(atoms.get(i));
    }

    public boolean isEmpty() {
        return atoms.isEmpty();
    }

    /** The connection table: for each atom, the indexes of its neighbours. */
    public int[][] getCtab() {
        int[][] ctab = new int[atoms.size()][];
        for (int i = 0; i < ctab.length; i++) {
            MolAtom a = atoms.get(i);
            ctab[i] = new int[a.bonds.size()];
            for (int j = 0; j < ctab[i].length; j++) {
                ctab[i][j] = atoms.indexOf(a.bonds.get(j).getOtherAtom(a));
            }
        }
        return ctab;
    }

    // ---- fragments

    /** For each atom, the number of its connected fragment (0, 1, ... in order of first atom). */
    private int[] fragIds() {
        int[] id = new int[atoms.size()];
        java.util.Arrays.fill(id, -1);
        int n = 0;
        for (int s = 0; s < id.length; s++) {
            if (id[s] >= 0) {
                continue;
            }
            Deque<Integer> q = new ArrayDeque<>();
            q.add(s);
            id[s] = n;
            while (!q.isEmpty()) {
                MolAtom a = atoms.get(q.poll());
                for (MolBond b : a.bonds) {
                    int j = atoms.indexOf(b.getOtherAtom(a));
                    if (id[j] < 0) {
                        id[j] = n;
                        q.add(j);
                    }
                }
            }
            n++;
        }
        return id;
    }

    /** The number of connected fragments (the kind argument is accepted for all kinds alike). */
    public int getFragCount(int kind) {
        int max = -1;
        for (int i : fragIds()) {
            max = Math.max(max, i);
        }
        return max + 1;
    }

    /**
     * Fills frag with the fragment containing the given atom: the same atom and bond objects
     * (they then belong to frag, so this molecule should be a scratch copy), its S-groups,
     * properties, name and dimension. Returns frag.
     */
    public Molecule findFrag(int atomIndex, int kind, Molecule frag) {
        int[] id = fragIds();
        frag.atoms.clear();
        frag.bonds.clear();
        frag.sgroups.clear();
        for (int i = 0; i < atoms.size(); i++) {
            if (id[i] == id[atomIndex]) {
                MolAtom a = atoms.get(i);
                a.parent = frag;
                frag.atoms.add(a);
            }
        }
        for (MolBond b : bonds) {
            if (frag.atoms.contains(b.getAtom1())) {
                b.parent = frag;
                frag.bonds.add(b);
            }
        }
        for (Sgroup sg : sgroups) {
            boolean all = sg.getAtomCount() > 0;
            for (MolAtom a : sg.getAtomArray()) {
                all &= frag.atoms.contains(a);
            }
            if (all) {
                frag.sgroups.add(sg);
            }
        }
        properties.copyTo(frag.properties);
        frag.name = name;
        frag.dim = dim;
        frag.absStereo = absStereo;
        return frag;
    }

    /** Copies of the connected fragments, in order of their first atom. */
    public Molecule[] convertToFrags() {
        int[] id = fragIds();
        int n = getFragCount(FRAG_BASIC);
        Molecule[] frags = new Molecule[n];
        for (int f = 0; f < n; f++) {
            final int ff = f;
            frags[f] = new Molecule();
            copyInto(frags[f], i -> id[i] == ff);
        }
        return frags;
    }

    private void copyInto(Molecule m, java.util.function.IntPredicate keep) {
        List<MolAtom> newAtoms = new ArrayList<>();
        for (int i = 0; i < atoms.size(); i++) {
            MolAtom c = keep.test(i) ? atoms.get(i).clone() : null;
            newAtoms.add(c);
            if (c != null) {
                m.add(c);
            }
        }
        for (MolBond b : bonds) {
            MolAtom a1 = newAtoms.get(atoms.indexOf(b.getAtom1()));
            MolAtom a2 = newAtoms.get(atoms.indexOf(b.getAtom2()));
            if (a1 != null && a2 != null) {
                m.add(b.cloneBond(a1, a2));
            }
        }
        java.util.Map<Sgroup, Sgroup> copies = new java.util.HashMap<>();
        for (Sgroup sg : sgroups) {
            Sgroup c = sg.cloneWith(newAtoms, atoms);
            if (c.getAtomCount() > 0 && c.getAtomCount() == sg.getAtomCount()) {
                m.sgroups.add(c);
                copies.put(sg, c);
            }
        }
        for (java.util.Map.Entry<Sgroup, Sgroup> e : copies.entrySet()) {
            Sgroup p = copies.get(e.getKey().getParentSgroup());
            if (p != null) {
                e.getValue().setParentSgroup(p);
            }
        }
        properties.copyTo(m.properties);
        m.name = name;
        m.dim = dim;
        m.absStereo = absStereo;
        m.querySmarts = querySmarts;
        m.rgfile = rgfile;
    }

    // ---- copies

    /** A deep copy with the same atom and bond order. */
    @Override
    public Molecule clone() {
        Molecule m = newInstance();
        copyInto(m, i -> true);
        return m;
    }

    /** A new empty molecule of this class. */
    protected Molecule newInstance() {
        return new Molecule();
    }

    public Molecule cloneMolecule() {
        return clone();
    }

    /** A deep copy that also gets a copy of this molecule's document (its objects and marks). */
    public Molecule cloneMoleculeWithDocument() {
        Molecule m = clone();
        if (document != null) {
            MDocument d = new MDocument(m);
            for (int i = 0; i < document.getObjectCount(); i++) {
                d.addObject(document.getObject(i));
            }
        }
        return m;
    }

    // ---- document, name and properties

    public MDocument getDocument() {
        return document;
    }

    void setDocument(MDocument d) {
        document = d;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public MPropertyContainer properties() {
        return properties;
    }

    /** Sets a string property; a null value removes it. */
    public void setProperty(String key, String value) {
        properties.setString(key, value);
    }

    /** The property as a string, null if there is none. */
    public String getProperty(String key) {
        MProp p = properties.get(key);
        return p == null ? null : p.convertToString();
    }

    public int getPropertyCount() {
        return properties.size();
    }

    /** Clears atom labels, selections and properties set on atoms for display. */
    public void clearExtraLabels() {
        for (MolAtom a : atoms) {
            a.setSelected(false);
        }
    }

    // ---- S-groups

    public void addSgroup(Sgroup sg) {
        sgroups.add(sg);
    }

    public void removeSgroup(Sgroup sg) {
        sgroups.remove(sg);
        sg.setParentSgroup(null);
    }

    public int getSgroupCount() {
        return sgroups.size();
    }

    public Sgroup[] getSgroupArray() {
        return sgroups.toArray(new Sgroup[0]);
    }

    /** The S-groups with no parent S-group. */
    public Sgroup[] getRootSgroups() {
        return sgroups.stream().filter(s -> s.getParentSgroup() == null).toArray(Sgroup[]::new);
    }

    /** The innermost S-group (the one with the fewest atoms) holding the atom, null if none does. */
    public Sgroup findSgroupOf(MolAtom a) {
        Sgroup best = null;
        for (Sgroup sg : sgroups) {
            if (sg.contains(a) && (best == null || sg.getAtomCount() < best.getAtomCount())) {
                best = sg;
            }
        }
        return best;
    }

    /**
     * Ungroups the S-groups other than data S-groups: their atoms stay in the molecule as plain
     * atoms. Returns whether any S-group was removed.
     */
    public boolean ungroupSgroups() {
        boolean any = false;
        for (Sgroup sg : new ArrayList<>(sgroups)) {
            if (sg.getSgroupType() != SgroupType.DATA) {
                removeSgroup(sg);
                any = true;
            }
        }
        return any;
    }

    // ---- stereo

    /** Sets the tetrahedral parity of an atom (0 none, 1 odd, 2 even); returns whether it was set. */
    public boolean setParity(int atomIndex, int parity) {
        if (atomIndex < 0 || atomIndex >= atoms.size() || parity < 0 || parity > 3) {
            return false;
        }
        atoms.get(atomIndex).setParityValue(parity);
        return true;
    }

    public int getParity(int atomIndex) {
        return atoms.get(atomIndex).getParity();
    }

    /** Whether the stereo is absolute (the molfile chiral flag). */
    public boolean isAbsStereo() {
        return absStereo;
    }

    public void setAbsStereo(boolean abs) {
        absStereo = abs;
    }

    // ---- dimension and geometry

    @Override
    public int getDim() {
        return dim;
    }

    @Override
    public void setDim(int dim) {
        this.dim = dim;
    }

    // ---- chemistry

    /** The SMARTS a query molecule was read from (null for other molecules); used by the stand-ins. */
    public String getQuerySmarts() {
        return querySmarts;
    }

    public void setQuerySmarts(String smarts) {
        querySmarts = smarts;
    }

    /** The MDL RGfile a Markush structure was read from (null for other molecules); used by the stand-ins. */
    public String getRgfile() {
        return rgfile;
    }

    public void setRgfile(String rgfile) {
        this.rgfile = rgfile;
    }

    public boolean isQuery() {
        if (querySmarts != null) {
            return true;
        }
        for (MolBond b : bonds) {
            int t = b.getType();
            if (t < 1 || t > 4) {
                return true;
            }
        }
        return false;
    }

    public boolean isReaction() {
        return false;
    }

    /** Marks aromatic rings (Daylight model) with aromatic bonds. */
    public void aromatize() {
        CdkMolecules.aromatize(this);
    }

    /** Turns aromatic bonds into alternating single and double bonds. */
    public void dearomatize() {
        CdkMolecules.dearomatize(this);
    }

    public int getTotalCharge() {
        int q = 0;
        for (MolAtom a : atoms) {
            q += a.getCharge();
        }
        return q;
    }

    public int getFormalCharge() {
        return getTotalCharge();
    }

    /** The average molecular mass, implicit hydrogens included. */
    public double getMass() {
        return CdkMolecules.mass(this, false);
    }

    /** The monoisotopic mass, implicit hydrogens included. */
    public double getExactMass() {
        return CdkMolecules.mass(this, true);
    }

    /** The molecular formula in Hill order, e.g. "C2H6O". */
    public String getFormula() {
        return CdkMolecules.formula(this);
    }

    public int getImplicitHcount() {
        int h = 0;
        for (MolAtom a : atoms) {
            h += a.getImplicitHcount();
        }
        return h;
    }

    /** Checks the valences of all atoms. */
    public void valenceCheck() {
        for (MolAtom a : atoms) {
            a.valenceCheck();
        }
    }

    public boolean hasValenceError() {
        for (MolAtom a : atoms) {
            if (a.hasValenceError()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return getFormula();
    }
}

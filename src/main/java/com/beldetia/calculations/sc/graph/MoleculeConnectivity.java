/*
 * Builds the connectivity tables of a Molecule. It uses the molecule's ctab (the neighbor atoms of
 * each atom) and fills etab in the same shape with bond indices, plus the endpoint arrays for each
 * bond. It rejects bond data that leaves a ctab slot filled twice or not at all, and then wraps
 * each row as an IntListSet. The accessors return the internal arrays directly, and cycles are
 * built on the first request and then cached.
 */
package com.beldetia.calculations.sc.graph;

import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.calculations.sc.util.IntListSet;
import com.beldetia.calculations.sc.util.IntListSets;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.Serializable;
import java.util.Arrays;

@Deprecated
public class MoleculeConnectivity
        implements Connectivity, Serializable
{
    static final long serialVersionUID = 0;

   /**
    * Linear scan that returns the first position holding value, or -1 if there is none.
    */
   private static int indexOf(final int[] array, final int value)
    {
        for (int i = 0; i < array.length; i++)
        {
            if (array[i] == value)
            {
                return i;
            }
        }
        return -1;
    }

    private final int[][] ctab;
    private final int[][] etab;
    private final int[] enode1;
    private final int[] enode2;
    private final IntListSet[] neighborNodes;
    private final IntListSet[] neighborEdges;
    private Cycles cycles = null;

    public MoleculeConnectivity(final Molecule molecule)
    {
        this.ctab = molecule.getCtab();
        // etab[a][k] will hold the bond that joins atom a to its neighbor ctab[a][k]; -1 marks
        // slots that are not yet assigned.
        this.etab = new int[ctab.length][];
        this.neighborNodes = new IntListSet[ctab.length];
        for (int i = 0; i < ctab.length; i++)
        {
            this.etab[i] = new int[ctab[i].length];
            Arrays.fill(this.etab[i], -1);
            this.neighborNodes[i] = IntListSets.of(ctab[i]);
        }
        this.enode1 = new int[molecule.getBondCount()];
        this.enode2 = new int[molecule.getBondCount()];
        for (int i = 0; i < molecule.getBondCount(); i++)
        {
            final MolBond bond = molecule.getBond(i);
            final int a1 = molecule.indexOf(bond.getAtom1());
            final int a2 = molecule.indexOf(bond.getAtom2());
            // These are the positions of each atom in the other atom's neighbor row; if a bonded
            // atom is not listed in ctab, the result is -1 and the etab access below throws an
            // index exception.
            final int a1n = indexOf(ctab[a1], a2);
            final int a2n = indexOf(ctab[a2], a1);
            this.enode1[i] = a1;
            this.enode2[i] = a2;
            // A slot that is already set means a second bond joins the same two atoms (for example
            // bonds 0 and 3 both joining atoms 1 and 2), so the bond is rejected.
            if (this.etab[a1][a1n] != -1 || this.etab[a2][a2n] != -1)
            {
                throw new IllegalArgumentException("Bond #" + i + " (connecting atoms " + a1 + " - " + a2 + ") is inconsistent");
            }
            this.etab[a1][a1n] = i;
            this.etab[a2][a2n] = i;
        }
        // Any -1 left here is a ctab neighbor that no bond covers, so ctab and the bond list
        // disagree.
        for (int[] i : this.etab)
        {
            for (int j : i)
            {
                if (j < 0)
                {
                    throw new IllegalArgumentException("Inconsistent bond info");
                }
            }
        }
        // The edge sets are built only after validation, so every entry is a real bond index.
        this.neighborEdges = new IntListSet[this.etab.length];
        for (int i = 0; i < this.etab.length; i++)
        {
            this.neighborEdges[i] = IntListSets.of(etab[i]);
        }
    }

    @Override
    public Cycles cycles()
    {
        // The first call builds CyclesImpl from this object, and later calls return that same
        // instance.
        if (this.cycles == null)
        {
            this.cycles = new CyclesImpl(this);
        }
        return this.cycles;
    }

    @Override
    public int nodeCount()
    {
        return this.neighborNodes.length;
    }

    @Override
    public int edgeCount()
    {
        return this.enode1.length;
    }

    @Override
    public boolean isEmpty()
    {
        return nodeCount() == 0;
    }

    @Override
    @SuppressFBWarnings(
            value = "EI_EXPOSE_REP",
            justification = "Interface contract allows the exposure of internal representation for performance reasons")
    public int[][] ctab()
    {
        return this.ctab;
    }

    @Override
    @SuppressFBWarnings(
            value = "EI_EXPOSE_REP",
            justification = "Interface contract allows the exposure of internal representation for performance reasons")
    public int[][] etab()
    {
        return this.etab;
    }

    @Override
    @SuppressFBWarnings(
            value = "EI_EXPOSE_REP",
            justification = "Interface contract allows the exposure of internal representation for performance reasons")
    public int[] eNode1()
    {
        return this.enode1;
    }

    @Override
    @SuppressFBWarnings(
            value = "EI_EXPOSE_REP",
            justification = "Interface contract allows the exposure of internal representation for performance reasons")
    public int[] eNode2()
    {
        return this.enode2;
    }

    @Override
    public int eNode1(int edge)
    {
        return this.enode1[edge];
    }

    @Override
    public int eNode2(int edge)
    {
        return this.enode2[edge];
    }

    @Override
    public int lookupEdge(final int a1, final int a2)
    {
        // The position found in the neighbor set is reused as an index into etab[a1], so this
        // relies on the set keeping ctab's order; a non-neighbor gives -1.
        int i = this.neighborNodes[a1].indexOf(a2);
        return i < 0
                ? -1
                : this.etab[a1][i];
    }

    @Override
    public IntListSet neighborNodes(int index)
    {
        return this.neighborNodes[index];
    }

    @Override
    public IntListSet connectedEdgeIndices(int nodeIndex)
    {
        return this.neighborEdges[nodeIndex];
    }

    @Override
    public int neighborCount(int nodeIndex)
    {
        // The count comes from the ctab row length, which after validation equals the number of
        // bonds at this atom.
        return this.ctab[nodeIndex].length;
    }
}

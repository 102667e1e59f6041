/*
 * Groups cycles that share nodes into cycle systems. Each cycle's nodes receive one label, and
 * labels are merged whenever a cycle touches nodes that already carry a different label. The
 * labels are then renumbered into dense system indices in order of the lowest node of each system.
 * nodeToCycleSystem maps each node to its system, or -1 when the node is in no cycle, and
 * cycleSystems lists the member nodes of each system.
 */
package com.beldetia.calculations.sc.graph;

import com.beldetia.calculations.sc.util.IntListSet;
import com.beldetia.calculations.sc.util.IntListSetBuilder;
import com.beldetia.calculations.sc.util.IntListSets;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CycleSystems implements Serializable {

    public int[][] cycleSystems;
    public int[] nodeToCycleSystem;

    public CycleSystems(final int nodeCount, final List<int[]> cycles) {

        final int[] labels = new int[nodeCount];
        Arrays.fill(labels, -1);

        int nextLab = 0;

        for (final int[] cycle : cycles) {
            // The label for the current cycle: taken from its first already-labelled node, or a
            // fresh label if an unlabelled node comes first.
            int lab = -1;
            for (final int n : cycle) {
                if (labels[n] == -1) {
                    if (lab == -1) {
                        lab = nextLab++;
                    }
                    labels[n] = lab;
                } else if (lab == -1) {
                    // For cycles [0,1,2] then [2,3,4], node 2 already has label 0, so nodes 3 and
                    // 4 also get 0 and both cycles form one system.
                    lab = labels[n];
                } else if (lab != labels[n]) {
                    // merge the two labels into one
                    final int labelToReplace = labels[n];
                    // Each merge scans all labels; for cycles [0,1,2], [5,6,7], [2,5,8] the third
                    // relabels nodes 5, 6 and 7 from 1 to 0, giving one system.
                    for (int i = 0; i < labels.length; i++) {
                        if (labels[i] == labelToReplace) {
                            labels[i] = lab;
                        }
                    }
                }
            }
        }


        nodeToCycleSystem = new int[nodeCount];
        Arrays.fill(nodeToCycleSystem, -1);
        final Map<Integer, Integer> labelToSystem = new HashMap<>();
        final List<IntListSetBuilder> system = new ArrayList<>();

        // Renumbering by ascending node index gives dense system numbers and drops labels that
        // were merged away: labels [-1,3,3,0] give node 1 system 0 and node 3 system 1.
        for (int i = 0; i < nodeCount; i++) {
            final int labeli = labels[i];
            if (labels[i] == -1) {
                continue; // node is in no cycle
            }
            if (!labelToSystem.containsKey(labeli)) {
                system.add(IntListSets.buider());
                labelToSystem.put(labeli, system.size() - 1);
            }
            final int systemi = labelToSystem.get(labeli);
            system.get(systemi).add(i);
            nodeToCycleSystem[i] = systemi;
        }

        cycleSystems = system.stream().map(IntListSet::toIntArray).toArray(int[][]::new);

    }

    public String toDetailedString() {
        final StringBuilder ret = new StringBuilder();
        ret.append("Node to cycle system: ").append(Arrays.toString(nodeToCycleSystem)).append("\n");
        ret.append("Cycle systems:\n");
        for (int i = 0; i < cycleSystems.length; i++) {
            ret.append("    ").append(i).append(": ").append(Arrays.toString(cycleSystems[i])).append("\n");
        }
        return ret.toString();
    }


}

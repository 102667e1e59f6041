/* Stand-in for the framework's ImportUtil: expands abbreviated groups (superatom S-groups) of a molecule so that all its atoms are drawn. */
package beldetia.marvin.util;

import beldetia.struc.Molecule;

public final class ImportUtil {

    private ImportUtil() {
    }

    public static void fixAbbreviation(Molecule molecule) {
        molecule.ungroupSgroups();
    }
}

/* Stand-in for the framework's MPropHandler: reads molecule properties as strings. */
package beldetia.marvin.io;

import beldetia.struc.MProp;
import beldetia.struc.Molecule;

public final class MPropHandler {

    private MPropHandler() {
    }

    /** The property's value as a string, null if the molecule has no such property. */
    public static String getPropertyString(Molecule mol, String key) {
        MProp p = mol.properties().get(key);
        return p == null ? null : p.convertToString();
    }
}

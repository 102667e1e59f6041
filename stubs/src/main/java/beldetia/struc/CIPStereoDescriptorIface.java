/* Stand-in for the framework's CIPStereoDescriptorIface: one CIP stereo descriptor of a molecule, its kind, its label and its stereo-active parts. */
package beldetia.struc;

public interface CIPStereoDescriptorIface {

    /** The kinds of stereo a descriptor describes. */
    enum Type {
        TETRAHEDRAL, CISTRANS, AXIAL, ATROP
    }

    Type getType();

    /** The label; its enum matches getType(). */
    CIPValue getStereoValue();

    /** One part for a tetrahedral centre, one per end for a double bond or an axis. */
    StereoActivePart[] getStereoActiveParts();

    /** The common type of the labels. */
    interface CIPValue {

        enum TetrahedralStereoIUPACValue implements CIPValue {
            R, S, r, s, UNKNOWN, WIGGLY
        }

        enum CisTransStereoIUPACValue implements CIPValue {
            E, Z, seqCis, seqTrans, UNKNOWN, WIGGLY
        }

        enum AxialStereoIUPACValue implements CIPValue {
            M, m, P, p, UNKNOWN, WIGGLY
        }

        enum AtropStereoIUPACValue implements CIPValue {
            M, m, P, p, UNKNOWN, WIGGLY
        }
    }
}

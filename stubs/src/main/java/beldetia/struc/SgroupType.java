/* Stand-in for the framework's SgroupType: the kinds of S-groups (data, multiple, repeating unit, ...). */
package beldetia.struc;

public enum SgroupType {
    DATA, MULTIPLE, SRU, SUPERATOM, GENERIC, COPOLYMER, MIXTURE, COMPONENT, FORMULATION, ANY
}

/* Stand-in for the framework's MProduct: the common supertype of the things an exporter writes. */
package beldetia.struc;

public abstract class MProduct {
}

/* Stand-in for the framework's RenderingStyle: the names of the molecule rendering styles a viewer is asked for. */
package beldetia.marvin.paint.constants;

public enum RenderingStyle {
    WIREFRAME,
    STICKS
}

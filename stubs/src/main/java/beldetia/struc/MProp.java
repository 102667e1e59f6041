/* Stand-in for the framework's MProp: one molecule property value. */
package beldetia.struc;

public class MProp {

    private final Object value;

    public MProp(Object value) {
        this.value = value;
    }

    public Object getPropValue() {
        return value;
    }

    /** The value as text, as written to SDF data fields. */
    public String convertToString() {
        return value == null ? null : String.valueOf(value);
    }

    @Override
    public String toString() {
        return convertToString();
    }
}

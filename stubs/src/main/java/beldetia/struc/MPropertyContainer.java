/* Stand-in for the framework's MPropertyContainer: the ordered name-to-property map of a molecule. */
package beldetia.struc;

import java.util.LinkedHashMap;
import java.util.Map;

public class MPropertyContainer {

    private final Map<String, MProp> props = new LinkedHashMap<>();

    public MProp get(String key) {
        return props.get(key);
    }

    public void set(String key, MProp prop) {
        if (prop == null) {
            props.remove(key);
        } else {
            props.put(key, prop);
        }
    }

    public void setString(String key, String value) {
        set(key, value == null ? null : new MProp(value));
    }

    /** Removes the given property (compared by identity); returns whether it was there. */
    public boolean remove(MProp prop) {
        return props.values().removeIf(p -> p == prop);
    }

    public void remove(String key) {
        props.remove(key);
    }

    public String[] getKeys() {
        return props.keySet().toArray(new String[0]);
    }

    public int size() {
        return props.size();
    }

    public void clear() {
        props.clear();
    }

    void copyTo(MPropertyContainer other) {
        other.props.putAll(props);
    }
}

/*
 * Not a framework type: what the plugin stand-ins share: the reading of their options (the comma
 * separated result types of the "type" option, number options), the check that results exist and
 * copies of result molecules.
 */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

final class PluginHelper {

    /** A plugin's check of one result type against its range. */
    interface TypeCheck {
        void check(String type) throws PluginException;
    }

    private PluginHelper() {
    }

    /**
     * @return the trimmed, checked types of the "type" option, or the given types if it is not set
     */
    static Object[] types(Properties params, Object[] types, TypeCheck check) throws PluginException {
        String t = params.getProperty("type");
        if (t == null) {
            return types;
        }
        List<Object> list = new ArrayList<>();
        StringTokenizer st = new StringTokenizer(t, ",");
        while (st.hasMoreTokens()) {
            String token = st.nextToken().trim();
            check.check(token);
            list.add(token);
        }
        return list.toArray();
    }

    /**
     * @return the number of the option, or the given value if it is not set
     */
    static double number(Properties params, String key, double value) {
        String s = params.getProperty(key);
        return s != null ? Double.parseDouble(s) : value;
    }

    /**
     * @return the "pH" option, "ph" if that is not set or empty
     */
    static String pH(Properties params) {
        String s = params.getProperty("pH");
        return s == null || s.isEmpty() ? params.getProperty("ph") : s;
    }

    /**
     * @param result a result of the run, null before it
     * @return the result
     * @throws PluginException if it is null: the plugin has not run
     */
    static <T> T checkRun(T result) throws PluginException {
        if (result == null) {
            throw new PluginException("No results: the plugin has not run.");
        }
        return result;
    }

    /**
     * @return copies of the first count molecules of the list
     */
    static Molecule[] copies(List<Molecule> mols, int count) {
        Molecule[] copies = new Molecule[count];
        for (int i = 0; i < count; i++) {
            copies[i] = mols.get(i).clone();
        }
        return copies;
    }
}

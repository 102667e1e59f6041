/*
 * Not a framework type: the plugin stand-ins' reading of their options: the comma separated
 * result types of the "type" option and number options.
 */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.PluginException;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

final class PluginOptions {

    /** A plugin's check of one result type against its range. */
    interface TypeCheck {
        void check(String type) throws PluginException;
    }

    private PluginOptions() {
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
}

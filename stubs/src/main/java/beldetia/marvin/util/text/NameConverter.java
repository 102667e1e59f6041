/* Stand-in for the framework's NameConverter: writes the digits and signs after a '^' as Unicode superscripts. */
package beldetia.marvin.util.text;

public final class NameConverter {

    private static final String PLAIN = "0123456789+-";
    private static final String SUPER = "\u2070\u00b9\u00b2\u00b3\u2074\u2075\u2076\u2077\u2078\u2079\u207a\u207b";

    private NameConverter() {
    }

    /**
     * @param s text such as "Fe^3+"
     * @return the text with the '^' runs superscripted, such as "Fe³⁺"
     */
    public static String convertToSuperscriptedString(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        boolean sup = false;
        for (char c : s.toCharArray()) {
            int k = PLAIN.indexOf(c);
            if (c == '^') {
                sup = true;
            } else if (sup && k >= 0) {
                sb.append(SUPER.charAt(k));
            } else {
                sup = false;
                sb.append(c);
            }
        }
        return sb.toString();
    }
}

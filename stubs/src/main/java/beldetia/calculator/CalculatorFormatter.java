/* Stand-in for the framework's CalculatorFormatter: turns a calculator result into the text (and structures) that cxcalc writes. */
package beldetia.calculator;

import beldetia.struc.Molecule;

/**
 * Formats calculator results for the command line. Subclasses override {@link #convertSingle},
 * {@link #convert} or {@link #getHeader}.
 */
public class CalculatorFormatter {

    /**
     * A formatted result: text, and for structure results the structures with the format to
     * write them in.
     */
    public static class FormattedResult {

        private final String result;
        private final Molecule[] molecules;
        private final String format;

        /**
         * @param result the result text
         */
        public FormattedResult(String result) {
            this.result = result;
            this.molecules = null;
            this.format = null;
        }

        /**
         * @param molecules result structures
         * @param format the format to write them in
         */
        public FormattedResult(Molecule[] molecules, String format) {
            this.result = "";
            this.molecules = molecules;
            this.format = format;
        }

        /**
         * @return the result text
         */
        public String getResult() {
            return result;
        }

        /**
         * @return the format of the result structures, null for a text result
         */
        public String getResultFormat() {
            return format;
        }

        /**
         * @return true if the result is structures
         */
        public boolean isMoleculeResult() {
            return molecules != null;
        }

        /**
         * @return the result structures, an empty array for a text result
         */
        public Molecule[] getResultMolecules() {
            return molecules != null ? molecules : new Molecule[0];
        }
    }

    /**
     * @param command the command name
     * @return the column header of the command's results: the command name
     */
    public String getHeader(String command) {
        return command;
    }

    /**
     * @return true if the table of results has a header row and an ID column
     */
    public boolean needHeader() {
        return true;
    }

    /**
     * Formats a result: structures become a structure result in SDF; the elements of an array or
     * a collection are formatted one by one with {@link #convertSingle} and joined; anything else
     * goes to {@link #convertSingle}.
     * @param o the result
     * @return the formatted result
     */
    public FormattedResult convert(Object o) {
        if (o instanceof Molecule) {
            return new FormattedResult(new Molecule[] {(Molecule) o}, "sdf");
        }
        if (o instanceof Molecule[]) {
            return new FormattedResult((Molecule[]) o, "sdf");
        }
        if (o instanceof Object[]) {
            StringBuilder sb = new StringBuilder();
            for (Object e : (Object[]) o) {
                sb.append(convertSingle(e));
            }
            return new FormattedResult(sb.toString());
        }
        if (o instanceof Iterable) {
            StringBuilder sb = new StringBuilder();
            for (Object e : (Iterable<?>) o) {
                sb.append(convertSingle(e));
            }
            return new FormattedResult(sb.toString());
        }
        return new FormattedResult(convertSingle(o));
    }

    /**
     * @param o one result value
     * @return its text
     */
    protected String convertSingle(Object o) {
        return String.valueOf(o);
    }
}

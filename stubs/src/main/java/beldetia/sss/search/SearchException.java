/* Stand-in for the framework's SearchException: a substructure search that cannot be run (e.g. a query that is no valid SMARTS). */
package beldetia.sss.search;

public class SearchException extends Exception {

    public SearchException(String message, Throwable cause) {
        super(message, cause);
    }
}

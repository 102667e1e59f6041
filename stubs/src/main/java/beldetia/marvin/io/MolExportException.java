/* Stand-in for the framework's MolExportException: a molecule that cannot be written in the asked format. */
package beldetia.marvin.io;

import java.io.IOException;

public class MolExportException extends IOException {

    public MolExportException(String message) {
        super(message);
    }

    public MolExportException(String message, Throwable cause) {
        super(message, cause);
    }
}

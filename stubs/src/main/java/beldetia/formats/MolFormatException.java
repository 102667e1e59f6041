/* Stand-in for the framework's MolFormatException: input that cannot be read as a molecule. */
package beldetia.formats;

import java.io.IOException;

public class MolFormatException extends IOException {

    public MolFormatException(String message) {
        super(message);
    }

    public MolFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}

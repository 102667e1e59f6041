/* Stand-in for the framework's ExternalFileLoader: opens a file that lies beside the program's jar (or classes folder) rather than inside it. */
package beldetia.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a file by a path relative to the folder holding the program's jar, so that an
 * installation can add or override configuration without changing the jar.
 */
public class ExternalFileLoader {

    private final String name;
    private File file;

    /**
     * @param name path relative to the folder of the jar, for example "plugins/calc.properties"
     */
    public ExternalFileLoader(String name) {
        this.name = name;
    }

    /**
     * Opens the file.
     * @return the stream, or null if the file is missing or cannot be read
     */
    public InputStream openFileOutJar() {
        java.security.CodeSource source = ExternalFileLoader.class.getProtectionDomain().getCodeSource();
        if (source == null) {
            return null;
        }
        try {
            File f = new File(new File(source.getLocation().toURI()).getParentFile(), name);
            if (f.isFile()) {
                InputStream is = new FileInputStream(f);
                file = f;
                return is;
            }
        } catch (IOException | java.net.URISyntaxException e) {
            // no readable file: the caller falls back to its own defaults
        }
        return null;
    }

    /**
     * The path of the file opened last, or the name given if none was opened.
     * @return the path
     */
    public String getFilename() {
        return file != null ? file.getPath() : name;
    }
}

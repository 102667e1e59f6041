/* Stand-in for the framework's MolFileHandler: collects the data field names of the first records of an SDF. */
package beldetia.formats;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

public final class MolFileHandler {

    private MolFileHandler() {
    }

    /**
     * Adds to fields the names of the SDF data fields ("> <NAME>") found in the first maxRecords
     * records of the stream, each once, in order of appearance. Closes the stream.
     */
    public static void collectFileInfo(InputStream is, int maxRecords, Vector<String> fields) throws IOException {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            int records = 0;
            String line;
            while (records < maxRecords && (line = r.readLine()) != null) {
                if (line.startsWith("$$$$")) {
                    records++;
                } else if (line.startsWith(">")) {
                    int a = line.indexOf('<');
                    int b = line.indexOf('>', a + 1);
                    if (a >= 0 && b > a) {
                        String name = line.substring(a + 1, b);
                        if (!fields.contains(name)) {
                            fields.add(name);
                        }
                    }
                }
            }
        }
    }
}

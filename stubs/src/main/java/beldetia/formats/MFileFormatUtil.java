/* Stand-in for the framework's MFileFormatUtil: looks up file formats and tells file names and URLs from molecule text. */
package beldetia.formats;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class MFileFormatUtil {

    private MFileFormatUtil() {
    }

    /** The known formats whose name or an extension is the given one (the flag arguments are accepted as given). */
    public static MFileFormat[] findFormats(String nameOrExt, long flags, long mask) {
        List<MFileFormat> out = new ArrayList<>();
        String s = nameOrExt.toLowerCase();
        for (MFileFormat f : MFileFormat.ALL) {
            boolean hit = f.getName().equals(s);
            for (String e : f.getExtensions()) {
                hit |= e.equals(s);
            }
            if (hit) {
                out.add(f);
            }
        }
        return out.toArray(new MFileFormat[0]);
    }

    static boolean isURL(String s) {
        return s.matches("(?i)(https?|ftp|file|jar):.*");
    }

    /** Whether the string names a URL or an existing file (rather than being a molecule itself). */
    public static boolean isURLOrFileName(String s) {
        if (s == null || s.isEmpty() || s.indexOf('\n') >= 0) {
            return false;
        }
        return isURL(s) || new File(s).isFile();
    }
}

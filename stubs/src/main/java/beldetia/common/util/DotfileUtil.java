/* Stand-in for the framework's DotfileUtil: places user settings files under the hidden folder ".beldetia" in the user's home. */
package beldetia.common.util;

import java.io.File;

/**
 * Locates the user's settings files.
 */
public final class DotfileUtil {

    private DotfileUtil() {
    }

    /**
     * The file for a settings path; the file and its folders need not exist.
     * @param path path below the settings folder, for example "/calculations/x.properties"
     * @return the file in the user's settings folder
     */
    public static File getDotFile(String path) {
        return new File(new File(System.getProperty("user.home"), ".beldetia"), path);
    }
}

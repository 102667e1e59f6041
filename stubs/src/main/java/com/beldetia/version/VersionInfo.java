/* Stand-in for the framework's VersionInfo: reads the version from the jar's Maven properties and the build year from the jar's date. */
package com.beldetia.version;

import java.io.File;
import java.io.InputStream;
import java.security.CodeSource;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Properties;

/**
 * Version and build year of the program.
 */
public final class VersionInfo {

    private static final String POM_PROPERTIES
            = "/META-INF/maven/com.beldetia.calculations/calculations/pom.properties";

    private VersionInfo() {
    }

    /**
     * @return the version the jar was built as, or "unknown" when not run from the jar
     */
    public static String getVersion() {
        try (InputStream is = VersionInfo.class.getResourceAsStream(POM_PROPERTIES)) {
            if (is != null) {
                Properties props = new Properties();
                props.load(is);
                return props.getProperty("version", "unknown");
            }
        } catch (java.io.IOException e) {
            // unreadable: unknown
        }
        return "unknown";
    }

    /**
     * @return the year (UTC) the jar or classes folder was last written, or the current year
     * when that cannot be read
     */
    public static int getBuildYear() {
        long time = System.currentTimeMillis();
        CodeSource source = VersionInfo.class.getProtectionDomain().getCodeSource();
        try {
            if (source != null) {
                long modified = new File(source.getLocation().toURI()).lastModified();
                time = modified > 0 ? modified : time;
            }
        } catch (java.net.URISyntaxException | IllegalArgumentException e) {
            // not a file: current year
        }
        return Instant.ofEpochMilli(time).atZone(ZoneOffset.UTC).getYear();
    }
}

/* Stand-in for the framework's NetUtil: opens a web address in the desktop's browser. */
package beldetia.util;

import java.awt.Desktop;
import java.net.URI;
import java.net.URL;

public final class NetUtil {

    private NetUtil() {
    }

    /**
     * Opens the address in the browser; where there is no browser, or it fails, the address is
     * written to standard error.
     */
    public static void openURL(URL url) {
        openURL(String.valueOf(url));
    }

    public static void openURL(String url) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
                return;
            }
        } catch (Exception e) {
            // written below
        }
        System.err.println("Cannot open a browser; the address: " + url);
    }
}

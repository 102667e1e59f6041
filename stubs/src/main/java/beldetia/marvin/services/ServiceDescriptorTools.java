/* Stand-in for the framework's ServiceDescriptorTools: finds the service configuration file and gives its reader.
 *
 * The configuration is plain UTF-8 text, one setting a line: a keyword, blanks, then the value.
 * Empty lines and lines starting with "#" are skipped. Each service starts with a "service" line:
 *
 *   service      <name>
 *   alias        <alias>                      (optional)
 *   description  <text, may hold HTML>        (optional)
 *   method       <class>.<static method>      (required)
 *   argument     <name> <alias|-> <type> [<default value>]
 *   term         <name> <alias|-> <type> <expression>
 *
 * The argument and term lines give the method's parameters in order. <type> is Molecule, a
 * java.lang class by simple name (Double, Integer, Long, Boolean, String...) or a class by full
 * name; a primitive method parameter takes its wrapper type. A Molecule argument gets the input
 * molecule. Other arguments are given on the command line as --<name> or -<alias>; without one the
 * default value is used (text converted to the type by ServiceArgument.createConstantFromString).
 * A "term" argument's default is evaluated on each input molecule (see
 * AbstractChemicalTermsArgument). A line that is not understood is reported on standard error and
 * its service left out.
 *
 * The file is named by the system property beldetia.services.config, else by the environment
 * variable BELDETIA_SERVICES_CONFIG; when neither is set, services.conf in the working directory,
 * else .beldetia/services.conf in the user's home directory, is read if it exists.
 */
package beldetia.marvin.services;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Finds the service configuration and gives the reader of its format.
 */
public class ServiceDescriptorTools {

    /** System property naming the configuration file. */
    private static final String CONFIG_PROPERTY = "beldetia.services.config";
    /** Environment variable naming the configuration file. */
    private static final String CONFIG_ENV = "BELDETIA_SERVICES_CONFIG";
    /** File name looked for in the working directory and in .beldetia of the home directory. */
    private static final String CONFIG_FILE = "services.conf";

    private ServiceDescriptorTools() {
    }

    public static ServiceDescriptorReader getDefaultServiceDescriptorReader() {
        return new ServiceDescriptorReader();
    }

    /**
     * Opens the configuration file.
     * @return the stream, or null if there is no configuration (a named file that is missing is
     *         reported on standard error)
     */
    public static InputStream getServiceDescriptorConfigurationAsStream() {
        String name = System.getProperty(CONFIG_PROPERTY, System.getenv(CONFIG_ENV));
        File file;
        if (name != null) {
            file = new File(name);
        } else {
            file = new File(CONFIG_FILE);
            if (!file.isFile()) {
                file = new File(new File(System.getProperty("user.home"), ".beldetia"), CONFIG_FILE);
            }
            if (!file.isFile()) {
                return null;
            }
        }
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            System.err.println("Service configuration not found: " + file);
            return null;
        }
    }
}

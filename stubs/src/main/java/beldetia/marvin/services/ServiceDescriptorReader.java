/* Stand-in for the framework's ServiceDescriptorReader: reads service descriptors in the plain format described in ServiceDescriptorTools. */
package beldetia.marvin.services;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the service configuration (format: see {@link ServiceDescriptorTools}). A faulty line is
 * reported on standard error and its service is left out; the others are read.
 */
public class ServiceDescriptorReader {

    /**
     * Reads every service of the configuration and closes the stream.
     * @param is the configuration
     * @return the descriptors in the order of the configuration
     */
    public List<ServiceDescriptor> readServiceDescriptors(InputStream is) {
        List<ServiceDescriptor> services = new ArrayList<>();
        ServiceDescriptor current = null;
        boolean skipping = false;
        int lineNo = 0;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lineNo++;
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\s+", 2);
                String rest = f.length > 1 ? f[1] : "";
                if (f[0].equals("service")) {
                    add(services, current);
                    current = rest.isEmpty() ? null : new ServiceDescriptor(rest);
                    skipping = false;
                }
                if (!skipping && (current == null || !read(current, f[0], rest))) {
                    // the rest of this service's lines are skipped up to the next "service" line
                    System.err.println("Service configuration line " + lineNo + " not understood: " + line);
                    current = null;
                    skipping = true;
                }
            }
        } catch (IOException e) {
            System.err.println("Cannot read the service configuration: " + e.getMessage());
        }
        add(services, current);
        return services;
    }

    private static void add(List<ServiceDescriptor> services, ServiceDescriptor d) {
        if (d != null && d.methodName != null) {
            services.add(d);
        } else if (d != null) {
            System.err.println("Service " + d.getName() + " has no method line and is left out");
        }
    }

    /** Applies one line to the descriptor; false if the line is not understood. */
    private static boolean read(ServiceDescriptor d, String key, String rest) {
        if (key.equals("service")) {
            return true;
        } else if (key.equals("alias")) {
            d.alias = rest.isEmpty() || rest.equals("-") ? null : rest;
        } else if (key.equals("description")) {
            d.description = rest;
        } else if (key.equals("method") && rest.lastIndexOf('.') > 0) {
            d.className = rest.substring(0, rest.lastIndexOf('.'));
            d.methodName = rest.substring(rest.lastIndexOf('.') + 1);
        } else if (key.equals("argument") || key.equals("term")) {
            ServiceArgument<?> arg = readArgument(key, rest.split("\\s+", 4));
            if (arg == null) {
                return false;
            }
            d.arguments.add(arg);
        } else {
            return false;
        }
        return true;
    }

    /** name alias type [default or expression]; null if the fields are too few or the type or default is wrong. */
    private static ServiceArgument<?> readArgument(String key, String[] f) {
        if (f.length < 3 || (key.equals("term") && f.length < 4)) {
            return null;
        }
        String alias = f[1].equals("-") ? null : f[1];
        try {
            Class<?> type = typeOf(f[2]);
            if (key.equals("term")) {
                return new AbstractChemicalTermsArgument<Object, String>(f[0], alias, type, f[3]) { };
            }
            ServiceArgument<?> arg = f.length > 3
                    ? ServiceArgument.createConstantFromString(f[3], type)
                    : new ServiceArgument<>(null, type, null);
            arg.setName(f[0]);
            arg.alias = alias;
            return arg;
        } catch (ClassNotFoundException | IllegalArgumentException e) {
            return null;
        }
    }

    /** "Molecule", a java.lang class by simple name, or a class by full name. */
    private static Class<?> typeOf(String name) throws ClassNotFoundException {
        if (name.equals("Molecule")) {
            return beldetia.struc.Molecule.class;
        }
        return Class.forName(name.indexOf('.') < 0 ? "java.lang." + name : name);
    }
}

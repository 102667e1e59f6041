/* Stand-in for the framework's ServiceDescriptor: one configured service, its arguments and the static Java method that serves it. */
package beldetia.marvin.services;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A service read from the configuration (see {@link ServiceDescriptorTools}): a name, an optional
 * alias, a description, the arguments and the public static method called with their values.
 */
public class ServiceDescriptor {

    private final String name;
    String alias;
    String description = "";
    String className;
    String methodName;
    final List<ServiceArgument<?>> arguments = new ArrayList<>();

    ServiceDescriptor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** @return the alias, or null if the service has none */
    public String getAlias() {
        return alias;
    }

    public String getDescription() {
        return description;
    }

    public int getArgumentCount() {
        return arguments.size();
    }

    public ServiceArgument<?> getArgument(int i) {
        return arguments.get(i);
    }

    public List<ServiceArgument<?>> getArguments() {
        return Collections.unmodifiableList(arguments);
    }

    /** @return true if the class can be loaded and has the method for the arguments' types */
    public boolean isAvailable() {
        return findMethod() != null;
    }

    public ServiceHandler<ServiceDescriptor> getServiceHandler() {
        return new ServiceHandler<>();
    }

    /**
     * The public static method of the configured class and name whose parameters take the
     * arguments' types, in order (a primitive parameter takes its wrapper type).
     * @return the method, or null if the class or such a method is missing
     */
    Method findMethod() {
        try {
            for (Method m : Class.forName(className).getMethods()) {
                if (m.getName().equals(methodName) && Modifier.isStatic(m.getModifiers()) && takes(m.getParameterTypes())) {
                    return m;
                }
            }
        } catch (ClassNotFoundException | LinkageError e) {
            // not available
        }
        return null;
    }

    private boolean takes(Class<?>[] params) {
        if (params.length != arguments.size()) {
            return false;
        }
        for (int i = 0; i < params.length; i++) {
            Class<?> p = params[i].isPrimitive()
                    ? java.lang.invoke.MethodType.methodType(params[i]).wrap().returnType() : params[i];
            if (!p.isAssignableFrom(arguments.get(i).getType())) {
                return false;
            }
        }
        return true;
    }
}

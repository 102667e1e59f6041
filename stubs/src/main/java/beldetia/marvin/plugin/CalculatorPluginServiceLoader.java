/* Stand-in for the framework's CalculatorPluginServiceLoader: creates a plugin service from its class name. */
package beldetia.marvin.plugin;

import java.util.Optional;

/**
 * Loads plugin services (formatters, displays) named by convention.
 */
public final class CalculatorPluginServiceLoader {

    private CalculatorPluginServiceLoader() {
    }

    /**
     * Creates an instance of the named class with its no-argument constructor, if the class exists
     * and is a subtype of the given type.
     * @param type the service type
     * @param className fully qualified name of the implementation
     * @return the service, or empty if there is no such class or it cannot be created
     */
    public static <T> Optional<T> loadInLegacyMode(Class<T> type, String className) {
        try {
            Class<?> cls = Class.forName(className);
            if (!type.isAssignableFrom(cls)) {
                return Optional.empty();
            }
            return Optional.of(type.cast(cls.getDeclaredConstructor().newInstance()));
        } catch (ReflectiveOperationException | LinkageError e) {
            return Optional.empty();
        }
    }
}

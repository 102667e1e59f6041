/* Stand-in for the framework's ServiceHandler: calls a service's public static Java method by reflection. */
package beldetia.marvin.services;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls the local Java method a descriptor names.
 * @param <D> the descriptor type
 */
public class ServiceHandler<D extends ServiceDescriptor> {

    /**
     * Calls the service.
     * @param descriptor the service
     * @param args the argument values, in the order of the descriptor's arguments
     * @return what the method returns
     * @throws ServiceException if the method is not found or fails
     */
    public Object callService(D descriptor, Object[] args) throws ServiceException {
        Method method = descriptor.findMethod();
        if (method == null) {
            throw new ServiceException("Service " + descriptor.getName() + " not available: no public static method "
                    + descriptor.className + "." + descriptor.methodName + " for its arguments");
        }
        try {
            return method.invoke(null, args);
        } catch (InvocationTargetException e) {
            throw new ServiceException("Service " + descriptor.getName() + " failed: " + e.getCause());
        } catch (IllegalAccessException | IllegalArgumentException e) {
            throw new ServiceException("Service " + descriptor.getName() + " cannot be called with "
                    + java.util.Arrays.toString(args) + ": " + e.getMessage());
        }
    }
}

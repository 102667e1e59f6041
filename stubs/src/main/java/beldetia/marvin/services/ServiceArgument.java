/* Stand-in for the framework's ServiceArgument: one named, typed argument of a configured service, with an optional value. */
package beldetia.marvin.services;

import beldetia.formats.MolImporter;

import java.lang.reflect.InvocationTargetException;

/**
 * An argument of a service: its name, optional alias, type and value. The value of a
 * descriptor's argument is its default (null if it has none); a constant made from a command line
 * string carries the string converted to the type.
 * @param <T> the value's type
 */
public class ServiceArgument<T> {

    private String name;
    String alias;
    private final Class<?> type;
    private final T value;

    ServiceArgument(String name, Class<?> type, T value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    /**
     * Makes a constant argument of a string.
     * @param s the text of the value
     * @param type the argument's type: a molecule (any format MolImporter reads) or a class with a
     *         static valueOf(String) or a String constructor
     * @return the argument, without a name
     * @throws IllegalArgumentException if the text does not convert to the type
     */
    public static ServiceArgument<?> createConstantFromString(String s, Class<?> type) {
        try {
            if (type == beldetia.struc.Molecule.class) {
                return new ServiceArgument<>(null, type, MolImporter.importMol(s));
            }
            try {
                return new ServiceArgument<>(null, type, type.getMethod("valueOf", String.class).invoke(null, s));
            } catch (NoSuchMethodException e) {
                return new ServiceArgument<>(null, type, type.getConstructor(String.class).newInstance(s));
            }
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException("Not a " + type.getSimpleName() + ": " + s, e.getCause());
        } catch (ReflectiveOperationException | java.io.IOException e) {
            throw new IllegalArgumentException("Not a " + type.getSimpleName() + ": " + s, e);
        }
    }

    public Class<?> getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** @return the alias, or null if the argument has none */
    public String getAlias() {
        return alias;
    }

    /** @return the value, or null if it has none */
    public T getValue() {
        return value;
    }
}

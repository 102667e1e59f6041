/* Stand-in for the framework's AbstractChemicalTermsArgument: a service argument whose value is read from each input molecule by a named molecule method or property. */
package beldetia.marvin.services;

import beldetia.struc.Molecule;

import java.lang.reflect.Method;

/**
 * An argument evaluated on each input molecule. The framework's expression language can't be
 * had; here the expression is one name: a public no-argument method of Molecule, called as given
 * or with a "get" prefix ("mass" calls getMass(), "atomCount" getAtomCount(), "cloneMolecule"
 * cloneMolecule()), otherwise the molecule's property (data field) of that name. A result of
 * another type than the argument's is converted through its text, as a command line value is.
 * @param <A> the argument's value type
 * @param <B> the expression's type
 */
public abstract class AbstractChemicalTermsArgument<A, B> extends ServiceArgument<A> {

    private final B expression;

    AbstractChemicalTermsArgument(String name, String alias, Class<?> type, B expression) {
        super(name, type, null);
        this.alias = alias;
        this.expression = expression;
    }

    public B getExpression() {
        return expression;
    }

    /**
     * Evaluates the expression on a molecule.
     * @param mol the input molecule
     * @return the value, of the argument's type
     * @throws ServiceException if the molecule has neither such a method nor such a property, or
     *         the value does not convert to the argument's type
     */
    public Object evaluate(Molecule mol) throws ServiceException {
        String name = String.valueOf(expression).trim();
        Object result = null;
        for (String m : new String[] {name, "get" + Character.toUpperCase(name.charAt(0)) + name.substring(1)}) {
            try {
                Method method = Molecule.class.getMethod(m);
                result = method.invoke(mol);
                break;
            } catch (NoSuchMethodException e) {
                // next form of the name, then the property
            } catch (ReflectiveOperationException e) {
                throw new ServiceException("Cannot evaluate " + name + ": " + e.getCause());
            }
        }
        if (result == null) {
            result = mol.getProperty(name);
        }
        if (result == null) {
            throw new ServiceException("Cannot evaluate " + name + " on the molecule");
        }
        if (getType().isInstance(result)) {
            return result;
        }
        try {
            return createConstantFromString(result.toString(), getType()).getValue();
        } catch (IllegalArgumentException e) {
            throw new ServiceException("Cannot evaluate " + name + ": " + e.getMessage());
        }
    }
}

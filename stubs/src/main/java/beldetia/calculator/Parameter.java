/* Stand-in for the framework's Parameter: names a command line option (a builder field), an option value (an enum constant) or a calculator. */
package beldetia.calculator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a field of a calculator builder: a command line option, "--name" and "-shortName". On an
 * enum constant: the text that selects the constant as an option value. On a type: the
 * description of a calculator.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface Parameter {

    /** The long option name, or the value text of an enum constant. */
    String name() default "";

    /** The one-letter option name. */
    String shortName() default "";

    /** The help text of the option. */
    String description() default "";
}

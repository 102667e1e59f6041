/* Stand-in for the framework's Command: marks the calculate method of a calculator that cxcalc runs as a command. */
package beldetia.calculator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A command line calculator command, put on the calculator's calculate method.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Command {

    /** The groups of the command list. */
    enum Group {
        SOLUBILITY("Solubility"),
        ISOMERS("Isomers");

        private final String title;

        Group(String title) {
            this.title = title;
        }

        /**
         * @return the group title in the command list
         */
        public String getTitle() {
            return title;
        }
    }

    /** The command name. */
    String name();

    /** What the command calculates. */
    String description() default "";

    /** Command line arguments after the command name in the help example. */
    String example() default "";

    /** The group the command is listed in. */
    Group group();
}

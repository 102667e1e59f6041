/* Stand-in for the framework's HasSpecialLicenseRule: marks a type whose licence check follows its own rule; it changes nothing here. */
package beldetia.license;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a type whose licence check follows its own rule.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface HasSpecialLicenseRule {
}

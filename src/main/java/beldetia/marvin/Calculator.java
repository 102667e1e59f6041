package beldetia.marvin;

import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

/**
 * Starter for Marvin calculations on the command line.
 *
 * @deprecated This class is moved to the com.beldetia.calculations.cli package. Please use the corresponding class in that package from now on.
 */
@Deprecated(forRemoval = true)
@SubjectToRemoval(date = RemovalDate.JAN_01_2024)
public class Calculator extends com.beldetia.calculations.cli.Calculator {
    // this class inherits everything from com.beldetia.calculations.cli.Calculator. It is here only for sake of backward compatibility.
}

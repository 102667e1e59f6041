package beldetia.marvin;

import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

/**
 * Starter for Marvin model training on the command line.
 *
 * @deprecated This class is moved to the com.beldetia.calculations.cli package. Please use the corresponding class in that package from now on.
 */
@Deprecated(forRemoval = true)
@SubjectToRemoval(date = RemovalDate.JAN_01_2024)
public class Trainer extends com.beldetia.calculations.cli.Trainer {
    // this class inherits everything from com.beldetia.calculations.cli.Trainer. It is here only for sake of backward compatibility.
}

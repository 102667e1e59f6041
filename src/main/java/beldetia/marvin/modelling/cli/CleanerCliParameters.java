/*
 * Holds the cleaner options as JCommander-annotated fields whose initial values are the defaults;
 * validate runs after parsing and checks what the annotations cannot, namely the combination of
 * -src and -in, the input format and the ranges of the counts.
 */
package beldetia.marvin.modelling.cli;

import com.beldetia.calculations.io.Segmenters;
import com.beust.jcommander.Parameter;

/**
 * Command-line parameters of {@link CleanerCli}.
 */
public class CleanerCliParameters {
    @Parameter(names = {"-h", "-help"}, description = "Print usage and exit", help = true)
    boolean help;

    /**
     * Null means no inline structure is given.
     */
    @Parameter(names = "-src", description = "One inline structure to clean (any format); replaces -in, ignores -inf, -skip and -maxCount")
    String src = null;

    @Parameter(names = "-in", description = "Input location (\"-\": standard input; gzip is detected)")
    String in = "-";

    @Parameter(names = "-inf", description = "Input format: " + Segmenters.SEGMENTER_FORMATS)
    String inf = "sdf";

    @Parameter(names = "-out", description = "Output SDF location (\"-\": standard output)")
    String out = "-";

    @Parameter(names = "-err", description = "Location to write the sources of the failed structures to (\"-2\": standard error)")
    String err = null;

    @Parameter(names = "-skip", description = "Number of input structures to skip")
    long skip = 0;

    /**
     * Boxed so that null can mean no limit.
     */
    @Parameter(names = "-maxCount", description = "Maximum number of structures to process after the skipped ones (default: all)")
    Long maxCount = null;

    @Parameter(names = "-opts", description = "Options of the 3D clean")
    String opts = null;

    @Parameter(names = "-timeprop", description = "Property to store the cleaning time of each structure in (ms)")
    String timeprop = null;

    @Parameter(names = "-srcprop", description = "Property to store the source of each structure in")
    String srcprop = null;

    /**
     * @throws IllegalArgumentException if both an inline structure and an input location are
     *         given, the input format is unknown, or a count is negative
     */
    static void validate(CleanerCliParameters p) {
        // Because -in defaults to "-", giving -src together with an explicit "-in -" passes, while
        // -src CCO -in a.sdf throws.
        if (p.src != null && !"-".equals(p.in)) {
            throw new IllegalArgumentException("Give either -src or -in, not both.");
        }
        // The result is discarded; the call is made only so that an unknown format throws, and it
        // checks -inf even when -src makes it unused.
        Segmenters.ofFormat(p.inf);
        if (p.skip < 0) {
            throw new IllegalArgumentException("Invalid -skip " + p.skip);
        }
        // A null maxCount is not checked, and zero passes for both counts.
        if (p.maxCount != null && p.maxCount < 0) {
            throw new IllegalArgumentException("Invalid -maxCount " + p.maxCount);
        }
    }
}

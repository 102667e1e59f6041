/*
 * Command-line driver that runs a 3D cleaning optimization on each input structure and writes
 * every cleaned molecule as SDF to one output location. Structures come either from one inline
 * source or from an input location. The input is read through a lazy pipeline that can skip
 * leading records and cap how many are processed. A processor feeds each record to a processing
 * function. Results go to a handler that counts and prints them, and failures go to a handler that
 * counts them, reports them on standard error and can copy their sources to an error file. main
 * parses, helps and validates the parameters before calling launch. The shared counters are copied
 * into the run statistics in a finally block.
 */
package beldetia.marvin.modelling.cli;

import beldetia.calculations.clean.Clean3D;
import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.struc.Molecule;

import com.beldetia.calculations.common.SubProgressObserver;
import com.beldetia.calculations.io.CloseableAbstractIterator;
import com.beldetia.calculations.io.CloseableIterator;
import com.beldetia.calculations.io.CloseableIterators;
import com.beldetia.calculations.io.CloseableSink;
import com.beldetia.calculations.io.CloseableSinks;
import com.beldetia.calculations.io.Segment;
import com.beldetia.calculations.io.Segmenter;
import com.beldetia.calculations.io.Segmenters;
import com.beldetia.calculations.io.StructureRecord;
import com.beldetia.calculations.io.StructureRecords;
import com.beldetia.calculations.io.formats.SmilesSegmenter;
import com.beldetia.calculations.util.CmdlineUtils;
import com.beldetia.overlap.cli.invocation.CliInvocation;
import com.beldetia.overlap.cli.invocation.CliInvocationEnv2;
import com.beldetia.overlap.concurrent.ErrorHandler;
import com.beldetia.overlap.concurrent.Processors;
import com.beldetia.overlap.concurrent.ResultHandler;
import com.google.common.collect.Iterators;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Optional;
import java.util.function.Function;

import org.apache.commons.lang3.mutable.MutableLong;

public final class CleanerCli {

    private CleanerCli() {
    }

    static void launch(CleanerCliParameters params,
                       CliInvocationEnv2<CleanerCliStat> env) throws MolFormatException, IOException {

        env.verboseSection("Clean3D CLI launched");
        env.verbose(
                "Command line arguments:",
                "    " + env.getOriginalCliArguments().toString());

        // it holds the records to process; srclabel names the source in the progress message.
        CloseableIterator<StructureRecord> it;
        String srclabel;
        if (params.src != null) {
            srclabel = "inline structure";
            // An inline source becomes exactly one record, built with null options.
            it = CloseableIterators.wrap(Iterators.singletonIterator(StructureRecords.ofSource(params.src, null)));
            new SmilesSegmenter();
        } else {
            srclabel = params.in;

            Segmenter inSegmenter = Segmenters.ofFormat(params.inf);
            // Lines are read and counted, grouped into records by the format's segmenter, reduced
            // to their text and turned into records with the segmenter's format name.
            CloseableIterator<StructureRecord> parsed = CmdlineUtils.lineIteratorFromLocation(params.in, true)
                    .transformIterator(Segment::lineCountingIterator)
                    .transformIterator(inSegmenter::segments)
                    .transform(s -> s.content)
                    .transform(StructureRecords.ofSourceFunction(inSegmenter.getCxnFormatName()));

            // skip records
            for (long i = 0; parsed.hasNext() && i < params.skip; i++) {
                // Skipped records are read and discarded without processing or counting. If the
                // input holds fewer records than skip, the loop stops at the end.
                parsed.next();
            }
            //truncate iterator to fixed number of sources
            if (params.maxCount == null) {
                it = parsed;
            } else {
                // Caps the pipeline at maxCount records; with maxCount 3 over ten records it
                // yields three. The cap is checked before hasNext, so no record beyond the cap is
                // read. Closing delegates to the parsed pipeline.
                it = new CloseableAbstractIterator<StructureRecord>() {
                    long ct = 0;

                    @Override
                    protected StructureRecord computeNext() {
                        if (ct >= params.maxCount) {
                            return endOfData();
                        }
                        if (parsed.hasNext()) {
                            ct++;
                            return parsed.next();
                        } else {
                            return endOfData();
                        }
                    }

                    @Override
                    public void close() throws IllegalStateException {
                        parsed.close();
                    }
                };
            }
        }

        // When present, this sink receives the source text of each failed structure, one per
        // println.
        Optional<CloseableSink<String>> err;
        if (params.err == null) {
            err = Optional.empty();
        } else {
            PrintStream eps = CmdlineUtils.printStreamFromLocation(params.err);
            err = Optional.of(
                    CloseableSinks.wrap(
                            line -> eps.println(line),
                            eps));
        }

        PrintStream ps = CmdlineUtils.printStreamFromLocation(params.out);
        // Output is SDF whatever the input format.
        Function<Molecule, String> molExporter = molExporter("sdf");

        // Parsing happens in getMolecule and the cleaner changes m in place. The measured time
        // covers parsing and optimization but not export. A run of 1250 ms is stored as the string
        // "1250".
        Function<StructureRecord, String> process = s -> {
            long startTime = System.currentTimeMillis();

            Molecule m = s.getMolecule();
            Clean3D cleaner = new Clean3D();
            int ret = cleaner.optimization3D(m, params.opts, null);

            long stopTime = System.currentTimeMillis();

            // A nonzero status becomes an exception, so the record goes to the error handler and
            // is neither printed nor counted as a success.
            if (ret != 0) {
                throw new IllegalArgumentException("Return status is  " + ret);
            }

            // store runtime if property name not null
            if (params.timeprop != null) {
                m.setProperty(params.timeprop, Long.toString(stopTime - startTime));
            }

            // store source if property name not null
            if (params.srcprop != null) {
                m.setProperty(params.srcprop, s.getSource());
            }

            return molExporter.apply(m);
        };

        // Mutable holders are used because the handler lambdas cannot assign captured local
        // variables.
        MutableLong successCount = new MutableLong();
        MutableLong errorCount = new MutableLong();

        ResultHandler<StructureRecord, String> r = (index, record, result) -> {
            successCount.increment();
            ps.print(result);
            return 1;
        };

        ErrorHandler<StructureRecord> e = new ErrorHandler<StructureRecord>() {
            @Override
            public long error(long l, StructureRecord s, Throwable throwable) {
                errorCount.increment();

                System.err.println();
                System.err.println();
                // l is the zero-based index, so the first structure prints as "structure #1".
                System.err.println("Error " + errorCount.getValue() + " @ structure #" + (l + 1) + ":");
                throwable.printStackTrace();
                System.err.println();
                System.err.println("Structure causing error:");
                System.err.println(s.getSource());

                if (err.isPresent()) {
                    err.get().put(s.getSource());
                }

                System.err.println();
                return 1;
            }
        };

        // The lambda stores the timing statistic into the stat object's timestatProcessing field.
        try (SubProgressObserver po = env.progressObserver("CLean3D of " + srclabel, (so, ts) -> so.timestatProcessing = ts)) {
            Processors.processor(1, 10_000, po, env.executorService())
                    .process(it, process, r)
                    .withErrorHandler(e)
                    .launch();
        } finally {
            // Runs even if processing throws, so the input, output and error sink are closed and
            // the counts still reach the statistics. targetCount excludes skipped records.
            it.close();

            ps.close();

            err.ifPresent(CloseableSink::close);

            env.whenStat(stat -> {
                stat.errorCount = errorCount.getValue();
                stat.successCount = successCount.getValue();
                stat.targetCount = errorCount.getValue() + successCount.getValue();
            });
        }

        env.verboseSection(
                "All done.", "",
                "Total execution time: " + env.getRunningTimeInHumanReadable(),
                "Success count:        " + successCount.getValue(),
                "Error count:          " + errorCount.getValue());
    }


    /**
     * Wraps an export IOException unchecked so the exporter can serve as a plain Function.
     */
    public static Function<Molecule, String> molExporter(String format) {
        return input -> {
            try {
                return MolExporter.exportToFormat(input, format);
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        };
    }


    public static void main(String[] args) {
        CliInvocation.parseParameters(args, CleanerCliParameters.class)
                .forAnyHelpParameter(CleanerCliHelp::composeHelp)
                .validateParameters(CleanerCliParameters::validate)
                .statProf(CleanerCliStat.class)
                .launch(CleanerCli::launch);
    }
}

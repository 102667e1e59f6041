/* Stand-in for the framework's CalculatorLogger: writes calculation errors, warnings and run times with the molecule they belong to, to a stream or a file. */
package beldetia.calculator;

import beldetia.formats.MolExporter;
import beldetia.struc.Molecule;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Locale;

/**
 * Logs what went wrong in a calculation, with the molecule. In a line format (smiles, cxsmiles,
 * smarts) an entry is one line: the molecule, the command, the level and the message, separated
 * by tabs. In a record format (sdf, mol, mrv) an entry is the molecule with the tags COMMAND,
 * LEVEL, MESSAGE and PARAMETERS (the command line).
 * <p>
 * Errors, given as exceptions or as messages (what cxcalc reports: an unsupported service, a
 * result that is not OK, a remark), are written at level error and warning; nothing at level off.
 * Run times are written when time logging is on and the time reaches the time limit, at any level
 * but off, marked as warnings.
 */
public class CalculatorLogger {

    /** Log levels, from the least to the most written. */
    public enum Level {
        OFF, ERROR, WARNING
    }

    /** The command line of the run, words separated by spaces; null if not set. */
    protected String cmdParameters = null;

    private final PrintStream out;
    private final boolean ownStream;
    private final String format;
    private Level level = Level.ERROR;
    private boolean timeLogging = false;
    private int timeLimit = 0;

    /**
     * Logs to standard error in SMILES.
     */
    public CalculatorLogger() {
        this(System.err, "smiles");
    }

    /**
     * @param out the stream to log to; it is flushed but not closed by {@link #close()}
     * @param format molecule format of the entries
     */
    public CalculatorLogger(PrintStream out, String format) {
        this.out = out;
        this.ownStream = false;
        this.format = format;
    }

    /**
     * @param fileName the file to log to; it is created anew
     * @param format molecule format of the entries
     * @throws IllegalArgumentException if the file cannot be created
     */
    public CalculatorLogger(String fileName, String format) {
        try {
            this.out = new PrintStream(new FileOutputStream(fileName), true);
        } catch (FileNotFoundException e) {
            throw new IllegalArgumentException("Cannot create log file: " + fileName, e);
        }
        this.ownStream = true;
        this.format = format;
    }

    /**
     * @param args the command line, kept in the entries of record formats
     */
    public void setCommandLineParameters(String[] args) {
        cmdParameters = args == null ? null : String.join(" ", args);
    }

    /**
     * @param level "error", "warning" or "off" (case ignored)
     * @throws IllegalArgumentException for another level
     */
    public void setLogLevel(String level) {
        this.level = Level.valueOf(level.trim().toUpperCase(Locale.ROOT));
    }

    public void setTimeLogging(boolean on) {
        timeLogging = on;
    }

    public boolean isTimeLoggingOn() {
        return timeLogging;
    }

    /**
     * @param limit run times below this many milliseconds are not logged
     */
    public void setTimeLimit(int limit) {
        timeLimit = limit;
    }

    /**
     * Logs the run time of a command on a molecule, if time logging is on and the time reaches
     * the limit.
     * @param molecule the molecule
     * @param command the command
     * @param time milliseconds
     */
    public void log(Molecule molecule, String command, long time) {
        if (timeLogging && time >= timeLimit && level != Level.OFF) {
            log(molecule, Level.WARNING, command, "time: " + time + " ms");
        }
    }

    /**
     * Logs error messages of a command on a molecule (level error).
     * @param molecule the molecule
     * @param command the command, may be null
     * @param messages the messages
     */
    public void log(Molecule molecule, String command, String[] messages) {
        if (level != Level.OFF) {
            log(molecule, Level.ERROR, command, messages);
        }
    }

    /**
     * Logs an error of a command on a molecule (level error).
     * @param molecule the molecule
     * @param command the command
     * @param error what was thrown
     */
    public void log(Molecule molecule, String command, Throwable error) {
        if (level != Level.OFF) {
            String message = error.getMessage() != null ? error.getMessage() : error.toString();
            log(molecule, Level.ERROR, command, message);
        }
    }

    /**
     * Writes one entry; the public log methods call this after the level check.
     * @param molecule the molecule, may be null
     * @param logLevel the level of the entry
     * @param command the command, may be null
     * @param logData the messages
     */
    protected synchronized void log(Molecule molecule, Level logLevel, String command, String... logData) {
        String message = String.join("; ", logData);
        String cmd = command != null ? command : "";
        if (molecule != null && !isLineFormat()) {
            Molecule m = molecule.clone();
            m.setProperty("COMMAND", cmd);
            m.setProperty("LEVEL", logLevel.toString());
            m.setProperty("MESSAGE", message);
            if (cmdParameters != null) {
                m.setProperty("PARAMETERS", cmdParameters);
            }
            try {
                out.print(MolExporter.exportToFormat(m, format));
                out.flush();
                return;
            } catch (IOException e) {
                // written as a line below
            }
        }
        String structure = "";
        if (molecule != null) {
            try {
                structure = MolExporter.exportToFormat(molecule, isLineFormat() ? format : "smiles").trim();
            } catch (IOException e) {
                structure = "?";
            }
        }
        out.println(structure + "\t" + cmd + "\t" + logLevel + "\t" + message);
        out.flush();
    }

    private boolean isLineFormat() {
        String f = format.toLowerCase(Locale.ROOT);
        int k = f.indexOf(':');
        f = k >= 0 ? f.substring(0, k) : f;
        return f.equals("smiles") || f.equals("smi") || f.equals("cxsmiles") || f.equals("smarts");
    }

    /**
     * Closes a log file; a stream given to the constructor is only flushed.
     */
    public void close() {
        if (ownStream) {
            out.close();
        } else {
            out.flush();
        }
    }
}

/* Stand-in for the framework's CustomFormatter: formats log records as one line of time, level, logger and message. */
package beldetia.util.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Writes a log record as "time LEVEL logger: message", with the stack trace of a thrown
 * exception on the following lines.
 */
public class CustomFormatter extends Formatter {

    @Override
    public String format(LogRecord record) {
        StringBuilder sb = new StringBuilder();
        sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(record.getMillis())));
        sb.append(' ').append(record.getLevel());
        if (record.getLoggerName() != null) {
            sb.append(' ').append(record.getLoggerName());
        }
        sb.append(": ").append(formatMessage(record)).append(System.lineSeparator());
        if (record.getThrown() != null) {
            StringWriter sw = new StringWriter();
            record.getThrown().printStackTrace(new PrintWriter(sw));
            sb.append(sw);
        }
        return sb.toString();
    }
}

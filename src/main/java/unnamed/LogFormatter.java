/*
 * Formats each log record as one fixed-width line: the timestamp in the system time zone, the
 * level padded to 7 characters, the message padded to 100, and the thread name in brackets padded
 * to 16. The source class and method follow, and the line ends in CRLF. A thrown exception's full
 * stack trace follows on its own lines.
 */
package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class LogFormatter extends Formatter {

    private DateTimeFormatter dateFormatter =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());

    @Override
    public String format(LogRecord record) {
        String className = record.getSourceClassName();
        String methodName = record.getSourceMethodName();

        StringBuilder sb = new StringBuilder();
        sb.append(dateFormatter.format(Instant.ofEpochMilli(record.getMillis())));
        sb.append("  ");
        String column = record.getLevel().getName();
        sb.append(column);
        // Padding only adds spaces. A longer value is written in full and pushes later columns
        // right; for example, a 120-character message gets no padding.
        for (int i = column.length(); i < 7; ++i) {
            sb.append(' ');
        }
        sb.append("  ");
        column = record.getMessage();
        // A null message is written as the text null so the later columns still line up.
        if (column == null) {
            column = "null";
        }
        sb.append(column);
        for (int i = column.length(); i < 100; ++i) {
            sb.append(' ');
        }
        sb.append("  ");
        column = Thread.currentThread().getName();
        sb.append('[');
        sb.append(column);
        for (int i = column.length(); i < 16; ++i) {
            sb.append(' ');
        }
        sb.append(']');
        sb.append(" at ");
        sb.append(className);
        sb.append('.');
        sb.append(methodName);
        sb.append("()\r\n");

        Throwable throwable = record.getThrown();
        if (throwable != null) {
            sb.append(stackTraceToString(throwable));
            sb.append("\r\n");
        }

        return sb.toString();
    }

    private static String stackTraceToString(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Closing the PrintWriter flushes it into the StringWriter before the text is read.
        t.printStackTrace(pw);
        pw.close();
        return sw.toString();
    }
}

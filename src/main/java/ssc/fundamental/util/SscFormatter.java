/*
 * Turns each log record into one line of time, level, thread, short logger name and message,
 * followed by the stack trace of a thrown exception when there is one; appendThrown is
 * package-visible so XmlrpcFormatter prints traces the same way.
 */
package ssc.fundamental.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line a record for the "ssc" handlers: time, level, thread, logger and message, then the
 * stack trace of a thrown exception.
 */
public class SscFormatter extends Formatter {

    public String format(LogRecord record) {
        StringBuilder sb = new StringBuilder();
        // The thread name is that of the thread running format, not a value stored in the record.
        sb.append(DateUtil.convertFormat(record.getMillis()))
          .append(" [").append(record.getLevel()).append("] [")
          .append(Thread.currentThread().getName()).append("] ")
          .append(shortName(record.getLoggerName())).append(" - ")
          .append(formatMessage(record))
          .append(System.lineSeparator());
        appendThrown(sb, record);
        return sb.toString();
    }

    static String shortName(String loggerName) {
        if (loggerName == null) {
            return "";
        }
        // lastIndexOf gives -1 when there is no dot, so "a.b.Worker" gives "Worker" and "root"
        // stays "root".
        return loggerName.substring(loggerName.lastIndexOf('.') + 1);
    }

    static void appendThrown(StringBuilder sb, LogRecord record) {
        if (record.getThrown() != null) {
            StringWriter sw = new StringWriter();
            record.getThrown().printStackTrace(new PrintWriter(sw));
            sb.append(sw);
        }
    }
}

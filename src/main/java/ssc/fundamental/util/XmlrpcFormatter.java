/*
 * Formats XML-RPC log records as one line of time, XMLRPC tag, level and message, followed by any
 * stack trace.
 */
package ssc.fundamental.util;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line a record for the org.apache.xmlrpc logger, marked XMLRPC.
 */
public class XmlrpcFormatter extends Formatter {

    public String format(LogRecord record) {
        StringBuilder sb = new StringBuilder();
        sb.append(DateUtil.convertFormat(record.getMillis()))
          .append(" [XMLRPC] [").append(record.getLevel()).append("] ")
          .append(formatMessage(record))
          .append(System.lineSeparator());
        // Reuses SscFormatter's trace printing, so traces read the same in both logs.
        SscFormatter.appendThrown(sb, record);
        return sb.toString();
    }
}

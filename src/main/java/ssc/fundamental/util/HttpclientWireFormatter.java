package ssc.fundamental.util;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line a record for the httpclient.wire logger, marked HTTPCLIENT_WIRE.
 */
public class HttpclientWireFormatter extends Formatter {

    public String format(LogRecord record) {
        return DateUtil.convertFormat(record.getMillis()) + " [HTTPCLIENT_WIRE] "
                + formatMessage(record) + System.lineSeparator();
    }
}

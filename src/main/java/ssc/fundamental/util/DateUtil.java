/*
 * Formats times with SimpleDateFormat, building a new formatter on every call; the one-argument
 * convertFormat fixes the pattern that the log formatters use for record times.
 */
package ssc.fundamental.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formatting helpers.
 */
public class DateUtil {

    private static final String DEFAULT_FORMAT = "yyyy.MM.dd HH:mm:ss";

    private DateUtil() {
    }

    public static String getCurrentTime(String format) {
        return convertFormat(new Date(), format);
    }

    /**
     * A time in milliseconds, as "yyyy.MM.dd HH:mm:ss".
     */
    public static String convertFormat(long time) {
        return convertFormat(new Date(time), DEFAULT_FORMAT);
    }

    public static String convertFormat(Date date, String format) {
        // A new SimpleDateFormat per call means no formatter instance is ever shared between calls
        // or threads.
        return new SimpleDateFormat(format).format(date);
    }
}

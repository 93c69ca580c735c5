/*
 * Formats and parses dates through shared SimpleDateFormat instances, one per pattern; each helper
 * catches any exception, prints it and returns null, so callers must check for null. The patterns
 * use the default locale and time zone, and parsing is lenient unless a caller changes a shared
 * formatter.
 */
package cn.lansavio.embc.reading.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    /**
     * Public and shared: changing its time zone or leniency affects dateFormat, dateFormatNow and
     * dateParser alike.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyyMM");
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * exportDbfNameFormat and newPointFormat use the same two-digit-year pattern but are separate
     * objects.
     */
    public static final SimpleDateFormat exportDbfNameFormat = new SimpleDateFormat("yyMMddHHmmss");
    public static final SimpleDateFormat newPointFormat = new SimpleDateFormat("yyMMddHHmmss");
    public static final SimpleDateFormat dateTimeSSSFormat = new SimpleDateFormat("yyyy-MM-dd HH_mm_ss_SSS");
    public static final SimpleDateFormat yyyyMMddHHmmssFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    public static final SimpleDateFormat htDateFormat = new SimpleDateFormat("yyMMdd");
    public static final SimpleDateFormat htTimeFormat = new SimpleDateFormat("HHmm");

    /**
     * Expects epoch milliseconds as decimal text, e.g. "0" gives the epoch instant in the default
     * zone; null or non-numeric text makes parseLong throw, and the method returns null.
     */
    public static String dateTimeFormatFromTimeMillisStr(String timeMillisStr) {
        try {
            return dateTimeFormat.format(new Date(Long.parseLong(timeMillisStr)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * A null date throws inside format, and the method returns null.
     */
    public static String dateTimeFormat(Date date) {
        try {
            return dateTimeFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Lenient parsing lets an out-of-range field roll over, such as a month of 13 moving into the
     * next year, instead of failing; text that does not start with the pattern returns null.
     */
    public static Date dateTimeParser(String dateTimeStr) {
        try {
            return dateTimeFormat.parse(dateTimeStr);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public static String dateFormat(Date date) {
        try {
            return dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Gives the current day in the default zone as yyyy-MM-dd, or null if formatting throws.
     */
    public static String dateFormatNow() {
        Date date = new Date(System.currentTimeMillis());
        if (date == null) {
            return "";

        }
        String dateStr = null;
        try {
            dateStr = dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return dateStr;
    }

    /**
     * Shares the leniency of dateTimeParser, so a day of 32 rolls into the next month rather than
     * returning null.
     */
    public static Date dateParser(String dateStr) {
        try {
            return dateFormat.parse(dateStr);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String yearMonthFormat(Date date) {
        try {
            return yearMonthFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
}

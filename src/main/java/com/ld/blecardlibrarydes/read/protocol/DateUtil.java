/*
 * Static date helpers built on SimpleDateFormat and Calendar, using the default time zone and
 * locale. Each call creates its own SimpleDateFormat, parse errors print a stack trace and give
 * null, and most methods return null for null or blank input. countDays uses getFormatDate to cut
 * both dates to the pattern's precision before counting, and the bound methods turn a date string
 * into the first or last second of that day or hour.
 */
package com.ld.blecardlibrarydes.read.protocol;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    public static final String DATE = "yyyy-MM-dd";

    public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public static final String SHORT_DATE = "yy-MM-dd";

    public static final String SHORT_DATE_TIME = "yy-MM-dd HH:mm:ss";

    public static String formatDateToStr(Date date, String formatType) {
        if (date == null) {
            return null;
        } else {
            DateFormat sdf = new SimpleDateFormat(formatType);
            return sdf.format(date);
        }
    }

    /**
     * Blank text returns null like null does; parse reads from the start of the string, so
     * trailing text after a valid date is ignored.
     */
    public static Date formatStrToDate(String dateStr, String formatType) {
        if (dateStr == null || dateStr.trim().equals("")) {
            return null;
        } else {
            DateFormat sdf = new SimpleDateFormat(formatType);
            try {
                return sdf.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * dateType is a Calendar field such as Calendar.MONTH; a negative amount moves backwards and a
     * null date gives null.
     */
    public static Date addInteger(Date date, int dateType, int amount) {
        Date myDate = null;
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(dateType, amount);
            myDate = calendar.getTime();
        }
        return myDate;
    }

    /**
     * 计算两个日期相差多少天
     *
     * @return int 相差天数
     */
    public static int countDays(Date beginDate, Date endDate, String pattern) {
        // Both dates are cut to the pattern, then the start steps forward a day until it is no
        // longer before the end, so the result is never negative. With DATE, 01:00 one day to
        // 23:00 the next counts 1, where uncut times would count 2.
        int days = 0;
        beginDate = getFormatDate(beginDate, pattern);
        endDate = getFormatDate(endDate, pattern);
        Calendar c_b = Calendar.getInstance();
        Calendar c_e = Calendar.getInstance();
        c_b.setTime(beginDate);
        c_e.setTime(endDate);
        while (c_b.before(c_e)) {
            days++;
            c_b.add(Calendar.DAY_OF_YEAR, 1);
        }
        return days;
    }

    /**
     * Round-trips the date through the pattern text, dropping anything finer than the pattern;
     * with DATE only the day at midnight remains.
     */
    public static Date getFormatDate(Date date, String pattern) {
        Date temp = null;
        if (date == null) {
            return null;
        }
        String str = new SimpleDateFormat(pattern).format(date);
        try {
            temp = new SimpleDateFormat(pattern).parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * Unlike formatDateToStr, there is no null check on date.
     */
    public static String formatGetDay(Date date,String formatStr) {
        SimpleDateFormat format = new SimpleDateFormat(formatStr);
        return format.format(date);
    }


    /**
     * Expects yyyy-MM-dd text; blank or unparseable input gives null, and milliseconds stay zero
     * from parsing.
     */
    public static Date getBeginDate(String temp) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            if (temp == null || temp.trim().equals("")) {
                return null;
            } else {
                Calendar tempStart = Calendar.getInstance();
                tempStart.setTime(sdf.parse(temp));
                tempStart.set(Calendar.HOUR_OF_DAY, 0);
                tempStart.set(Calendar.MINUTE, 0);
                tempStart.set(Calendar.SECOND, 0);
                return tempStart.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Milliseconds stay zero, so instants later within 23:59:59 fall after the returned bound.
     */
    public static Date getEndDate(String temp) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            if (temp == null || temp.trim().equals("")) {
                return null;
            } else {
                Calendar tempEnd = Calendar.getInstance();
                tempEnd.setTime(sdf.parse(temp));
                tempEnd.set(Calendar.HOUR_OF_DAY, 23);
                tempEnd.set(Calendar.MINUTE, 59);
                tempEnd.set(Calendar.SECOND, 59);
                return tempEnd.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Same as getBeginDate but for yyyy-MM-dd HH text, giving the start of that hour.
     */
    public static Date getBeginHour(String temp) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");
            if (temp == null || temp.trim().equals("")) {
                return null;
            } else {
                Calendar tempStart = Calendar.getInstance();
                tempStart.setTime(sdf.parse(temp));
                tempStart.set(Calendar.MINUTE, 0);
                tempStart.set(Calendar.SECOND, 0);
                return tempStart.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Date getEndHour(String temp) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");
            if (temp == null || temp.trim().equals("")) {
                return null;
            } else {
                Calendar tempStart = Calendar.getInstance();
                tempStart.setTime(sdf.parse(temp));
                tempStart.set(Calendar.MINUTE, 59);
                tempStart.set(Calendar.SECOND, 59);
                return tempStart.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    

    
    /**
     * 对某一日期加上addDay天取到新的日期
     * @param startDate
     * @return
     */
    public static Date calDate(Date startDate, int addDay) {
        // A negative addDay goes back, and a null startDate throws in setTime.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        calendar.add(Calendar.DAY_OF_MONTH, addDay);
        return calendar.getTime();
    }
    
    /**
     * 对某一日期加24小时取到新的日期（addHour未使用）
     * @param startHour
     * @param addHour
     * @return
     */
    public static Date calHour(Date startHour,int addHour) {
        // Adding 24 to Calendar.HOUR moves by 24 hours, which differs from the same clock time
        // next day when a daylight-saving change falls between.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startHour);
        calendar.add(Calendar.HOUR, 24);
        return calendar.getTime();
    }
}

/*
 * Formats, parses and shifts dates with SimpleDateFormat and Calendar in the device's default time
 * zone, and measures signed distances between a given time and the current clock. A new formatter
 * or Calendar is built on every call, so no formatter state is shared between callers. Overloads
 * without a pattern fall back to "yyyy/MM/dd HH:mm:ss". Parse failures are logged and turned into
 * null or 0 instead of being thrown.
 */
package com.evsafen.ui.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class JieDateTools {
    /**
     * 今天日期
     *
     * @return yyyy/MM/dd HH:mm:ss
     */
    public static String getTodayString() {
        return getTodayString("yyyy/MM/dd HH:mm:ss");
    }

    /**
     * 今天日期
     *
     * @param dateFormat 日期格式(例如 yyyy/MM/dd HH:mm:ss)
     */
    public static String getTodayString(String dateFormat) {
        Date date = new Date();
        // Without a Locale argument the device's default locale is used, so month names and digits
        // can differ between devices; use the Locale overload for fixed output.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        return formatter.format(date);
    }

    /**
     * 今天日期
     *
     * @param dateFormat 日期格式(例如 yyyy/MM/dd HH:mm:ss)
     * @param locale     語言地區
     */
    public static String getTodayString(String dateFormat, Locale locale) {
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, locale);
        return formatter.format(date);
    }

    /**
     * 取得日期字串
     *
     * @param date Date
     */
    public static String getStringFromDate(Date date) {
        return getStringFromDate(date, "yyyy/MM/dd HH:mm:ss");
    }

    /**
     * 取得日期字串
     *
     * @param date       Date
     * @param dateFormat 日期格式
     */
    public static String getStringFromDate(Date date, String dateFormat) {
        // Formats in the default time zone; a null date throws from SimpleDateFormat.format.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat);
        return dateFormatter.format(date);
    }

    /**
     * 將日期字串轉換成 Date
     *
     * @param dateString 例如 2017/01/01
     */
    public static Date getDateFromString(String dateString, String dateFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Date date = null;
        try {
            // SimpleDateFormat is lenient by default and parses from the start of the string. For
            // example, "2017/01/01" with "yyyy/MM/dd" gives local midnight on 1 January 2017.
            date = sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Null when parsing failed, so callers must check before use.
        return date;
    }

    /**
     * 將 long 時間戳記轉成 date
     */
    public static Date getDateFromTime(long time) {
        Date date = new Date();
        date.setTime(time); // 1409916998998L
        return date;
    }

    /**
     * 取得以時間戳記為標準 yyyy/MM/dd HH:mm:ss 的時間字串
     */
    public static String getDateStringFromTime(long time) {
        return getDateStringFromTime(time, "yyyy/MM/dd HH:mm:ss");
    }

    /**
     * 取得以時間戳記為標準的時間字串
     *
     * @param time       ex:1409916998998L
     * @param dateFormat ex:yyyy/MM/dd HH:mm:ss
     */
    public static String getDateStringFromTime(long time, String dateFormat) {
        Date date = new Date();
        // The timestamp is milliseconds since the epoch (UTC); formatting then shows it in the
        // device's local time zone.
        date.setTime(time); // 1409916998998L
        return getStringFromDate(date, dateFormat);
    }

    /**
     * 從今天算起的日期字串
     */
    public static String getDateFromToday(int days, String dateFormat) {
        Calendar c = Calendar.getInstance();
        // Calendar is lenient, so a DAY_OF_YEAR beyond the year's range rolls into the next or
        // previous year. For example, 30 December plus 5 days gives 4 January of the following
        // year. Negative days move backwards, and the current time of day is kept.
        c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + days);
        SimpleDateFormat df = new SimpleDateFormat(dateFormat);
        return df.format(c.getTime());
    }

    /**
     * 增加小時
     */
    public static Date addHour(Date date, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Adding to Calendar.HOUR shifts by whole hours just as HOUR_OF_DAY does, carrying into
        // the date when needed.
        calendar.add(Calendar.HOUR, hour);
        return calendar.getTime();
    }

    /**
     * 增加分鐘
     */
    public static Date addMinute(Date date, int min) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, min);
        return calendar.getTime();
    }

    /**
     * 增加秒
     */
    public static Date addSecond(Date date, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.SECOND, second);
        return calendar.getTime();
    }

    /**
     * 比較日期大小
     *
     * @param dateFormat dd/MM/yyyy
     * @return if DATE1 > DATE2, return 1 <br>
     * if DATE1 < DATE2, return -1 <br>
     * if DATE1 == DATE2, return 0
     */
    public static int compareDate(String DATE1, String DATE2, String dateFormat) {
        // Both strings must match the same pattern; only the parsed millisecond values are
        // compared.
        SimpleDateFormat df = new SimpleDateFormat(dateFormat);
        try {
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            if (dt1.getTime() > dt2.getTime()) {
                return 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                return -1;
            } else {
                return 0;
            }
        } catch (ParseException e) {
            // After a parse failure the method falls through and returns 0, the same value as for
            // equal dates.
            JiePrint.print(e);
        }
        return 0;
    }

    /**
     * 計算距離現在的秒數
     */
    public static int timeIntervalSinceNowSecond(Date date) {
        // Positive for future times and negative for past ones. Integer division truncates toward
        // zero, so 1999 ms ahead gives 1 and 1500 ms behind gives -1. The cast to int keeps only
        // the low 32 bits of larger values.
        long timeSecond = (date.getTime() - System.currentTimeMillis()) / 1000;
        return (int) timeSecond;
    }

    /**
     * 計算距離現在的秒數
     */
    public static int timeIntervalSinceNowSecond(long time) {
        long timeSecond = (time - System.currentTimeMillis()) / 1000;
        return (int) timeSecond;
    }

    /**
     * 計算距離現在的分鐘
     */
    public static int timeIntervalSinceNowMinute(Date date) {
        // Division happens step by step, with truncation at each step. For example, 119,999 ms
        // gives 119 seconds and then 1 minute.
        long timeMinute = (date.getTime() - System.currentTimeMillis()) / 1000 / 60;
        return (int) timeMinute;
    }

    /**
     * 計算距離現在的分鐘
     */
    public static int timeIntervalSinceNowMinute(long time) {
        long timeMinute = (time - System.currentTimeMillis()) / 1000 / 60;
        return (int) timeMinute;
    }

    /**
     * 計算距離現在的小時
     */
    public static int timeIntervalSinceNowHour(Date date) {
        // Same truncation per step: 7,199,999 ms becomes 7199 s, then 119 min, then 1 hour.
        long timeHour = (date.getTime() - System.currentTimeMillis()) / 1000 / 60 / 60;
        return (int) timeHour;
    }

    /**
     * 計算距離現在的小時
     */
    public static int timeIntervalSinceNowHour(long time) {
        long timeHour = (time - System.currentTimeMillis()) / 1000 / 60 / 60;
        return (int) timeHour;
    }

    /**
     * 取得現在的時間戳
     */
    public static long getTime() {
        // Milliseconds since the epoch, the same clock as System.currentTimeMillis().
        return new Date().getTime();
    }
}

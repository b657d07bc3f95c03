package com.ym.tlifang.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Date helpers of the services. Day strings are "yyyy-MM-dd", months "yyyy-MM", date-times
 * "yyyy-MM-dd HH:mm:ss".
 */
public final class DateUtils {

    private static final String[] PARSE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy-MM"};

    private DateUtils() {
    }

    /** Today as "yyyy-MM-dd". */
    public static String getDate() {
        return formatDate(new Date(), "yyyy-MM-dd");
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /** The date as "yyyy-MM-dd HH:mm:ss". */
    public static String formatDateTime(Date date) {
        return formatDate(date, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * A Date as is, or the text of the object read as "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
     * "yyyy-MM-dd" or "yyyy-MM". Null when it is null or none of them fits.
     */
    public static Date parseDate(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Date) {
            return (Date) value;
        }
        String text = value.toString().trim();
        for (String pattern : PARSE_PATTERNS) {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            sdf.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date date = sdf.parse(text, pos);
            if (date != null && pos.getIndex() == text.length()) {
                return date;
            }
        }
        return null;
    }

    private static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    public static Date addDateNum(Date date, int days) {
        return add(date, Calendar.DATE, days);
    }

    public static Date addDateMinute(Date date, int minutes) {
        return add(date, Calendar.MINUTE, minutes);
    }

    public static Date addDateWeek(Date date, int weeks) {
        return add(date, Calendar.WEEK_OF_YEAR, weeks);
    }

    public static Date addDateYear(Date date, int years) {
        return add(date, Calendar.YEAR, years);
    }

    /** The same day and time one month later (the 31st becomes the month's last day). */
    public static Date getNextMonth(Date date) {
        return add(date, Calendar.MONTH, 1);
    }

    /** The weekday in English, "Mon" ... "Sun". */
    public static String getDateWeek(Date date) {
        return new SimpleDateFormat("EEE", Locale.ENGLISH).format(date);
    }

    /** The Monday of the date's week (weeks run Monday to Sunday), at the same time of day. */
    public static Date getThisWeekMonday(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int fromMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        calendar.add(Calendar.DATE, -fromMonday);
        return calendar.getTime();
    }

    /** The day of month as "dd". */
    public static String getDay(Date date) {
        return formatDate(date, "dd");
    }

    /** The day of month ("dd") of a date string. */
    public static String getDay(String date) {
        return getDay(parseDate(date));
    }

    /** type "day" gives "yyyy-MM-dd", "month" "yyyy-MM", "year" "yyyy". */
    public static String getYearMonthStr(Date date, String type) {
        if ("year".equals(type)) {
            return formatDate(date, "yyyy");
        }
        if ("month".equals(type)) {
            return formatDate(date, "yyyy-MM");
        }
        return formatDate(date, "yyyy-MM-dd");
    }

    /** Moves a date string on by num days, months or years (type as in getYearMonthStr) and formats it the same way. */
    public static String getForwardDateStr(String dateStr, int num, String type) {
        int field = "year".equals(type) ? Calendar.YEAR : "month".equals(type) ? Calendar.MONTH : Calendar.DATE;
        return getYearMonthStr(add(parseDate(dateStr), field, num), type);
    }

    /** [month "yyyy-MM", number of days in that month] of a date string. */
    public static List monthAndDayTime(String dateStr) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parseDate(dateStr));
        List list = new ArrayList();
        list.add(formatDate(calendar.getTime(), "yyyy-MM"));
        list.add(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return list;
    }

    public static boolean isLastDayOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH) == calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** The first day ("yyyy-MM-01") of the month num months after the date string's month. */
    public static String getMonthBegin(String dateStr, int num) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parseDate(dateStr));
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, num);
        return formatDate(calendar.getTime(), "yyyy-MM-dd");
    }

    /** True when both dates fall on the same calendar day; false when either is null. */
    public static boolean isSameDay(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return false;
        }
        return formatDate(date1, "yyyy-MM-dd").equals(formatDate(date2, "yyyy-MM-dd"));
    }

    public static boolean sameDay(Date date1, Date date2) {
        return isSameDay(date1, date2);
    }

    /**
     * True when the times of day of [begin1, end1] and [begin2, end2] overlap (touching ends do
     * not), whatever their days: each range starts at its begin's time of day and lasts as long
     * as it does.
     */
    public static boolean periodDate(Date begin1, Date end1, Date begin2, Date end2) {
        long start1 = timeOfDay(begin1);
        long finish1 = start1 + (end1.getTime() - begin1.getTime());
        long start2 = timeOfDay(begin2);
        long finish2 = start2 + (end2.getTime() - begin2.getTime());
        return start1 < finish2 && start2 < finish1;
    }

    private static long timeOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return ((calendar.get(Calendar.HOUR_OF_DAY) * 60L + calendar.get(Calendar.MINUTE)) * 60L
                + calendar.get(Calendar.SECOND)) * 1000L + calendar.get(Calendar.MILLISECOND);
    }

    /** True when nowTime lies within [startTime, endTime]. */
    public static boolean isEffectiveDate(Date nowTime, Date startTime, Date endTime) {
        return !nowTime.before(startTime) && !nowTime.after(endTime);
    }

    /** 1 when date1 is later than date2, -1 when earlier, 0 when equal. */
    public static int compareDate(Date date1, Date date2) {
        return Integer.signum(date1.compareTo(date2));
    }

    /** "yyyy-MM-dd HH:mm-HH:mm", or "yyyy-MM-dd HH:mm-yyyy-MM-dd HH:mm" when the end is on another day. */
    public static String getBeginTimeBetweenEndTime(Date beginTime, Date endTime) {
        String end = isSameDay(beginTime, endTime) ? formatDate(endTime, "HH:mm") : formatDate(endTime, "yyyy-MM-dd HH:mm");
        return formatDate(beginTime, "yyyy-MM-dd HH:mm") + "-" + end;
    }

    /** The date of a unix timestamp in seconds. */
    public static Date getDateByUnixTimestamp(Long timestamp) {
        return new Date(timestamp * 1000L);
    }
}

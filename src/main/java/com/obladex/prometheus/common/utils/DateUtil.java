package com.obladex.prometheus.common.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.obladex.prometheus.R;
import com.obladex.prometheus.app.PrometheusApplication;
import com.obladex.prometheus.model.DayRange;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers. Days are written as "yyyy-MM-dd", timestamps are seconds since 1970 and time zone
 * offsets are seconds east of GMT.
 */
public class DateUtil {

    private static final String DAY_FORMAT = "yyyy-MM-dd";

    private static final long SECONDS_OF_A_DAY = 24 * 3600;

    public static int getCurrentTimeInSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static long getCurrentMillionSeconds() {
        return System.currentTimeMillis();
    }

    public static long getTimeBeforeDays(int days) {
        return System.currentTimeMillis() / 1000 - days * SECONDS_OF_A_DAY;
    }

    public static Calendar calendarAtGMT0() {
        return Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    }

    public static boolean is24hFormat() {
        return android.text.format.DateFormat.is24HourFormat(PrometheusApplication.getContext());
    }

    /**
     * The day of the calendar in its own time zone.
     */
    public static String dateFormat(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat(DAY_FORMAT, Locale.US);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    public static String dateFormat(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Null when the text is null or not a day.
     */
    public static Date toDate(String day) {
        return toDate(day, TimeZone.getDefault());
    }

    public static Date toDate(String day, TimeZone timeZone) {
        if (day == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(DAY_FORMAT, Locale.US);
        format.setTimeZone(timeZone);
        try {
            return format.parse(day);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date convertToDateInGMT0(String date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static boolean isToday(String day) {
        return dateFormat(Calendar.getInstance()).equals(day);
    }

    public static Date getTimesOfCurrentMorning() {
        Calendar calendar = Calendar.getInstance();
        setStartOfDay(calendar);
        return calendar.getTime();
    }

    private static void setStartOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Full weekday name of the day that lies dayOffset days after the given day.
     */
    public static String getSpecificMonthWeekDay(String day, int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(toDate(day));
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(calendar.getTime());
    }

    /**
     * The calendar day (in the calendar's zone) that holds the calendar's time: its name, first
     * second and last second.
     */
    public static DayRange getTimeIntervalSince1970(Calendar calendar) {
        Calendar start = (Calendar) calendar.clone();
        setStartOfDay(start);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 1);
        return new DayRange(dateFormat(start), start.getTimeInMillis() / 1000,
                end.getTimeInMillis() / 1000 - 1);
    }

    public static DayRange getSpecificDayRange(long timestamp) {
        return getSpecificDayRange(timestamp, TimeZone.getDefault());
    }

    public static DayRange getSpecificDayRange(long timestamp, TimeZone timeZone) {
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(timestamp * 1000);
        return getTimeIntervalSince1970(calendar);
    }

    /**
     * Whole local days from the day of start to the day of end, both in seconds.
     */
    public static int intervalDays(long start, long end) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(start * 1000);
        setStartOfDay(calendar);
        int days = 0;
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        while (calendar.getTimeInMillis() / 1000 <= end) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            days++;
        }
        return days;
    }

    /**
     * {first day, last day}: the itemCount days ending on the day of the calendar.
     */
    public static String[] getDayRangeByMonth(Calendar calendar, int itemCount) {
        Calendar day = (Calendar) calendar.clone();
        String end = dateFormat(day);
        day.add(Calendar.DAY_OF_MONTH, -(itemCount - 1));
        return new String[]{dateFormat(day), end};
    }

    /**
     * Every day from range[0] to range[1], both included, oldest first.
     */
    public static List<String> buildDayRangeSet(String[] range) {
        List<String> days = new ArrayList<String>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(toDate(range[0]));
        String day = dateFormat(calendar);
        while (day.compareTo(range[1]) <= 0) {
            days.add(day);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            day = dateFormat(calendar);
        }
        return days;
    }

    public static int getCurrentTimezoneOffset() {
        return getTimeZoneOffset(TimeZone.getDefault(), System.currentTimeMillis());
    }

    /**
     * Offset in seconds of the zone at the given time in milliseconds.
     */
    public static int getTimeZoneOffset(TimeZone timeZone, long timeInMillis) {
        return timeZone.getOffset(timeInMillis) / 1000;
    }

    public static TimeZone getTimeZoneByOffset(long offsetInSeconds) {
        return TimeZone.getTimeZone(getTimezoneStringFromTimezoneOffset(offsetInSeconds));
    }

    /**
     * "GMT+hh:mm" for an offset in seconds, e.g. -12600 gives "GMT-03:30".
     */
    public static String getTimezoneStringFromTimezoneOffset(double offsetInSeconds) {
        long minutes = Math.round(Math.abs(offsetInSeconds) / 60);
        return String.format(Locale.US, "GMT%s%02d:%02d", offsetInSeconds < 0 ? "-" : "+",
                minutes / 60, minutes % 60);
    }

    public static String convertTimestampDateStringWithFormat(long timestamp, long offsetInSeconds,
                                                              SimpleDateFormat format) {
        format.setTimeZone(getTimeZoneByOffset(offsetInSeconds));
        return format.format(new Date(timestamp * 1000));
    }

    /**
     * Time of day of the timestamp at the offset, in the user's 12 or 24 hour form.
     */
    public static String convertTimestampToHourAndMinuteFormat(long timestamp, long offsetInSeconds) {
        return convertTimestampDateStringWithFormat(timestamp, offsetInSeconds, timeFormat());
    }

    private static SimpleDateFormat timeFormat() {
        return new SimpleDateFormat(is24hFormat() ? "HH:mm" : "h:mm a", Locale.getDefault());
    }

    /**
     * Time of day for seconds since midnight, e.g. 27000 gives 07:30 (7:30 AM).
     */
    public static String convertSecondsToHourAndMinuteFormat(int secondsOfDay) {
        return formatTime(secondsOfDay / 3600 % 24, secondsOfDay / 60 % 60);
    }

    public static String formatTime(int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTimeInMillis((hourOfDay * 60L + minute) * 60 * 1000);
        SimpleDateFormat format = timeFormat();
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    public static String getCurrentTimeText() {
        return timeFormat().format(new Date());
    }

    /**
     * Today at the given hour and minute.
     */
    public static Calendar getSpecTimeWithHourAndMinute(int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static Calendar getSpecTimeAfterMinutes(int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, minutes);
        return calendar;
    }

    /**
     * "7h 5m 30s" for 25530 seconds; leading zero parts are left out.
     */
    public static String convertSecondsToTimeDisplayFormatWithSec(long seconds) {
        long hours = seconds / 3600, minutes = seconds / 60 % 60, secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%dh %dm %ds", hours, minutes, secs);
        } else if (minutes > 0) {
            return String.format(Locale.US, "%dm %ds", minutes, secs);
        }
        return String.format(Locale.US, "%ds", secs);
    }

    /**
     * "7h 30m" for 450 minutes, "45m" under an hour.
     */
    public static String convertMinutesToHoursAndMinutes(long minutes) {
        return minutes >= 60 ? String.format(Locale.US, "%dh %dm", minutes / 60, minutes % 60)
                : String.format(Locale.US, "%dm", minutes);
    }

    /**
     * Like convertMinutesToHoursAndMinutes with the app's short unit names.
     */
    public static String convertMinutesToHoursAndMinutesWithUnit(long minutes) {
        android.content.Context context = PrometheusApplication.getContext();
        String minutesPart = (minutes % 60) + context.getString(R.string.minutes_shortest);
        return minutes >= 60 ? (minutes / 60) + context.getString(R.string.hours_shortest) + " " + minutesPart
                : minutesPart;
    }

    /**
     * For goals: "8h" when there are no minutes left over, otherwise as with unit.
     */
    public static String convertMinutesToHoursAndMinutesForCritical(long minutes) {
        if (minutes >= 60 && minutes % 60 == 0) {
            return (minutes / 60) + PrometheusApplication.getContext().getString(R.string.hours_shortest);
        }
        return convertMinutesToHoursAndMinutesWithUnit(minutes);
    }

    /**
     * Shrinks the unit letters of a duration such as "7h 30m" so the numbers stand out; small
     * texts shrink them less.
     */
    public static SpannableString convertSleepCardFormatString(String duration, boolean small) {
        SpannableString text = new SpannableString(duration);
        float proportion = small ? 0.7f : 0.5f;
        int i = 0;
        while (i < duration.length()) {
            int start = i;
            boolean digit = Character.isDigit(duration.charAt(i));
            while (i < duration.length() && Character.isDigit(duration.charAt(i)) == digit) {
                i++;
            }
            if (!digit) {
                text.setSpan(new RelativeSizeSpan(proportion), start, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }
}

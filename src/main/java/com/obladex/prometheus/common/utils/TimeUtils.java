package com.obladex.prometheus.common.utils;

import android.content.Context;

import com.obladex.prometheus.R;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Clock helpers. Timestamps are seconds since 1970 and offsets seconds east of GMT.
 */
public class TimeUtils {

    private static final long SECONDS_OF_A_DAY = 24 * 3600;

    public static TimeZone getTimeZoneByOffset(long offsetInSeconds) {
        return DateUtil.getTimeZoneByOffset(offsetInSeconds);
    }

    /**
     * Minutes since local midnight of the timestamp at the offset, e.g. 08:30 gives 510.
     */
    public static long getMinutesOfDay(long timestamp, long offsetInSeconds) {
        long secondsOfDay = ((timestamp + offsetInSeconds) % SECONDS_OF_A_DAY + SECONDS_OF_A_DAY) % SECONDS_OF_A_DAY;
        return secondsOfDay / 60;
    }

    public static int getCurrentMinutes() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    public static String getAmPm(int hourOfDay) {
        return hourOfDay < 12 ? "AM" : "PM";
    }

    /**
     * "h:mm" on a 12 hour clock: 0 and 12 both show as 12.
     */
    public static String get12HourClock(int hourOfDay, int minute) {
        int hour = hourOfDay % 12 == 0 ? 12 : hourOfDay % 12;
        return String.format(Locale.US, "%d:%02d", hour, minute);
    }

    /**
     * Time of day of the timestamp at the offset, in the user's 12 or 24 hour form.
     */
    public static String convertNormalTime(long timestamp, int offsetInSeconds) {
        return DateUtil.convertTimestampToHourAndMinuteFormat(timestamp, offsetInSeconds);
    }

    /**
     * "1 hour 30 minutes", "45 minutes": hours and minutes with their words, leaving out a zero part.
     */
    public static String convertSecondsToFriendlyTimeStr(Context context, int seconds) {
        int hours = seconds / 3600, minutes = seconds / 60 % 60;
        StringBuilder text = new StringBuilder();
        if (hours > 0) {
            text.append(hours).append(' ').append(context.getString(hours == 1 ? R.string.hour : R.string.hours));
        }
        if (minutes > 0 || hours == 0) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(minutes).append(' ').append(context.getString(R.string.minutes));
        }
        return text.toString();
    }
}

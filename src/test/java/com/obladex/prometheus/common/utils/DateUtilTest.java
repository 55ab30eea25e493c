/*
 * Checks DateUtil's day bounds across a daylight-saving change and a month end, and TimeUtils'
 * conversion of a timestamp plus an offset to local minutes.
 */
package com.obladex.prometheus.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.obladex.prometheus.model.DayRange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateUtilTest {

    @Test
    public void dayRangeFollowsTheZonesOwnMidnight() {
        // 2021-03-14 10:00 in New York, the day clocks move forward: that day lasts 23 hours.
        TimeZone newYork = TimeZone.getTimeZone("America/New_York");
        DayRange day = DateUtil.getSpecificDayRange(1615730400L, newYork);
        assertEquals("2021-03-14", day.day);
        // Local midnight at -05:00 lies 9 real hours (32400 s) before 10:00 at -04:00, because the
        // 02:00 hour is skipped.
        assertEquals(1615698000L, day.startTime);
        // endTime is the day's last second, so a length of 82800 s gives a difference of 82799.
        assertEquals(23 * 3600 - 1, day.endTime - day.startTime);
    }

    @Test
    public void dayRangeSetCrossesMonthEnds() {
        // The two dates are the ends, and the leap day 2024-02-29 between them is filled in.
        assertArrayEquals(new Object[]{"2024-02-28", "2024-02-29", "2024-03-01"},
                DateUtil.buildDayRangeSet(new String[]{"2024-02-28", "2024-03-01"}).toArray());
    }

    @Test
    public void minutesOfDayUseTheSessionsOffset() {
        // 00:30 GMT is 19:30 the day before at -05:00.
        assertEquals(19 * 60 + 30, TimeUtils.getMinutesOfDay(1800, -5 * 3600));
        // -12600 s is minus three and a half hours.
        assertEquals("GMT-03:30", DateUtil.getTimezoneStringFromTimezoneOffset(-12600));
    }
}

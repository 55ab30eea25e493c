package com.obladex.prometheus.ui.home.uidata;

import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.model.SleepSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A sleep session as the sleep card and graph show it, at the day's timezone offset. The empty
 * instance has no session: it stands for a day without sleep, or in load state 1 for a day still
 * loading.
 */
public class SleepUIData {

    private static final int LEGEND_COUNT = 5;

    private SleepSession mSleepSession;
    private int mTimezoneOffset;
    private int mLoadState;

    public SleepUIData() {
    }

    public SleepUIData(SleepSession sleepSession, int timezoneOffset) {
        mSleepSession = sleepSession;
        mTimezoneOffset = timezoneOffset;
    }

    public SleepSession getSleepSession() {
        return mSleepSession;
    }

    public int getTimezoneOffset() {
        return mTimezoneOffset;
    }

    public int getLoadState() {
        return mLoadState;
    }

    public void setLoadState(int loadState) {
        mLoadState = loadState;
    }

    public long getEndTime() {
        return mSleepSession.getEditingEndTime();
    }

    public String getStartTimeStr() {
        return DateUtil.convertTimestampToHourAndMinuteFormat(mSleepSession.getEditingStartTime(), mTimezoneOffset);
    }

    public String getEndTimeStr() {
        return DateUtil.convertTimestampToHourAndMinuteFormat(mSleepSession.getEditingEndTime(), mTimezoneOffset);
    }

    /**
     * Hours and minutes asleep, e.g. "7:05".
     */
    public String getTotalMinsStr() {
        int minutes = mSleepSession.getSleepDuration() / 60;
        return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60);
    }

    public String getAwakeMinsStr() {
        return PrometheusUtils.getSleepTime(mSleepSession.getAwakeDuration() / 60);
    }

    public String getLightSleepMinsStr() {
        return PrometheusUtils.getSleepTime(mSleepSession.getLightSleepDuration() / 60);
    }

    public String getDeepSleepMinsStr() {
        return PrometheusUtils.getSleepTime(mSleepSession.getDeepSleepSecs() / 60);
    }

    /**
     * The recorded span, its last minute included, with the session's state changes.
     */
    public TimelineItemSleepSessionData getSessionData() {
        return new TimelineItemSleepSessionData(getRealDuration(), mSleepSession.getSleepStateChanges());
    }

    /**
     * Five times of day evenly spread over the recorded span, first and last at its ends.
     */
    public List<String> getSleepLegends() {
        List<String> legends = new ArrayList<>();
        long duration = getRealDuration();
        for (int i = 0; i < LEGEND_COUNT; i++) {
            long time = mSleepSession.getRealStartTime() + duration * i / (LEGEND_COUNT - 1);
            legends.add(DateUtil.convertTimestampToHourAndMinuteFormat(time, mTimezoneOffset));
        }
        return legends;
    }

    private long getRealDuration() {
        return mSleepSession.getRealEndTime() - mSleepSession.getRealStartTime() + 60;
    }
}

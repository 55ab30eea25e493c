package com.obladex.prometheus.domain.tagsession;

import com.obladex.prometheus.database.SleepDayQueryManager;
import com.obladex.prometheus.domain.UseCase;
import com.obladex.prometheus.model.SleepDay;
import com.obladex.prometheus.model.SleepSession;
import com.obladex.prometheus.service.HomeDataLoader;
import com.squareup.otto.Bus;

/**
 * Adds a sleep the user entered by hand (tracking method 2, all of it counted as sleep) to its
 * day, creating the day at the given offset when none is stored, and adds its length to the day's.
 */
public class TagSleepSessionUseCaseImpl extends UseCase {
    private final HomeDataLoader mHomeDataLoader = HomeDataLoader.getInstance();
    private final String mDate;
    private final int mTimezoneOffset;
    private final int mStartTime;
    private final int mEndTime;

    /**
     * @param startTime the sleep start (epoch seconds)
     * @param endTime   the start of its last minute (epoch seconds)
     */
    public TagSleepSessionUseCaseImpl(Bus bus, String date, int timezoneOffset, int startTime, int endTime) {
        super(bus);
        mDate = date;
        mTimezoneOffset = timezoneOffset;
        mStartTime = startTime;
        mEndTime = endTime;
    }

    @Override
    protected boolean run() {
        SleepDayQueryManager queryManager = SleepDayQueryManager.getInstance();
        SleepDay day = queryManager.findSleepDayByDay(mDate, false);
        if (day == null) {
            day = SleepDay.createEmptyInstance();
            day.setDate(mDate);
            day.setTimezoneOffset(mTimezoneOffset);
        }
        // The last minute counts, as in the sessions the algorithm builds.
        int duration = mEndTime - mStartTime + 60;
        day.setSleepDuration(day.getSleepDuration() + duration);
        day.setLightSleepDuration(day.getLightSleepDuration() + duration);
        day.setLastSessionEndTime(Math.max(day.getLastSessionEndTime(), mEndTime));
        SleepSession session = new SleepSession();
        session.setRealStartTime(mStartTime);
        session.setRealEndTime(mEndTime);
        session.setTimestamp(mStartTime);
        session.setSleepSecs(duration);
        session.setTrackingMethod(2);
        session.setSleepDay(day);
        session.buildJson();
        if (!queryManager.save(day) || !queryManager.save(session)) {
            return false;
        }
        mHomeDataLoader.reloadDataAfterEditSleepSession(queryManager.findSleepDayByDay(mDate, false));
        return true;
    }

    @Override
    protected void onResult(boolean success) {
        mBus.post(new TagSleepSessionEvent(success));
    }
}

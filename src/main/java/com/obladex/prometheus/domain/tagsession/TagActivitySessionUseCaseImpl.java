package com.obladex.prometheus.domain.tagsession;

import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.database.ActivityDayQueryManager;
import com.obladex.prometheus.domain.UseCase;
import com.obladex.prometheus.model.ActivityDay;
import com.obladex.prometheus.model.ActivitySession;
import com.obladex.prometheus.service.HomeDataLoader;
import com.squareup.otto.Bus;

/**
 * Adds a session the user tagged by hand (tracking method 2) to its day, creating the day in the
 * current timezone when none is stored, and adds its duration to the day's.
 */
public class TagActivitySessionUseCaseImpl extends UseCase {
    // Taken on the main thread: the loader binds its handler to its first caller's looper.
    private final HomeDataLoader mHomeDataLoader = HomeDataLoader.getInstance();
    private final String mDate;
    private final int mStartTime;
    private final int mDuration;
    private final int mActivityType;
    private final int mIntensity;

    /**
     * @param startTime the session start (epoch seconds)
     * @param duration  seconds, the last minute included
     */
    public TagActivitySessionUseCaseImpl(Bus bus, String date, int startTime, int duration, int activityType, int intensity) {
        super(bus);
        mDate = date;
        mStartTime = startTime;
        mDuration = duration;
        mActivityType = activityType;
        mIntensity = intensity;
    }

    @Override
    protected boolean run() {
        ActivityDayQueryManager queryManager = ActivityDayQueryManager.getInstance();
        ActivityDay day = queryManager.findActivityDayByDay(mDate);
        if (day == null) {
            day = ActivityDay.createEmptyInstance();
            day.setDate(mDate);
            day.setTimezoneOffset(DateUtil.getCurrentTimezoneOffset());
        }
        day.setDuration(day.getDuration() + mDuration);
        ActivitySession session = ActivitySession.buildEmptyData(mStartTime);
        session.setDuration(mDuration);
        session.setActivityType(mActivityType);
        session.setIntensityLevel(mIntensity);
        session.setTrackingMethod(2);
        session.setActivityDay(day);
        if (!queryManager.save(day) || !queryManager.save(session)) {
            return false;
        }
        mHomeDataLoader.reloadDataAfterTagActivitySession(queryManager.findActivityDayByDay(mDate));
        return true;
    }

    @Override
    protected void onResult(boolean success) {
        mBus.post(new TagActivitySessionEvent(success));
    }
}

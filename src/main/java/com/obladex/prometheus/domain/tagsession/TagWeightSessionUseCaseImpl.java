/*
 * A use case whose run does the database work and returns whether it succeeded, and whose onResult
 * posts a TagWeightSessionEvent with the success flag it is given. run finds or creates the
 * WeightDay for the date, saves a new WeightSession attached to it, then has HomeDataLoader
 * rebuild that day from a fresh query.
 */
package com.obladex.prometheus.domain.tagsession;

import com.obladex.prometheus.database.WeightDayQueryManager;
import com.obladex.prometheus.domain.UseCase;
import com.obladex.prometheus.model.WeightDay;
import com.obladex.prometheus.model.WeightSession;
import com.obladex.prometheus.service.HomeDataLoader;
import com.squareup.otto.Bus;

/**
 * Adds a weight reading (pounds) the user entered to its day, creating the day at the given offset
 * when none is stored.
 */
public class TagWeightSessionUseCaseImpl extends UseCase {
    /**
     * Obtained when the use case is constructed, on the constructing thread.
     */
    private final HomeDataLoader mHomeDataLoader = HomeDataLoader.getInstance();
    private final String mDate;
    /**
     * Used only when the day has to be created; an existing day keeps its own offset.
     */
    private final int mTimezoneOffset;
    private final int mTimestamp;
    private final double mWeight;

    public TagWeightSessionUseCaseImpl(Bus bus, String date, int timezoneOffset, int timestamp, double weight) {
        super(bus);
        mDate = date;
        mTimezoneOffset = timezoneOffset;
        mTimestamp = timestamp;
        mWeight = weight;
    }

    @Override
    protected boolean run() {
        WeightDayQueryManager queryManager = WeightDayQueryManager.getInstance();
        WeightDay day = queryManager.findWeightDayByDate(mDate);
        // The new day is saved before the session so the session refers to a stored day; if this
        // save fails, nothing else is written.
        if (day == null) {
            day = WeightDay.createEmptyInstance();
            day.setDate(mDate);
            day.setTimezoneOffset(mTimezoneOffset);
            if (!queryManager.save(day)) {
                return false;
            }
        }
        WeightSession session = new WeightSession();
        session.setTimestamp(mTimestamp);
        session.setWeight(mWeight);
        session.setWeightDay(day);
        // A day created above is not removed when this save fails.
        if (!queryManager.save(session)) {
            return false;
        }
        // The day is read again after both saves rather than passing the local day object.
        mHomeDataLoader.reloadDataAfterTagWeightSession(queryManager.findWeightDayByDate(mDate));
        return true;
    }

    @Override
    protected void onResult(boolean success) {
        // Posted whatever the outcome; subscribers read the flag to tell success from failure.
        mBus.post(new TagWeightSessionEvent(success));
    }
}

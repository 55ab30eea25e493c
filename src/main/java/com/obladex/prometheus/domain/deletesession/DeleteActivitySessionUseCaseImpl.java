/*
 * run, on the JobExecutor thread, looks up the session's day by date, stores the session flagged
 * deleted, subtracts its figures from the day and stores the day, then reloads the day and that
 * date's timeline day for HomeDataLoader. onResult posts the outcome as a
 * DeleteActivitySessionEvent.
 */
package com.obladex.prometheus.domain.deletesession;

import com.obladex.prometheus.database.ActivityDayQueryManager;
import com.obladex.prometheus.database.QueryManager;
import com.obladex.prometheus.domain.UseCase;
import com.obladex.prometheus.model.ActivityDay;
import com.obladex.prometheus.model.ActivitySession;
import com.obladex.prometheus.model.TimelineDay;
import com.obladex.prometheus.service.HomeDataLoader;
import com.squareup.otto.Bus;

import java.util.List;

/**
 * Marks an activity session deleted (the row stays, flagged like the server's deleted sessions)
 * and takes its points, steps, calories, distance and duration off its day's totals.
 */
public class DeleteActivitySessionUseCaseImpl extends UseCase {
    // Taken on the main thread: the loader binds its handler to its first caller's looper.
    private final HomeDataLoader mHomeDataLoader = HomeDataLoader.getInstance();
    private final ActivitySession mSession;

    public DeleteActivitySessionUseCaseImpl(Bus bus, ActivitySession session) {
        super(bus);
        mSession = session;
    }

    @Override
    protected boolean run() {
        ActivityDayQueryManager queryManager = ActivityDayQueryManager.getInstance();
        String date = mSession.getActivityDay().getDate();
        ActivityDay day = queryManager.findActivityDayByDay(date);
        mSession.setDeleted(true);
        // With no stored day the run fails before anything is saved, though the session object
        // stays flagged.
        if (day == null || !queryManager.save(mSession)) {
            return false;
        }
        // Each total drops by the session's own value: 5000 day steps less a 1200-step session
        // leaves 3800.
        day.setPoints(day.getPoints() - mSession.getPoints());
        day.setSteps(day.getSteps() - mSession.getSteps());
        day.setCalories(day.getCalories() - mSession.getCalories());
        day.setDistance(day.getDistance() - mSession.getDistance());
        day.setDuration(day.getDuration() - mSession.getDuration());
        if (!queryManager.save(day)) {
            return false;
        }
        // Read back so that the loader gets the day as stored.
        day = queryManager.findActivityDayByDay(date);
        List<TimelineDay> timelineDays = QueryManager.getInstance().findTimelineDay(date, date);
        mHomeDataLoader.reloadDataAfterEditActivitySession(day,
                timelineDays.isEmpty() ? TimelineDay.createEmptyInstance() : timelineDays.get(0));
        return true;
    }

    @Override
    protected void onResult(boolean success) {
        mBus.post(new DeleteActivitySessionEvent(success));
    }
}

package com.obladex.prometheus.domain.savesession;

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
 * Stores the edits of an activity session: the edited copy's values and its edited range (the end
 * being the start of the last minute) go into the stored session, and the day's cards are rebuilt.
 */
public class SaveActivitySessionUseCaseImpl extends UseCase {
    // Taken on the main thread: the loader binds its handler to its first caller's looper.
    private final HomeDataLoader mHomeDataLoader = HomeDataLoader.getInstance();
    private final ActivitySession mSession;
    private final ActivitySession mEditingSession;

    public SaveActivitySessionUseCaseImpl(Bus bus, ActivitySession session, ActivitySession editingSession) {
        super(bus);
        mSession = session;
        mEditingSession = editingSession;
    }

    @Override
    protected boolean run() {
        int startTime = mEditingSession.getEditingStartTime();
        int endTime = mEditingSession.getEditingEndTime();
        mSession.updateFrom(mEditingSession);
        mSession.setStartTime(startTime);
        mSession.setDuration(endTime - startTime + 60);
        mSession.setEditingStartTime(0);
        mSession.setEditingEndTime(0);
        if (!ActivityDayQueryManager.getInstance().save(mSession)) {
            return false;
        }
        String date = mSession.getActivityDay().getDate();
        ActivityDay day = ActivityDayQueryManager.getInstance().findActivityDayByDay(date);
        List<TimelineDay> timelineDays = QueryManager.getInstance().findTimelineDay(date, date);
        mHomeDataLoader.reloadDataAfterEditActivitySession(day,
                timelineDays.isEmpty() ? TimelineDay.createEmptyInstance() : timelineDays.get(0));
        return true;
    }

    @Override
    protected void onResult(boolean success) {
        mBus.post(new SaveActivitySessionEvent(success));
    }
}

package com.obladex.prometheus.domain.deletesession;

import com.obladex.prometheus.database.SleepDayQueryManager;
import com.obladex.prometheus.domain.UseCase;
import com.obladex.prometheus.model.SleepDay;
import com.obladex.prometheus.model.SleepSession;
import com.obladex.prometheus.service.HomeDataLoader;
import com.squareup.otto.Bus;

/**
 * Marks a sleep session deleted, takes its figures off its day's and rebuilds the day's cards.
 */
public class DeleteSleepSessionUseCaseImpl extends UseCase {
    // Taken on the main thread: the loader binds its handler to its first caller's looper.
    private final HomeDataLoader mHomeDataLoader = HomeDataLoader.getInstance();
    private final SleepSession mSession;

    public DeleteSleepSessionUseCaseImpl(Bus bus, SleepSession session) {
        super(bus);
        mSession = session;
    }

    @Override
    protected boolean run() {
        mSession.setDeleted(true);
        SleepDayQueryManager queryManager = SleepDayQueryManager.getInstance();
        SleepDay day = queryManager.findSleepDayByDay(mSession.getSleepDay().getDate(), false);
        day.addSessionFigures(mSession, -1);
        if (!queryManager.save(mSession) || !queryManager.save(day)) {
            return false;
        }
        mHomeDataLoader.reloadDataAfterEditSleepSession(
                queryManager.findSleepDayByDay(mSession.getSleepDay().getDate(), false));
        return true;
    }

    @Override
    protected void onResult(boolean success) {
        mBus.post(new DeleteSleepSessionEvent(success));
    }
}

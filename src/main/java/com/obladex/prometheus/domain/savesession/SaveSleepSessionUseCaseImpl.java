package com.obladex.prometheus.domain.savesession;

import com.obladex.prometheus.database.SleepDayQueryManager;
import com.obladex.prometheus.domain.UseCase;
import com.obladex.prometheus.model.SleepSession;
import com.obladex.prometheus.service.HomeDataLoader;
import com.squareup.otto.Bus;

/**
 * Stores the edited start and end of a sleep session and rebuilds its day's cards.
 */
public class SaveSleepSessionUseCaseImpl extends UseCase {
    // Taken on the main thread: the loader binds its handler to its first caller's looper.
    private final HomeDataLoader mHomeDataLoader = HomeDataLoader.getInstance();
    private final SleepSession mSession;
    private final SleepSession mEditingSession;

    public SaveSleepSessionUseCaseImpl(Bus bus, SleepSession session, SleepSession editingSession) {
        super(bus);
        mSession = session;
        mEditingSession = editingSession;
    }

    @Override
    protected boolean run() {
        mSession.setEditedStartTime(mEditingSession.getEditingStartTime());
        mSession.setEditedEndTime(mEditingSession.getEditingEndTime());
        SleepDayQueryManager queryManager = SleepDayQueryManager.getInstance();
        if (!queryManager.save(mSession)) {
            return false;
        }
        mHomeDataLoader.reloadDataAfterEditSleepSession(
                queryManager.findSleepDayByDay(mSession.getSleepDay().getDate(), false));
        return true;
    }

    @Override
    protected void onResult(boolean success) {
        mBus.post(new SaveSleepSessionEvent(success));
    }
}

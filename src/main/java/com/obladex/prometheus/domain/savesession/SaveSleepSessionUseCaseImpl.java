package com.obladex.prometheus.domain.savesession;

import com.obladex.prometheus.database.SleepDayQueryManager;
import com.obladex.prometheus.domain.UseCase;
import com.obladex.prometheus.model.SleepDay;
import com.obladex.prometheus.model.SleepSession;
import com.obladex.prometheus.service.HomeDataLoader;
import com.squareup.otto.Bus;

import java.util.List;

/**
 * Stores the edited start and end of a sleep session, counts its sleep, light, deep and awake
 * time again over the new span, swaps its old figures in its day's for the new ones and rebuilds
 * the day's cards.
 */
public class SaveSleepSessionUseCaseImpl extends UseCase {
    private static final int STATE_LIGHT = 2;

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
        SleepDayQueryManager queryManager = SleepDayQueryManager.getInstance();
        SleepDay day = queryManager.findSleepDayByDay(mSession.getSleepDay().getDate(), false);
        day.addSessionFigures(mSession, -1);
        mSession.setEditedStartTime(mEditingSession.getEditingStartTime());
        mSession.setEditedEndTime(mEditingSession.getEditingEndTime());
        int[] after = countStates(mSession);
        // A session of this phone derives its awake and light time from its recorded span, so the
        // edited span becomes the recorded one.
        mSession.setRealStartTime(mSession.getEditingStartTime());
        mSession.setRealEndTime(mSession.getEditingEndTime());
        mSession.setSleepSecs(after[0]);
        mSession.setSleepDuration(after[0]);
        mSession.setLightSleepDuration(after[1]);
        mSession.setDeepSleepSecs(after[2]);
        mSession.setAwakeDuration(after[3]);
        day.addSessionFigures(mSession, 1);
        if (!queryManager.save(mSession) || !queryManager.save(day)) {
            return false;
        }
        mHomeDataLoader.reloadDataAfterEditSleepSession(
                queryManager.findSleepDayByDay(mSession.getSleepDay().getDate(), false));
        return true;
    }

    /**
     * Seconds of sleep, light sleep, deep sleep and awake in the session's span (the edited one
     * when set), a minute each in the state the tracker recorded last; a minute outside the
     * recorded span counts as light sleep, as in a tagged sleep.
     */
    private static int[] countStates(SleepSession session) {
        int start = session.getEditingStartTime();
        int end = session.getEditingEndTime();
        List<long[]> changes = session.getSleepStateChanges();
        // Indexed by state: 1 awake, 2 light, 3 deep.
        int[] byState = new int[4];
        for (long minute = start; minute <= end; minute += 60) {
            long state = STATE_LIGHT;
            if (changes != null && minute >= session.getRealStartTime() && minute <= session.getRealEndTime()) {
                for (long[] change : changes) {
                    state = change[0] <= minute ? change[1] : state;
                }
            }
            byState[(int) state] += 60;
        }
        return new int[]{byState[2] + byState[3], byState[2], byState[3], byState[1]};
    }

    @Override
    protected void onResult(boolean success) {
        mBus.post(new SaveSleepSessionEvent(success));
    }
}

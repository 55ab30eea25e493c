package com.obladex.prometheus.domain.savesession;

import com.obladex.prometheus.database.WeightDayQueryManager;
import com.obladex.prometheus.domain.UseCase;
import com.obladex.prometheus.model.WeightSession;
import com.obladex.prometheus.service.HomeDataLoader;
import com.squareup.otto.Bus;

/**
 * Stores the edited time and weight (pounds) of a weight session and rebuilds its day's cards.
 */
public class SaveWeightSessionUseCaseImpl extends UseCase {
    // Taken on the main thread: the loader binds its handler to its first caller's looper.
    private final HomeDataLoader mHomeDataLoader = HomeDataLoader.getInstance();
    private final WeightSession mSession;
    private final WeightSession mEditingSession;

    public SaveWeightSessionUseCaseImpl(Bus bus, WeightSession session, WeightSession editingSession) {
        super(bus);
        mSession = session;
        mEditingSession = editingSession;
    }

    @Override
    protected boolean run() {
        mSession.setTimestamp(mEditingSession.getTimestamp());
        mSession.setWeight(mEditingSession.getWeight());
        WeightDayQueryManager queryManager = WeightDayQueryManager.getInstance();
        if (!queryManager.save(mSession)) {
            return false;
        }
        mHomeDataLoader.reloadDataAfterTagWeightSession(
                queryManager.findWeightDayByDate(mSession.getWeightDay().getDate()));
        return true;
    }

    @Override
    protected void onResult(boolean success) {
        mBus.post(new SaveWeightSessionEvent(success));
    }
}

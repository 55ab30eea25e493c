package com.obladex.prometheus.domain.savesession;

import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.database.HeartRateDayQueryManager;
import com.obladex.prometheus.domain.UseCase;
import com.obladex.prometheus.model.HeartRateDay;
import com.obladex.prometheus.model.HeartRateSession;
import com.obladex.prometheus.service.HomeDataLoader;
import com.squareup.otto.Bus;

/**
 * Adds a measured heart rate session to its day, creating the day in the current timezone when
 * none is stored, and rebuilds the day's cards.
 */
public class SaveHeartRateSessionUseCaseImp extends UseCase {
    // Taken on the main thread: the loader binds its handler to its first caller's looper.
    private final HomeDataLoader mHomeDataLoader = HomeDataLoader.getInstance();
    private final String mDate;
    private final HeartRateSession mSession;

    public SaveHeartRateSessionUseCaseImp(Bus bus, String date, HeartRateSession session) {
        super(bus);
        mDate = date;
        mSession = session;
    }

    @Override
    protected boolean run() {
        HeartRateDayQueryManager queryManager = HeartRateDayQueryManager.getInstance();
        HeartRateDay day = queryManager.findDay(mDate);
        if (day == null) {
            day = HeartRateDay.createEmptyInstance();
            day.setDate(mDate);
            day.setTimezoneOffset(DateUtil.getCurrentTimezoneOffset());
            if (!queryManager.save(day)) {
                return false;
            }
        }
        mSession.setHeartRateDay(day);
        mSession.prepareForSaveToLocal();
        if (!queryManager.save(mSession)) {
            return false;
        }
        mHomeDataLoader.reloadDataAfterHeartRateSessionChanged(queryManager.findDay(mDate));
        return true;
    }

    @Override
    protected void onResult(boolean success) {
        mBus.post(new SaveHeartRateSessionEvent(success));
    }
}

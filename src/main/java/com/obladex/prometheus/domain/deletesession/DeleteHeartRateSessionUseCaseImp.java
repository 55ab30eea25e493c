package com.obladex.prometheus.domain.deletesession;

import android.os.Handler;
import android.os.Looper;

import com.obladex.prometheus.database.HeartRateDayQueryManager;
import com.obladex.prometheus.domain.UseCase;
import com.obladex.prometheus.model.HeartRateSession;
import com.obladex.prometheus.service.HomeDataLoader;
import com.squareup.otto.Bus;

/**
 * Deletes a heart rate session row and rebuilds its day's cards. The result goes to the listener,
 * on the main thread.
 */
public class DeleteHeartRateSessionUseCaseImp extends UseCase {
    public interface UseCaseListener {
        void onSuccess();

        void onFailure();
    }

    // Taken on the main thread: the loader binds its handler to its first caller's looper.
    private final HomeDataLoader mHomeDataLoader = HomeDataLoader.getInstance();
    private final HeartRateSession mSession;
    private final UseCaseListener mListener;

    public DeleteHeartRateSessionUseCaseImp(Bus bus, HeartRateSession session, UseCaseListener listener) {
        super(bus);
        mSession = session;
        mListener = listener;
    }

    @Override
    protected boolean run() {
        HeartRateDayQueryManager queryManager = HeartRateDayQueryManager.getInstance();
        if (!queryManager.delete(mSession)) {
            return false;
        }
        mHomeDataLoader.reloadDataAfterHeartRateSessionChanged(
                queryManager.findDay(mSession.getHeartRateDay().getDate()));
        return true;
    }

    @Override
    protected void onResult(final boolean success) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    mListener.onSuccess();
                } else {
                    mListener.onFailure();
                }
            }
        });
    }
}

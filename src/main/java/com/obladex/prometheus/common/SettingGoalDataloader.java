package com.obladex.prometheus.common;

import com.obladex.prometheus.common.event.GlobalStatsLoadFinishEvent;
import com.obladex.prometheus.common.event.PrometheusBus;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.domain.GetListener;
import com.obladex.prometheus.domain.providers.FactorProvider;

/**
 * Refreshes the factors from the server for the goal screen; the factor provider keeps their
 * global stats where GlobalStatsManager reads them. GlobalStatsLoadFinishEvent follows either
 * way, so the screen then shows the newest stats it has.
 */
public class SettingGoalDataloader {

    private static final String TAG = "SettingGoalDataloader";

    private static SettingGoalDataloader sInstance;

    private final GetListener<FactorProvider.Factors> mFactorsListener = new GetListener<FactorProvider.Factors>() {
        @Override
        public void onSuccess(FactorProvider.Factors data) {
            PrometheusBus.main.post(new GlobalStatsLoadFinishEvent());
        }

        @Override
        public void onFailed(String errStr) {
            MLog.d(TAG, "global stats request fail : " + errStr);
            PrometheusBus.main.post(new GlobalStatsLoadFinishEvent());
        }
    };

    public static synchronized SettingGoalDataloader sharedInstance() {
        if (sInstance == null) {
            sInstance = new SettingGoalDataloader();
        }
        return sInstance;
    }

    public void loadGlobalStatsData() {
        FactorProvider.getInstance().get(false, mFactorsListener);
    }
}

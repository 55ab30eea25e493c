package com.obladex.prometheus.domain.providers;

import com.obladex.prometheus.common.utils.FactorManager;
import com.obladex.prometheus.domain.GetListener;
import com.obladex.prometheus.model.ConnectionParams;

/**
 * The tuning factors FactorManager keeps, or their defaults. The API has no call that fetches new
 * ones, so every get answers the kept factors, on a first load as later.
 */
public class FactorProvider {
    private static FactorProvider sInstance;

    public static class Factors {
        public final ConnectionParams connectionParams;
        public final FactorManager.AutoRefreshFactors autoRefreshFactors;

        Factors(ConnectionParams connectionParams, FactorManager.AutoRefreshFactors autoRefreshFactors) {
            this.connectionParams = connectionParams;
            this.autoRefreshFactors = autoRefreshFactors;
        }
    }

    public static synchronized FactorProvider getInstance() {
        if (sInstance == null) {
            sInstance = new FactorProvider();
        }
        return sInstance;
    }

    public void get(boolean firstLoad, GetListener<Factors> listener) {
        listener.onSuccess(new Factors(FactorManager.readConnectionParamsFromPreferences(),
                FactorManager.readAutoRefreshFactorsFromPreferences()));
    }
}

package com.obladex.prometheus.domain;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs jobs (database work, use cases) on a background thread, one at a time in the order given,
 * so that jobs on the same rows never interleave.
 */
public class JobExecutor {
    private static JobExecutor sDefault;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static synchronized JobExecutor getDefault() {
        if (sDefault == null) {
            sDefault = new JobExecutor();
        }
        return sDefault;
    }

    public void execute(Runnable job) {
        mExecutor.execute(job);
    }
}

// A stand-in for Google Fit's Fitness entry point (Play services is a host app and Google Fit a
// sign-in cloud service, neither here). Its APIs share one in-memory store (FitnessStore): what a
// session insert writes, a history read returns.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;

public class Fitness {

    public static final Api HISTORY_API = new Api("Fitness.HISTORY_API");
    public static final Api RECORDING_API = new Api("Fitness.RECORDING_API");
    public static final Api SESSIONS_API = new Api("Fitness.SESSIONS_API");

    public static final HistoryApi HistoryApi = new HistoryApi();
    public static final RecordingApi RecordingApi = new RecordingApi();
    public static final SessionsApi SessionsApi = new SessionsApi();
}

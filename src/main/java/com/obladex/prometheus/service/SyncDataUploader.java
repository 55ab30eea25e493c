/*
 * Owns one HandlerThread whose handler runs both the cloud upload pass and the Google Fit export
 * pass, and is also handed to GoogleFitManager. startUploadAllData reads the DataRequestModel
 * queue and sends one request per row, deleting a row when its request succeeds; queueDay adds
 * rows to that queue on the caller's thread. startExportToGoogleFit gathers unexported session
 * requests and passes them to GoogleFitExportDataService. The two nested runnables later set the
 * exported flag by timestamp.
 */
package com.obladex.prometheus.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.app.PrometheusApplication;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.database.Requestable;
import com.obladex.prometheus.model.ActivitySessionRequest;
import com.obladex.prometheus.model.DataRequest;
import com.obladex.prometheus.model.DataRequestModel;
import com.obladex.prometheus.model.ExportableRequest;
import com.obladex.prometheus.model.SleepSessionRequest;
import com.obladex.prometheus.service.googlefit.GoogleFitExportDataService;
import com.obladex.prometheus.service.googlefit.GoogleFitManager;

import java.sql.SQLException;
import java.util.List;

/**
 * Sends synced data out of the phone: queued data requests go to the cloud (a request is removed
 * once the server took it), and session requests not yet exported go to Google Fit. Database work
 * runs on one worker thread, which Google Fit also reports back on.
 */
public class SyncDataUploader {
    private static final String TAG = SyncDataUploader.class.getSimpleName();
    private static SyncDataUploader sInstance;

    private final Handler mWorkerHandler;

    private SyncDataUploader() {
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        mWorkerHandler = new Handler(thread.getLooper());
        // This is done in the constructor, so getInstance also hands the worker handler to
        // GoogleFitManager.
        GoogleFitManager.getInstance(PrometheusApplication.getContext()).setWorkHandler(mWorkerHandler);
    }

    public static synchronized SyncDataUploader getInstance() {
        if (sInstance == null) {
            sInstance = new SyncDataUploader();
        }
        return sInstance;
    }

    /**
     * Requests of a type that has no upload path stay queued.
     */
    public void startUploadAllData() {
        mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Each pass queries the queue again, so a row whose upload failed is sent again on
                // the next pass.
                for (final DataRequestModel model : query(DataRequestModel.class)) {
                    if (TextUtils.isEmpty(model.getUploadUrlPhrase(model.dataType))) {
                        continue;
                    }
                    DataRequest.buildInsertDataRequest(model, new RequestListener<DataRequest>() {
                        @Override
                        public void onResponse(DataRequest request) {
                            MLog.i(TAG, "Uploaded data request " + model.timestamp);
                            // Only a successful response removes the row; an error only logs, and
                            // the row stays queued.
                            DatabaseHelper.getHelper().delete(model);
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            MLog.w(TAG, "Upload data request " + model.timestamp + " failed: " + error);
                        }
                    }).execute();
                }
            }
        });
    }

    /**
     * Queues a stored day for the cloud as the one day of its kind's list (listName, as batch_get
     * answers it); the server keeps the latest day of each date. startUploadAllData sends it.
     */
    public static void queueDay(@DataRequestModel.DataType int dataType, String listName, Requestable day) {
        DataRequestModel request = new DataRequestModel();
        request.dataType = dataType;
        // Wraps the day in a one-element list under listName, e.g. listName "days" gives
        // {"days":[{...}]} with the day's Gson JSON inside.
        request.requestBody = "{\"" + listName + "\":[" + PrometheusUtils.gson.toJson(day) + "]}";
        // Seconds since the epoch; the upload logs identify the row by this value.
        request.timestamp = DateUtil.getCurrentTimeInSeconds();
        // Only stores the row; nothing is sent until startUploadAllData runs.
        DatabaseHelper.getHelper().save(request);
    }

    public void startExportToGoogleFit() {
        mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ActivitySessionRequest> activityRequests = queryNotExported(ActivitySessionRequest.class);
                for (ActivitySessionRequest request : activityRequests) {
                    // Each request is prepared with buildObj on the worker thread before the lists
                    // are handed over.
                    request.buildObj();
                }
                List<SleepSessionRequest> sleepRequests = queryNotExported(SleepSessionRequest.class);
                for (SleepSessionRequest request : sleepRequests) {
                    request.buildObj();
                }
                MLog.i(TAG, "Export " + activityRequests.size() + " activity and " + sleepRequests.size() + " sleep requests");
                // The export service is not called at all when both lists are empty.
                if (!activityRequests.isEmpty() || !sleepRequests.isEmpty()) {
                    GoogleFitExportDataService.getInstance(PrometheusApplication.getContext())
                            .startExporting(activityRequests, sleepRequests);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> query(Class<T> type) {
        try {
            return DatabaseHelper.getHelper().getDao(type).queryForAll();
        } catch (SQLException e) {
            MLog.e(TAG, "SQL QUERY ERROR", e);
            // On a query error the pass gets an empty list, so it does nothing instead of throwing
            // on the worker thread.
            return new java.util.ArrayList<>();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> queryNotExported(Class<T> type) {
        try {
            return DatabaseHelper.getHelper().getDao(type).queryForEq("isExportedToGoogleFit", false);
        } catch (SQLException e) {
            MLog.e(TAG, "SQL QUERY ERROR", e);
            return new java.util.ArrayList<>();
        }
    }

    @SuppressWarnings("unchecked")
    private static void markExported(Class<? extends ExportableRequest> type, int timestamp) {
        try {
            // The int timestamp is widened to long for the query; every row with that timestamp is
            // marked and saved, not just the first.
            List<ExportableRequest> requests = DatabaseHelper.getHelper().getDao(type).queryForEq("timestamp", (long) timestamp);
            for (ExportableRequest request : requests) {
                request.setExportedToGoogleFit(true);
                DatabaseHelper.getHelper().save(request);
            }
        } catch (SQLException e) {
            MLog.e(TAG, "SQL QUERY ERROR", e);
        }
    }

    /**
     * Marks the activity request with this timestamp as exported to Google Fit.
     */
    public static class UpdateActivityRequestAfterExportToGoogleFit implements Runnable {
        private final int mTimestamp;

        /**
         * Holds only the timestamp; the database lookup happens in run, on whichever thread runs
         * it.
         */
        public UpdateActivityRequestAfterExportToGoogleFit(int timestamp) {
            mTimestamp = timestamp;
        }

        @Override
        public void run() {
            markExported(ActivitySessionRequest.class, mTimestamp);
        }
    }

    /**
     * Marks the sleep request with this timestamp as exported to Google Fit.
     */
    public static class UpdateSleepRequestAfterExportToGoogleFit implements Runnable {
        private final int mTimestamp;

        /**
         * Same as the activity runnable, but for SleepSessionRequest rows.
         */
        public UpdateSleepRequestAfterExportToGoogleFit(int timestamp) {
            mTimestamp = timestamp;
        }

        @Override
        public void run() {
            markExported(SleepSessionRequest.class, mTimestamp);
        }
    }
}

/*
 * Links the app to Google Fit through one app-wide instance that holds two Play services clients.
 * One client reads history and records activity segments, and the other writes sessions.
 * syncActivities runs an aggregated history query on an IO thread and returns one ActivitySession
 * per supported activity bucket on the main thread. Two AsyncTasks insert activity or sleep
 * sessions one at a time and post an update job to the handler from setWorkHandler only after the
 * whole loop finishes. Connection events from both clients go to one shared list of registered
 * callbacks, whose default failure handling uses the active activity.
 */
package com.obladex.prometheus.service.googlefit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessActivities;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.data.Subscription;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.fitness.result.DataReadResult;
import com.google.android.gms.fitness.result.ListSubscriptionsResult;
import com.obladex.prometheus.app.PrometheusApplication;
import com.obladex.prometheus.ble.tagging.ActivityTypeInfo;
import com.obladex.prometheus.common.UnitConverter;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.PointUtils;
import com.obladex.prometheus.common.utils.SharedPreferencesUtils;
import com.obladex.prometheus.model.ActivitySession;
import com.obladex.prometheus.model.ActivitySessionRequest;
import com.obladex.prometheus.model.SleepSession;
import com.obladex.prometheus.model.SleepSessionRequest;
import com.obladex.prometheus.service.SyncDataUploader;
import com.obladex.prometheus.ui.GoogleFitAuthActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implementation of Subscription Api for Recording Google Fit data
 */
public class GoogleFitManager {
    private static final String TAG = GoogleFitManager.class.getSimpleName();
    /**
     * Maps Fit activity names to the app's numeric activity codes. getActivityType reads it by
     * name when parsing history, and getGoogleFitActivityType reads it by code when exporting. The
     * codes are distinct and non-zero, so the reverse lookup is unambiguous and 0 is left free to
     * mean no supported activity.
     */
    private static final Map<String, Integer> SUPPORTED_ACTIVITIES = new HashMap<>();

    static {
        SUPPORTED_ACTIVITIES.put(FitnessActivities.WALKING, 4);
        SUPPORTED_ACTIVITIES.put(FitnessActivities.RUNNING, 1);
        SUPPORTED_ACTIVITIES.put(FitnessActivities.BIKING, 2);
        SUPPORTED_ACTIVITIES.put(FitnessActivities.SWIMMING, 3);
        SUPPORTED_ACTIVITIES.put(FitnessActivities.TENNIS, 5);
        SUPPORTED_ACTIVITIES.put(FitnessActivities.BASKETBALL, 6);
        SUPPORTED_ACTIVITIES.put(FitnessActivities.FOOTBALL_SOCCER, 7);
        SUPPORTED_ACTIVITIES.put(FitnessActivities.YOGA, 8);
        SUPPORTED_ACTIVITIES.put(FitnessActivities.DANCING, 9);
    }

    // Minimum activity segment length used when bucketing history data.
    private static final int MIN_ACTIVITY_INTERVAL_IN_MINUTES = 2;

    /**
     * Created lazily in getInstance and then reused for the life of the process.
     */
    private static GoogleFitManager sInstance = null;

    /**
     * Reading client, with the History and Recording APIs and read scopes. It serves history
     * queries and subscriptions and is the only client that isConnected and isConnecting report
     * on.
     */
    private GoogleApiClient mClient = null;
    /**
     * Writing client, with the History and Sessions APIs and write scopes. Every session insert in
     * the export tasks goes through it.
     */
    private GoogleApiClient mExportingClient = null;
    /**
     * Receives the update job posted after an export loop finishes. setWorkHandler must have been
     * called before an export task reaches its end, because the tasks post to this field without a
     * null check.
     */
    private Handler mWorkerHandler;
    /**
     * Shared by the listeners of both clients, so a callback hears events from either client
     * without being told which one. Order matters, because a resolvable failure reaches only the
     * last entry.
     */
    private List<ClientConnectionCallback> mClientConnectionCallbacks = new ArrayList<>();
    /**
     * When the instance comes from getInstance this is the application context, so the long-lived
     * instance does not hold an activity.
     */
    private Context mContext;

    /**
     * Private, so every caller goes through getInstance. Both clients are built here but not
     * connected.
     */
    private GoogleFitManager(Context context) {
        mContext = context;

        buildFitnessClient();
    }

    /**
     * Double-checked creation: once the instance exists, the unsynchronized null test skips the
     * lock. The context passed on later calls is ignored.
     */
    public static GoogleFitManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (GoogleFitManager.class) {
                if (sInstance == null) {
                    sInstance = new GoogleFitManager(context.getApplicationContext());
                }
            }
        }

        return sInstance;
    }

    /**
     * Builds both clients with the same listener wiring; they differ only in APIs and scopes.
     * Calling this again replaces both fields with new clients that are not yet connected.
     */
    public void buildFitnessClient() {
        // Create the Google API Client
        mClient = new GoogleApiClient.Builder(mContext)
                .addApi(Fitness.HISTORY_API)
                .addApi(Fitness.RECORDING_API)
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.read"))
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.location.read"))
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        MLog.i(TAG, "Connected!!!");

                        onClientConnected();
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        // If your connection to the sensor gets lost at some point,
                        // you'll be able to determine the reason and react to it here.
                        if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
                            MLog.i(TAG, "Connection lost.  Cause: Network Lost.");
                        } else if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
                            MLog.i(TAG, "Connection lost.  Reason: Service Disconnected");
                        }

                        // After logging the two known causes, the raw cause code is passed on
                        // unchanged to every registered callback.
                        onClientConnectionSuspended(i);
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult result) {
                        onClientConnectionFailed(result);
                    }
                })
                .build();

        // Uses the same listener bodies as the reading client, so events from both clients end up
        // in the same callback list.
        mExportingClient = new GoogleApiClient.Builder(mContext)
                .addApi(Fitness.HISTORY_API)
                .addApi(Fitness.SESSIONS_API)
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.location.write"))
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        MLog.i(TAG, "Connected!!!");

                        onClientConnected();
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        // If your connection to the sensor gets lost at some point,
                        // you'll be able to determine the reason and react to it here.
                        if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
                            MLog.i(TAG, "Connection lost.  Cause: Network Lost.");
                        } else if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
                            MLog.i(TAG, "Connection lost.  Reason: Service Disconnected");
                        }

                        onClientConnectionSuspended(i);
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult result) {
                        onClientConnectionFailed(result);
                    }
                })
                .build();
    }

    /**
     * Returns the reading client, not the exporting one.
     */
    public GoogleApiClient getGoogleApiClient() {
        return mClient;
    }

    private void onClientConnected() {
        // Notifies every registered callback in registration order.
        for (ClientConnectionCallback callback : mClientConnectionCallbacks) {
            callback.onConnected();
        }
    }

    private void onClientConnectionSuspended(int cause) {
        for (ClientConnectionCallback callback : mClientConnectionCallbacks) {
            callback.onConnectionSuspended(cause);
        }
    }

    private void onClientConnectionFailed(ConnectionResult result) {
        // With no registered callbacks the failure is dropped without being logged.
        if (mClientConnectionCallbacks.isEmpty()) {
            return;
        }

        // A resolvable failure is only handed to the most recently registered callback.
        if (result.hasResolution()) {
            // The default handler starts the auth screen, so sending a resolvable failure to one
            // callback starts at most one auth screen per failure. Unresolvable failures are
            // logged and go to every callback.
            mClientConnectionCallbacks.get(mClientConnectionCallbacks.size() - 1)
                    .onConnectionFailed(result);
        } else {
            MLog.i(TAG, "onClientConnectionFailed() result:" + result);
            for (ClientConnectionCallback callback : mClientConnectionCallbacks) {
                callback.onConnectionFailed(result);
            }
        }
    }

    /**
     * Reports only on the reading client; the exporting client has its own checks further down.
     */
    public boolean isConnected() {
        MLog.i(TAG, "isConnected() is called.");
        return mClient.isConnected();
    }

    public boolean isConnecting() {
        MLog.i(TAG, "isConnecting() is called.");
        return mClient.isConnecting();
    }

    /**
     * Neither client's listeners call this. Other code uses it to broadcast an auth failure to
     * every callback.
     */
    public void notifyAuthFailed() {
        for (ClientConnectionCallback callback : mClientConnectionCallbacks) {
            callback.onAuthFailed();
        }
    }

    /**
     * The connection is asynchronous; the outcome arrives later through the callbacks' onConnected
     * or onConnectionFailed.
     */
    public void connectClient() {
        MLog.i(TAG, "connectClient() is called.");
        mClient.connect();
    }

    public void disconnectClient() {
        MLog.i(TAG, "disconnectClient() is called.");
        mClient.disconnect();
    }

    /**
     * Subscribes the reading client so Fit keeps recording activity segments in the background.
     * The outcome is only logged.
     */
    public void startRecording() {
        MLog.i(TAG, "startRecording() is called.");
        subscribe();
    }

    public void stopRecording() {
        MLog.i(TAG, "stopRecording() is called.");
        cancelSubscription();
    }

    // Here is not actually sync activities but reading history data and subscription data by API
    public void syncActivities(final int startSyncTime, int startTimeInSeconds, int endTimeInSeconds,
                               final Action1<List<ActivitySession>> onSyncedAction, final Action0 onFailedAction) {
        // startSyncTime is copied onto every returned session, while the two second-based bounds
        // set the query's time range. Results and failures are both delivered on the main thread,
        // and onSyncedAction can receive an empty list.
        MLog.i(TAG, "syncActivities() is called. start " + startTimeInSeconds + " end " + endTimeInSeconds);

        // Aggregates steps, calories and distance per activity segment, so each bucket covers one
        // stretch of a single activity with its totals. Segments shorter than the minimum length
        // are left out of the bucketing.
        DataReadRequest readRequest = new DataReadRequest.Builder()
                .aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
                .aggregate(DataType.TYPE_CALORIES_EXPENDED, DataType.AGGREGATE_CALORIES_EXPENDED)
                .aggregate(DataType.TYPE_DISTANCE_DELTA, DataType.AGGREGATE_DISTANCE_DELTA)
                .bucketByActivitySegment(MIN_ACTIVITY_INTERVAL_IN_MINUTES, TimeUnit.MINUTES)
                .setTimeRange(startTimeInSeconds, endTimeInSeconds, TimeUnit.SECONDS)
                .build();

        Observer<DataReadResult> observer = new Observer<DataReadResult>() {
            // Nothing to do here, because the single emitted result is handled fully in onNext.
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                MLog.e(TAG, "Read data failed: " + e);

                onFailedAction.call();
            }

            @Override
            public void onNext(DataReadResult dataReadResult) {
                // 0 is the success status code
                if (dataReadResult.getStatus().getStatusCode() == 0) {
                    // Parsing runs on the main thread, since it comes after observeOn, and it also
                    // writes the last known end time to preferences.
                    onSyncedAction.call(parseActivities(startSyncTime, dataReadResult));
                } else {
                    MLog.e(TAG, "Read data failed: " + dataReadResult.getStatus());

                    onFailedAction.call();
                }
            }
        };

        // just followed by map moves the blocking await onto an IO thread. If the await gives up
        // after 30 seconds, its result carries a non-success status and onNext takes the failure
        // branch. Exceptions thrown inside map reach onError instead.
        Observable.just(readRequest)
                .map(new Func1<DataReadRequest, DataReadResult>() {
                    @Override
                    public DataReadResult call(DataReadRequest dataReadRequest) {
                        return Fitness.HistoryApi.readData(mClient, dataReadRequest)
                                .await(30, TimeUnit.SECONDS);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Walks the buckets in the order returned and builds a session for each bucket that has both a
     * supported activity and a step point. Example: a running bucket from 1000 to 1600 with 800
     * steps gives start 1000, duration 600, type 1, 800 steps, and points from
     * PointUtils.fromSteps(600, 800).
     */
    private List<ActivitySession> parseActivities(int startSyncTime, DataReadResult dataReadResult) {
        List<ActivitySession> activities = new ArrayList<>();
        // Zero also means that no bucket with a known activity has been seen, and in that case
        // nothing is written to preferences.
        int lastKnownSessionEndTime = 0;

        for (Bucket bucket : dataReadResult.getBuckets()) {
            MLog.i(TAG, "--bucket--\n");
            MLog.i(TAG, "activity " + bucket.getActivity() + " start at " + bucket.getStartTime(TimeUnit.SECONDS)
                    + " end at " + bucket.getEndTime(TimeUnit.SECONDS)
                    + " type " + bucket.getBucketType());
            //lastKnownSessionEndTime always equal to the end time of the last bucket with a known activity.
            if (!bucket.getActivity().equalsIgnoreCase(FitnessActivities.UNKNOWN)) {
                lastKnownSessionEndTime = (int) bucket.getEndTime(TimeUnit.SECONDS);
            }

            int activityType = getActivityType(bucket);
            // 0 is what getActivityType returns when nothing matches, and such buckets produce no
            // session.
            if (activityType == 0) {
                MLog.i(TAG, "Ignore unsupported activity: " + bucket.getActivity());
                continue;
            }

            List<DataSet> dataSets = bucket.getDataSets();
            DataPoint stepsData = null;
            DataPoint caloriesData = null;
            DataPoint distanceData = null;

            for (DataSet dataSet : dataSets) {
                MLog.i(TAG, "----set----\n");
                for (DataPoint dp : dataSet.getDataPoints()) {
                    DataType dataType = dp.getDataType();

                    MLog.i(TAG, "------point------\n");
                    MLog.i(TAG, "\tType: " + dataType.getName());
                    MLog.i(TAG, "\tStart: " + dp.getStartTime(TimeUnit.SECONDS));
                    MLog.i(TAG, "\tEnd: " + dp.getEndTime(TimeUnit.SECONDS));

                    for (Field field : dp.getDataType().getFields()) {
                        MLog.i(TAG, "\tField: " + field.getName() + " Value: " + dp.getValue(field));
                    }

                    // For steps and calories, the first matching point ends the scan of its data
                    // set. For distance the scan goes on, so the last distance point in the set
                    // wins.
                    if (dataType.equals(DataType.TYPE_STEP_COUNT_DELTA)) {
                        stepsData = dp;
                        break;
                    } else if (dataType.equals(DataType.TYPE_CALORIES_EXPENDED)) {
                        caloriesData = dp;
                        break;
                    } else if (dataType.equals(DataType.TYPE_DISTANCE_DELTA)) {
                        distanceData = dp;
                    }
                    MLog.i(TAG, "------\n");
                }
                MLog.i(TAG, "----\n");
            }

            // A bucket without a step point yields no session, even when calories or distance were
            // found for it.
            if (stepsData != null) {
                long startTime = bucket.getStartTime(TimeUnit.SECONDS);
                long endTime = bucket.getEndTime(TimeUnit.SECONDS);

                ActivitySession activitySession = new ActivitySession();
                activitySession.setSyncStartTime(startSyncTime);
                activitySession.setStartTime(startTime);
                // The duration is the bucket's span in seconds, narrowed to int.
                activitySession.setDuration((int) (endTime - startTime));
                activitySession.setActivityType(activityType);
                activitySession.setSteps(stepsData.getValue(Field.FIELD_STEPS).asInt());
                activitySession.setPoints(PointUtils.fromSteps(
                        activitySession.getDuration(), activitySession.getSteps()));

                // Raw points start out equal to the points just computed from steps.
                activitySession.setRawPoints(activitySession.getPoints());

                if (caloriesData != null) {
                    activitySession.setCalories(caloriesData.getValue(Field.FIELD_CALORIES).asFloat());
                }

                if (distanceData != null) {
                    // Fit reports distance in meters, so dividing by 1000 gives kilometers before
                    // the mile conversion; for example, 1609.344 m becomes 1.609344 km, about one
                    // mile.
                    double distanceInMiles = UnitConverter.convertKmToMile(distanceData
                            .getValue(Field.FIELD_DISTANCE).asFloat() / 1000.0);

                    activitySession.setDistance(distanceInMiles);
                }

                activities.add(activitySession);
            }

            MLog.i(TAG, "--\n");
        }

        // Written once after all buckets have been read, so it holds the end of the last
        // known-activity bucket in result order. A read with no known buckets leaves the stored
        // value as it was.
        if (lastKnownSessionEndTime != 0) {
            SharedPreferencesUtils.sharedInstance().saveInt("shared_ref", "standalone_last_end", lastKnownSessionEndTime);
        }

        return activities;
    }

    /**
     * Matches by substring, so any Fit subtype whose name contains a supported name maps to that
     * name's code. The first match in the map's iteration order wins, and 0 is returned when
     * nothing matches.
     */
    private int getActivityType(Bucket activityBucket) {
        int activityType = 0;

        for (Map.Entry<String, Integer> entry : SUPPORTED_ACTIVITIES.entrySet()) {
            if (activityBucket.getActivity().contains(entry.getKey())) {
                activityType = entry.getValue();
                break;
            }
        }

        return activityType;
    }

    /**
     * Once subscribed, the Recording API keeps collecting activity segments. The result is only
     * logged, so a failure here never reaches the registered callbacks.
     */
    private void subscribe() {
        Fitness.RecordingApi.subscribe(mClient, DataType.TYPE_ACTIVITY_SEGMENT)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        if (status.isSuccess()) {
                            // -5001: a subscription for this data type already exists
                            if (status.getStatusCode() == -5001) {
                                MLog.i(TAG, "Existing subscription for activity detected.");
                            } else {
                                MLog.i(TAG, "Successfully subscribed!");
                            }
                        } else {
                            MLog.i(TAG, "There was a problem subscribing.");
                        }
                    }
                });
    }

    private void cancelSubscription() {
        final String dataTypeStr = DataType.TYPE_ACTIVITY_SAMPLE.toString();
        MLog.i(TAG, "Unsubscribing from data type: " + dataTypeStr);

        // Removes the activity-segment subscription made by subscribe. As there, the outcome is
        // only logged.
        Fitness.RecordingApi.unsubscribe(mClient, DataType.TYPE_ACTIVITY_SEGMENT)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        if (status.isSuccess()) {
                            MLog.i(TAG, "Successfully unsubscribed for data type: " + dataTypeStr);
                        } else {
                            // Subscription unsubscribe failed.
                            MLog.i(TAG, "Failed to unsubscribe for data type: " + dataTypeStr);
                        }
                    }
                });
    }

    private void dumpSubscriptionsList() {
        // Logs every active activity-segment subscription held by the reading client.
        Fitness.RecordingApi.listSubscriptions(mClient, DataType.TYPE_ACTIVITY_SEGMENT)
                .setResultCallback(new ResultCallback<ListSubscriptionsResult>() {
                    @Override
                    public void onResult(ListSubscriptionsResult listSubscriptionsResult) {
                        for (Subscription sc : listSubscriptionsResult.getSubscriptions()) {
                            DataType dt = sc.getDataType();
                            MLog.i(TAG, "Active subscription for data type: " + dt.getName());
                        }
                    }
                });
    }

    /**
     * Duplicates, judged by equals, are ignored, so a callback is notified once per event however
     * often it registers. Registration order decides which callback gets resolvable failures.
     */
    public void registerClientConnectionCallback(ClientConnectionCallback callback) {
        if (!mClientConnectionCallbacks.contains(callback)) {
            mClientConnectionCallbacks.add(callback);
        }
    }

    public void unregisterClientConnectionCallback(ClientConnectionCallback callback) {
        // Removing a callback that was never added does nothing.
        if (mClientConnectionCallbacks.contains(callback)) {
            mClientConnectionCallbacks.remove(callback);
        }
    }

    /**
     * Runs the inserts on an AsyncTask background thread, where the blocking awaits are allowed.
     * The caller gets nothing back; the update job posted to the worker handler is the only sign
     * that the loop finished.
     */
    public void exportActivitySession(ActivitySessionRequest activitySessionRequest) {
        new InsertActivitySessionTask().execute(activitySessionRequest);
    }

    public void setWorkHandler(Handler workHandler) {
        mWorkerHandler = workHandler;
    }

    /**
     * Same pattern as the activity export: the work runs on a background task, and the worker
     * handler is told when the loop finishes.
     */
    public void exportSleepSession(SleepSessionRequest sleepSessionRequest) {
        new InsertSleepSessionTask().execute(sleepSessionRequest);
    }

    /**
     * Inserts the sessions of one request in order and returns at the first failed insert. The
     * update job is posted only after the loop finishes, so a request with any failed insert gets
     * no update job.
     */
    private class InsertActivitySessionTask extends AsyncTask<ActivitySessionRequest, Void, Void> {
        @Override
        protected Void doInBackground(ActivitySessionRequest... params) {
            ActivitySessionRequest activitySessionRequest = params[0];

            for (ActivitySession activitySession : activitySessionRequest.getActivitySessions()) {
                // Type 1000 is skipped in the same way as a flagged gap session. Skipped sessions
                // still allow the update job to be posted.
                if (activitySession.getActivityType() == 1000
                        || activitySession.isGapSession()) {
                    // do not export gap session to GoogleFit
                    MLog.i(TAG, "found gap session, do not export gap session to google fit, session startTime: "
                            + activitySession.getStartTime() + ", points: " + activitySession.getPoints());
                    continue;
                }

                SessionInsertRequest sessionInsertRequest = buildSessionInsertRequest(activitySession);
                MLog.i(TAG, "inserting activity session ...");

                // Each insert blocks this background thread for up to one minute. If the wait
                // times out, the status is not successful and the task ends early.
                com.google.android.gms.common.api.Status insertStatus = Fitness.SessionsApi.insertSession(mExportingClient, sessionInsertRequest)
                        .await(1, TimeUnit.MINUTES);

                if (!insertStatus.isSuccess()) {
                    MLog.i(TAG, "error occurred, statusMsg: " + insertStatus.getStatusMessage());
                    return null;
                }
                MLog.i(TAG, "session insert succeed, session startTime: " + activitySession.getStartTime());
            }

            MLog.i(TAG, "activity session insert finished! request timestamp: " + activitySessionRequest.getTimestamp());
            MLog.i(TAG, "start update activity request.");

            // The request timestamp is narrowed to int for the update job, which runs on the
            // worker handler's thread rather than this one.
            mWorkerHandler.post(new SyncDataUploader.UpdateActivityRequestAfterExportToGoogleFit(
                    (int) activitySessionRequest.getTimestamp()));
            return null;
        }

        /**
         * Builds one Fit session spanning the activity, with an activity segment data set. Step,
         * calorie and distance data sets are added only when their values are non-zero, and every
         * point spans the session's full start-to-end interval.
         */
        private SessionInsertRequest buildSessionInsertRequest(ActivitySession activitySession) {
            // build activity segment data set
            int intensity = ActivityTypeInfo.getIntensityLevelForActivitySession(activitySession.getPoints());
            String googleFitActivityType = getGoogleFitActivityType(activitySession.getActivityType(), intensity);

            DataSet stepDataSet = null;
            if (activitySession.getSteps() != 0) {
                // steps
                DataSource stepDataSource = new DataSource.Builder()
                        .setAppPackageName(mContext)
                        .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                        .setStreamName(TAG + " - step count")
                        .setType(DataSource.TYPE_RAW)
                        .build();
                stepDataSet = DataSet.create(stepDataSource);

                DataPoint stepDataPoint = stepDataSet.createDataPoint()
                        .setTimeInterval(activitySession.getStartTime(), activitySession.getEndTime(), TimeUnit.SECONDS);
                stepDataPoint.getValue(Field.FIELD_STEPS).setInt(activitySession.getSteps());
                stepDataSet.add(stepDataPoint);
                MLog.i(TAG, "create data set for step = " + activitySession.getSteps());
            }

            DataSet caloriesExpendedDataSet = null;
            if (activitySession.getCalories() != 0) {
                // calories expended
                DataSource caloriesExpendedDataSource = new DataSource.Builder()
                        .setAppPackageName(mContext)
                        .setDataType(DataType.TYPE_CALORIES_EXPENDED)
                        .setStreamName(TAG + " - calories expended")
                        .setType(DataSource.TYPE_RAW)
                        .build();
                caloriesExpendedDataSet = DataSet.create(caloriesExpendedDataSource);

                DataPoint caloriesExpendedDataPoint = caloriesExpendedDataSet.createDataPoint()
                        .setTimeInterval(activitySession.getStartTime(), activitySession.getEndTime(), TimeUnit.SECONDS);
                caloriesExpendedDataPoint.getValue(Field.FIELD_CALORIES).setFloat((float) activitySession.getCalories());
                caloriesExpendedDataSet.add(caloriesExpendedDataPoint);
                MLog.i(TAG, "create data set for calories = " + activitySession.getCalories() + " calories");
            }

            DataSet distanceDataSet = null;
            if (activitySession.getDistance() != 0) {
                // distance
                DataSource distanceDataSource = new DataSource.Builder()
                        .setAppPackageName(mContext)
                        .setDataType(DataType.TYPE_DISTANCE_DELTA)
                        .setStreamName(TAG + " - distance")
                        .setType(DataSource.TYPE_RAW)
                        .build();
                distanceDataSet = DataSet.create(distanceDataSource);

                DataPoint distanceDataPoint = distanceDataSet.createDataPoint()
                        .setTimeInterval(activitySession.getStartTime(), activitySession.getEndTime(), TimeUnit.SECONDS);
                // The session stores distance in miles, while the Fit distance field takes meters.
                // Converting miles to kilometers and multiplying by 1000 turns 1 mile into about
                // 1609 m.
                distanceDataPoint.getValue(Field.FIELD_DISTANCE).setFloat((float)
                        (UnitConverter.convertMileToKm(activitySession.getDistance()) * 1000));
                distanceDataSet.add(distanceDataPoint);
                MLog.i(TAG, "create data set for distance = " + (float)
                        (UnitConverter.convertMileToKm(activitySession.getDistance()) * 1000) + " meters");
            }

            // activity segment
            DataSource activitySegmentDataSource = new DataSource.Builder()
                    .setAppPackageName(mContext)
                    .setDataType(DataType.TYPE_ACTIVITY_SEGMENT)
                    .setName("TAG-activity segments")
                    .setType(DataSource.TYPE_RAW)
                    .build();

            DataSet activitySegments = DataSet.create(activitySegmentDataSource);

            DataPoint activitySegmentDataPoint = activitySegments.createDataPoint()
                    .setTimeInterval(activitySession.getStartTime(), activitySession.getEndTime(), TimeUnit.SECONDS);
            // The segment uses the same activity name as the session, so both describe the same
            // activity.
            activitySegmentDataPoint.getValue(Field.FIELD_ACTIVITY).setActivity(googleFitActivityType);
            activitySegments.add(activitySegmentDataPoint);
            MLog.i(TAG, "create activity segment, activityType: " + googleFitActivityType);

            // create session
            Session session = new Session.Builder()
                    .setDescription("From Evlaria")
                    .setIdentifier(UUID.randomUUID().toString())
                    .setActivity(googleFitActivityType)
                    .setStartTime(activitySession.getStartTime(), TimeUnit.SECONDS)
                    .setEndTime(activitySession.getEndTime(), TimeUnit.SECONDS)
                    .build();
            MLog.i(TAG, "session created, startTime : " + activitySession.getStartTime()
                    + ", endTime : " + activitySession.getEndTime());

            // sessionInsertRequest add session and session data set
            SessionInsertRequest.Builder sessionInsertRequestBuilder = new SessionInsertRequest.Builder()
                    .setSession(session)
                    .addDataSet(activitySegments);

            // The activity segment set is always part of the request; each of the other sets is
            // added only if it was built above.
            if (stepDataSet != null) {
                sessionInsertRequestBuilder.addDataSet(stepDataSet);
            }
            if (caloriesExpendedDataSet != null) {
                sessionInsertRequestBuilder.addDataSet(caloriesExpendedDataSet);
            }
            if (distanceDataSet != null) {
                sessionInsertRequestBuilder.addDataSet(distanceDataSet);
            }

            MLog.i(TAG, "session insert request created!");
            return sessionInsertRequestBuilder.build();
        }

        /**
         * Examples: type 2 maps back to the biking name. Type 0 becomes walking for intensity 1 to
         * 3 and running for 4. An unmapped type, or type 0 with any other intensity, stays
         * unknown.
         */
        private String getGoogleFitActivityType(int activityType, int intensityLevel) {
            String googleFitActivityType = FitnessActivities.UNKNOWN;
            MLog.i(TAG, "getGoogleFitActivityType, activityType=" + activityType);

            if (activityType == 0) {
                switch (intensityLevel) {
                    case 1:
                    case 2:
                    case 3: {
                        googleFitActivityType = FitnessActivities.WALKING;
                        break;
                    }

                    case 4: {
                        googleFitActivityType = FitnessActivities.RUNNING;
                        break;
                    }

                    default: {
                        MLog.i(TAG, "Undefined intensity " + intensityLevel);
                    }
                }
            } else if (SUPPORTED_ACTIVITIES.values().contains(activityType)) {
                // Finds the name whose code equals the given type; the values are distinct, so
                // exactly one entry matches.
                for (Map.Entry<String, Integer> entry : SUPPORTED_ACTIVITIES.entrySet()) {
                    if (activityType == entry.getValue()) {
                        googleFitActivityType = entry.getKey();
                        break;
                    }
                }
            }

            return googleFitActivityType;
        }
    }

    /**
     * Follows the same flow as the activity task: inserts run one by one through the exporting
     * client, the task stops at the first failure, and the sleep update job is posted only after
     * the loop finishes.
     */
    private class InsertSleepSessionTask extends AsyncTask<SleepSessionRequest, Void, Void> {
        @Override
        protected Void doInBackground(SleepSessionRequest... params) {
            SleepSessionRequest sleepSessionRequest = params[0];
            for (SleepSession sleepSession : sleepSessionRequest.getSleepSessions()) {
                SessionInsertRequest sessionInsertRequest = buildSessionInsertRequest(sleepSession);
                MLog.i(TAG, "inserting sleep session ...");

                com.google.android.gms.common.api.Status insertStatus = Fitness.SessionsApi.insertSession(mExportingClient, sessionInsertRequest)
                        .await(1, TimeUnit.MINUTES);

                if (!insertStatus.isSuccess()) {
                    MLog.i(TAG, "error occurred, statusMsg: " + insertStatus.getStatusMessage());
                    return null;
                }
                MLog.i(TAG, "session insert succeed, session startTime: " + sleepSession.getRealStartTime());
            }

            MLog.i(TAG, "sleep session insert finished! request timestamp: " + sleepSessionRequest.getTimestamp());
            MLog.i(TAG, "start update sleep request.");

            mWorkerHandler.post(new SyncDataUploader.UpdateSleepRequestAfterExportToGoogleFit(
                    (int) sleepSessionRequest.getTimestamp()));
            return null;
        }

        /**
         * Turns the session's state changes into consecutive sleep segments and wraps them in one
         * sleep session running from the real start time to the real end time.
         */
        private SessionInsertRequest buildSessionInsertRequest(SleepSession sleepSession) {
            MLog.i(TAG, "create sleep segment, sleepStateChanges:" + sleepSession.getSleepStateChangesJson());
            // build sleep segment data set
            DataSource sleepSegmentDataSource = new DataSource.Builder()
                    .setAppPackageName(mContext)
                    .setDataType(DataType.TYPE_ACTIVITY_SEGMENT)
                    .setName(TAG + "-sleep segments")
                    .setType(DataSource.TYPE_RAW)
                    .build();

            DataSet sleepSegmentsDataSet = DataSet.create(sleepSegmentDataSource);

            // Each change is a pair of a start time and a state code. A segment runs from one
            // change to the next and carries the earlier change's state; -1 means there is no
            // earlier change yet, so the first change only opens a segment.
            long lastStateStartTime = 0;
            long lastState = -1;
            for (int i = 0; i < sleepSession.getSleepStateChanges().size(); i++) {
                long[] newStateInfo = sleepSession.getSleepStateChanges().get(i);
                long newStateStartTime = newStateInfo[0];
                long newState = newStateInfo[1];

                // Example: changes (100, 2) and (400, 3) give a light segment from 100 to 400 when
                // the second change is read. With a real end time of 700, the closing step below
                // adds deep from 400 to 700.
                if (lastState != -1) {
                    DataPoint sleepDataPoint = createSleepStateDataPoint(sleepSegmentsDataSet, lastStateStartTime, newStateStartTime, (int) lastState);
                    sleepSegmentsDataSet.add(sleepDataPoint);
                }

                lastStateStartTime = newStateStartTime;
                lastState = newState;
            }

            // Closes the last open segment at the real end time. This is skipped when the last
            // change falls exactly on the end time, which would otherwise give a zero-length
            // point.
            if (lastStateStartTime != sleepSession.getRealEndTime()) {
                DataPoint sleepDataPoint = createSleepStateDataPoint(sleepSegmentsDataSet, lastStateStartTime, sleepSession.getRealEndTime(), (int) lastState);
                sleepSegmentsDataSet.add(sleepDataPoint);
            }

            // create session
            Session session = new Session.Builder()
                    .setDescription("From Evlaria")
                    .setIdentifier(UUID.randomUUID().toString())
                    .setActivity(FitnessActivities.SLEEP)
                    .setStartTime(sleepSession.getRealStartTime(), TimeUnit.SECONDS)
                    .setEndTime(sleepSession.getRealEndTime(), TimeUnit.SECONDS)
                    .build();
            MLog.i(TAG, "sleep session created, startTime : " + sleepSession.getRealStartTime()
                    + ", endTime : " + sleepSession.getRealEndTime());

            // sessionInsertRequest, add session and session data set
            SessionInsertRequest insertRequest =
                    new SessionInsertRequest.Builder()
                            .setSession(session)
                            .addDataSet(sleepSegmentsDataSet)
                            .build();

            MLog.i(TAG, "sleep session insert request created!");
            return insertRequest;
        }

        private DataPoint createSleepStateDataPoint(DataSet sleepSegmentsDataSet, long startTime, long endTime, int sleepState) {
            // Each point is created from the data set, so it carries that set's source and
            // activity-segment type.
            DataPoint sleepDataPoint = sleepSegmentsDataSet.createDataPoint()
                    .setTimeInterval(startTime, endTime, TimeUnit.SECONDS);
            sleepDataPoint.getValue(Field.FIELD_ACTIVITY).setActivity(getSleepState(sleepState));

            return sleepDataPoint;
        }

        /**
         * Maps state codes 1 to 3 to the awake, light and deep activity names; any other code
         * keeps the initial string.
         */
        @SuppressWarnings("all")
        private String getSleepState(int sleepState) {
            String sleepStateStr = "";
            switch (sleepState) {
                case 1:
                    sleepStateStr = FitnessActivities.SLEEP_AWAKE;
                    break;
                case 2:
                    sleepStateStr = FitnessActivities.SLEEP_LIGHT;
                    break;
                case 3:
                    sleepStateStr = FitnessActivities.SLEEP_DEEP;
                    break;
            }

            MLog.i(TAG, "getSleepState: " + sleepStateStr);
            return sleepStateStr;
        }
    }

    /**
     * Every method does nothing except failure handling, which by default calls
     * tryToResolveConnectionFailed with the reading-client flag. Subclasses override only the
     * events they need.
     */
    public static class ClientConnectionCallback {
        public void onConnected() {
        }

        public void onConnectionSuspended(@SuppressWarnings("UnusedParameters") int cause) {
        }

        public void onAuthFailed() {
        }

        public void onConnectionFailed(ConnectionResult result) {
            tryToResolveConnectionFailed(result, false);
        }
    }

    /**
     * Does nothing when there is no active activity. An unresolvable failure shows the Play
     * services error dialog, and a resolvable one opens the auth screen with an extra that says
     * which client to authorize.
     */
    public static void tryToResolveConnectionFailed(ConnectionResult result, boolean isExportingAuth) {
        Activity activity = PrometheusApplication.getActiveActivity();
        if (activity != null) {
            if (!result.hasResolution()) {
                GoogleApiAvailability.getInstance().getErrorDialog(activity, result.getErrorCode(), 0).show();
            } else {
                activity.startActivity(new Intent(activity, GoogleFitAuthActivity.class)
                        .putExtra("extra_is_exporting_auth", isExportingAuth));
            }
        }
    }

    /**
     * This method and the three after it mirror the reading-client methods for the exporting
     * client. Connection outcomes still arrive through the shared callback list.
     */
    public boolean isExportingClientConnected() {
        MLog.i(TAG, "isExportingClientConnected() is called.");
        return mExportingClient.isConnected();
    }

    public boolean isExportingClientConnecting() {
        MLog.i(TAG, "isExportingClientConnecting() is called.");
        return mExportingClient.isConnecting();
    }

    public void disconnectExportingClient() {
        MLog.i(TAG, "disconnectExportingClient() is called.");
        mExportingClient.disconnect();
    }

    public void connectExportingClient() {
        MLog.i(TAG, "connectExportingClient() is called.");
        mExportingClient.connect();
    }

    /**
     * Register this one for export so that a failure opens the auth screen in exporting mode; the
     * base class passes false instead.
     */
    public static class ExportingClientConnectionCallback extends ClientConnectionCallback {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            tryToResolveConnectionFailed(result, true);
        }
    }
}

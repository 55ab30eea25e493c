/*
 * Drives a device sync as a chain of request and response steps: a status query, one data request
 * per page, a run of acknowledgements, an init request whose raw data goes to the listener, then a
 * completion request. Each reply arrives through onResponse or onNotification, which ignore any
 * request other than currentPhase and then pick the next request or end the sync. Progress lives
 * in a SyncState that onStart rebuilds, along with a fresh timestamp corrector and swim tracker.
 * The SyncActionListener can stop the run after a page or when data is ready by setting the
 * MutableBoolean it is handed, and every end goes through finishSync, which reports to both the
 * controller listener and the sync callback.
 */
package com.evlaria.ble.shine.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.evlaria.ble.obfuscated.request.ActivateRequest;
import com.evlaria.ble.obfuscated.request.ActivityDataRequest;
import com.evlaria.ble.obfuscated.request.ActivityRangeRequest;
import com.evlaria.ble.obfuscated.request.BaseRequest;
import com.evlaria.ble.obfuscated.request.SyncAckRequest;
import com.evlaria.ble.obfuscated.request.SyncAckResponse;
import com.evlaria.ble.obfuscated.request.SyncCompleteRequest;
import com.evlaria.ble.obfuscated.request.SyncInitRequest;
import com.evlaria.ble.obfuscated.request.SyncStatusRequest;
import com.evlaria.ble.obfuscated.swim.SwimSessionTracker;
import com.evlaria.ble.shine.ActionID;
import com.evlaria.ble.shine.ShineProfile;
import com.evlaria.ble.shine.parser.ActivityParser;
import com.evlaria.ble.shine.parser.ActivityParserFactory;
import com.evlaria.ble.shine.parser.TimestampCorrectorNew;
import com.evlaria.ble.shine.result.SyncResult;
import com.evlaria.ble.util.MutableBoolean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SyncAction extends PhaseController {
    public SyncAction(PhaseController.ControllerListener controllerListener, ShineProfile.SyncCallback syncCallback, SyncActionListener syncActionListener) {
        super(ActionID.SYNC, "sync", controllerListener);
        this.callback = syncCallback;
        this.syncListener = syncActionListener;
        // retryCount counts status requests built by createRequest. A successful status reply and
        // onStart reset it to 0.
        this.retryCount = new AtomicInteger(0);
        // Main-looper handler used only to post the delayed status retry.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public interface SyncActionListener {
        void onRawDataReceived(byte[] data, ShineProfile.SyncCallback syncCallback);

        void onSyncDataReady(SyncAction syncAction, List<SyncResult> list, MutableBoolean mutableBoolean, ShineProfile.SyncCallback syncCallback);

        void onSyncFinished();

        void onSyncProgress(SyncAction syncAction, Bundle bundle, MutableBoolean mutableBoolean, ShineProfile.SyncCallback syncCallback);
    }

    /**
     * Per-run progress: currentPage counts data pages fetched, currentActivity counts
     * acknowledgement replies, and syncResults gathers one parsed result per page.
     */
    public class SyncState {
        public short currentActivity;
        public short currentPage;
        private List<SyncResult> syncResults;
        public long syncTimestamp;
        public short totalPages;

        public SyncState() {
            this.syncResults = new ArrayList<>();
        }

        public boolean hasMorePages() {
            return this.currentActivity < this.totalPages;
        }

        /**
         * Allows one more acknowledgement than hasMorePages does; see the trace above
         * onActivityReceived.
         */
        public boolean hasMoreActivities() {
            return this.currentActivity < this.totalPages + 1;
        }
    }

    private ShineProfile.SyncCallback callback;
    private Handler mainHandler;
    private AtomicInteger retryCount;
    private TimestampCorrectorNew timestampCorrector;
    private SwimSessionTracker swimSessionDetector;
    private SyncActionListener syncListener;
    private SyncState syncState;

    @Override
    public void onStart() {
        super.onStart();
        initState();
        this.retryCount.set(0);
        sendRequest(createRequest(SyncStatusRequest.class));
    }

    private void initState() {
        this.syncState = new SyncState();
        this.timestampCorrector = new TimestampCorrectorNew();
        this.swimSessionDetector = new SwimSessionTracker();
    }

    @Override
    public void cancel() {
        super.cancel();
        // Reports INTERRUPTED and drops the results gathered so far.
        this.callback.onSyncCompleted(ShineProfile.ActionResult.INTERRUPTED);
        this.syncState.syncResults = new ArrayList<>();
    }

    @Override
    public void onNotification(BaseRequest request, int error) {
        // Only the request in flight is handled; replies to any other request fall through with no
        // effect.
        if (request != null && request.equals(this.currentPhase)) {
            super.onNotification(request, error);
            // Any notification for the activate request ends the sync with state 4, whatever the
            // error code.
            if (request instanceof ActivateRequest) {
                finishSync(4);
                return;
            }
            // Maps notification errors to end states 1 to 1, 2 to 3 and 3 to 6; other codes leave
            // the sync waiting.
            switch (error) {
                case 1:
                    finishSync(1);
                    break;
                case 2:
                    finishSync(3);
                    break;
                case 3:
                    finishSync(6);
                    break;
            }
        }
    }

    @Override
    public void onResponse(BaseRequest request, int error) {
        if (request != null && request.equals(this.currentPhase)) {
            super.onResponse(request, error);
            // Response error 1 ends with state 2 and error 2 with state 3; any other value,
            // including 0, goes on to read the reply.
            switch (error) {
                case 1:
                    finishSync(2);
                    return;
                case 2:
                    finishSync(3);
                    return;
                default:
                    if (request instanceof SyncStatusRequest) {
                        SyncStatusRequest.SyncStatusResponse response = ((SyncStatusRequest) request).getResponse();
                        // A failed status is routed by retryCount: onStart's first query sets it
                        // to 1, so only that first failure can take the range-then-retry path
                        // (error 4) or end with state 4; the retried query raises it to 2, and a
                        // failure then sends an activate request.
                        if (response.status != 0) {
                            if (this.retryCount.get() == 1) {
                                // First failed status with error 4: request the activity range, then query the status again.
                                if (response.errorCode == 4) {
                                    sendRequest(createRequest(ActivityRangeRequest.class));
                                    // Waits 1000 ms on the main looper before the second status
                                    // query, which raises retryCount to 2.
                                    this.mainHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            SyncAction.this.sendRequest(SyncAction.this.createRequest(SyncStatusRequest.class));
                                        }
                                    }, 1000);
                                    return;
                                }
                                finishSync(4);
                                return;
                            }
                            sendRequest(createRequest(ActivateRequest.class));
                            return;
                        }
                        // A good status resets the counter and starts a fresh page loop at page 0
                        // with an empty result list.
                        this.retryCount.set(0);
                        this.syncState.totalPages = response.totalPages;
                        this.syncState.currentActivity = 0;
                        this.syncState.currentPage = 0;
                        this.syncState.syncTimestamp = response.timestamp;
                        this.syncState.syncResults = new ArrayList<>();
                        if (this.syncState.totalPages > 0) {
                            sendRequest(createRequest(ActivityDataRequest.class));
                        } else if (!deliverSyncData()) {
                            sendRequest(createRequest(SyncInitRequest.class));
                        }
                    } else if (request instanceof ActivityDataRequest) {
                        ActivityDataRequest.ActivityDataResponse dataResponse = ((ActivityDataRequest) request).getResponse();
                        if (dataResponse.status != 0) {
                            finishSync(4);
                            return;
                        }
                        short totalPages = this.syncState.totalPages;
                        float progress = 0.0f;
                        if (totalPages != 0) {
                            // Fraction of pages done counting this one, e.g. page index 2 of 5
                            // gives (2 + 1) / 5 = 0.6.
                            progress = ((this.syncState.currentPage * 1.0f) + 1.0f) / totalPages;
                        }
                        // The last-page flag is true for the final index, e.g. index 4 when
                        // totalPages is 5, and is passed on to the swim tracker.
                        SyncResult syncResult = parseSyncResult(dataResponse.format, dataResponse.timestamp, dataResponse.data, this.syncState.currentPage >= this.syncState.totalPages - 1);
                        if (syncResult == null) {
                            finishSync(5);
                            return;
                        }
                        this.syncState.syncResults.add(syncResult);
                        Bundle bundle = new Bundle();
                        bundle.putFloat("com.evlaria.ble.Shine.ShineProfile.syncProgressDataKey", progress);
                        MutableBoolean mutableBoolean = new MutableBoolean(false);
                        // Setting the MutableBoolean in onSyncProgress ends the sync with state 7
                        // before the next page is requested.
                        this.syncListener.onSyncProgress(this, bundle, mutableBoolean, this.callback);
                        if (mutableBoolean.getValue()) {
                            finishSync(7);
                            return;
                        } else {
                            onPageReceived();
                            return;
                        }
                    } else if (request instanceof SyncAckRequest) {
                        SyncAckResponse.SyncAckResult ackResult = ((SyncAckRequest) request).getResponse();
                        // The ack status only matters while hasMorePages holds; after that any
                        // reply advances the loop.
                        if (!this.syncState.hasMorePages() || ackResult.status == 0) {
                            onActivityReceived();
                        } else {
                            finishSync(4);
                        }
                    } else if (request instanceof SyncInitRequest) {
                        SyncInitRequest.SyncInitResponse initResponse = ((SyncInitRequest) request).getResponse();
                        if (initResponse.status != 0) {
                            finishSync(4);
                        } else {
                            if (this.syncListener != null) {
                                this.syncListener.onRawDataReceived(initResponse.rawData, this.callback);
                            }
                            // Completion is requested only after the init reply's raw data has
                            // been handed to the listener.
                            sendRequest(createRequest(SyncCompleteRequest.class));
                        }
                    } else if (request instanceof SyncCompleteRequest) {
                        if (((SyncCompleteRequest) request).getResponse().status != 0) {
                            finishSync(4);
                            return;
                        } else {
                            // This is the only path that reports success.
                            finishSync(0);
                            return;
                        }
                    }
                    return;
            }
        }
    }

    /**
     * Builds and prepares the request for the given class; status requests also bump retryCount,
     * and a class not listed yields null.
     */
    private BaseRequest createRequest(Class<? extends BaseRequest> cls) {
        BaseRequest syncStatusRequest = null;
        if (cls.equals(SyncStatusRequest.class)) {
            syncStatusRequest = new SyncStatusRequest();
            ((SyncStatusRequest) syncStatusRequest).buildRequest();
            this.retryCount.addAndGet(1);
        } else if (cls.equals(ActivityDataRequest.class)) {
            // The page argument is currentPage + 256 + 1, so page 0 is sent as 257 and page 1 as
            // 258.
            syncStatusRequest = new ActivityDataRequest();
            ((ActivityDataRequest) syncStatusRequest).buildRequest((short) ((this.syncState.currentPage + 256) + 1));
        } else if (cls.equals(SyncAckRequest.class)) {
            syncStatusRequest = new SyncAckRequest();
            ((SyncAckRequest) syncStatusRequest).buildRequest();
        } else if (cls.equals(SyncInitRequest.class)) {
            syncStatusRequest = new SyncInitRequest();
            ((SyncInitRequest) syncStatusRequest).buildRequest();
        } else if (cls.equals(SyncCompleteRequest.class)) {
            syncStatusRequest = new SyncCompleteRequest();
            ((SyncCompleteRequest) syncStatusRequest).buildRequest();
        } else if (cls.equals(ActivityRangeRequest.class)) {
            syncStatusRequest = new ActivityRangeRequest();
            ((ActivityRangeRequest) syncStatusRequest).buildRequest((short) 256);
        } else if (cls.equals(ActivateRequest.class)) {
            syncStatusRequest = new ActivateRequest();
            ((ActivateRequest) syncStatusRequest).buildRequest();
        }
        return syncStatusRequest;
    }

    /**
     * Advances to the next page; once every page is in, results are corrected against the phone
     * clock in seconds and then handed to the listener.
     */
    private void onPageReceived() {
        this.syncState.currentPage++;
        if (this.syncState.currentPage < this.syncState.totalPages) {
            sendRequest(createRequest(ActivityDataRequest.class));
            return;
        }
        long timeInMillis = Calendar.getInstance().getTimeInMillis() / 1000;
        this.timestampCorrector.correctTimestamp(this.syncState.syncResults, timeInMillis);
        if (!deliverSyncData()) {
            // If the swim tracker is idle, the listener is told and the ack loop starts; otherwise
            // the acks are skipped and init is sent at once.
            if (this.swimSessionDetector.isIdle()) {
                this.syncListener.onSyncFinished();
                sendRequest(createRequest(SyncAckRequest.class));
                return;
            }
            sendRequest(createRequest(SyncInitRequest.class));
        }
    }

    /**
     * Returns true only when the listener set the flag, after the sync has already ended with
     * state 7; a null listener gives false.
     */
    private boolean deliverSyncData() {
        MutableBoolean mutableBoolean = new MutableBoolean(false);
        if (this.syncListener != null) {
            this.syncListener.onSyncDataReady(this, this.syncState.syncResults, mutableBoolean, this.callback);
        }
        if (mutableBoolean.getValue()) {
            finishSync(7);
            return true;
        }
        return false;
    }

    /**
     * Worked case with totalPages 2: the first ack goes out with currentActivity 0; the next two
     * replies need status 0, raise it to 1 and 2, and each sends another ack; the third reply is
     * taken whatever its status and raises it to 3, and since 3 < 3 fails, init is sent, so
     * totalPages + 1 acks go out.
     */
    private void onActivityReceived() {
        this.syncState.currentActivity++;
        if (this.syncState.hasMoreActivities()) {
            sendRequest(createRequest(SyncAckRequest.class));
        } else {
            sendRequest(createRequest(SyncInitRequest.class));
        }
    }

    /**
     * Parses one page with the parser the factory picks for its format and returns null if parsing
     * fails; swim entries are passed with the end time of the page's last activity, or the page
     * timestamp if it has none.
     */
    private SyncResult parseSyncResult(int format, long timestamp, byte[] data, boolean lastPage) {
        double endTimestamp;
        SyncResult syncResult = null;
        ActivityParser parser = ActivityParserFactory.create(format);
        if (parser.parse(data, format, timestamp)) {
            syncResult = new SyncResult();
            syncResult.mActivities = parser.activities;
            syncResult.mTapEventSummarys = parser.tapEventSummaries;
            syncResult.mSessionEvents = parser.sessionEvents;
            if (syncResult.mActivities == null || syncResult.mActivities.size() <= 0) {
                endTimestamp = timestamp;
            } else {
                endTimestamp = syncResult.mActivities.get(syncResult.mActivities.size() - 1).mEndTimestamp;
            }
            syncResult.mSwimSessions = this.swimSessionDetector.processEntries(parser.swimEntries, endTimestamp, lastPage);
        }
        return syncResult;
    }

    /**
     * State 0 ends the phase and reports SUCCEEDED; every other state fails the controller and
     * reports FAILED.
     */
    private void finishSync(int state) {
        this.state = state;
        if (this.state == 0) {
            this.listener.onPhaseEnded(this);
            this.callback.onSyncCompleted(ShineProfile.ActionResult.SUCCEEDED);
            return;
        }
        this.listener.onControllerFailed(this);
        this.callback.onSyncCompleted(ShineProfile.ActionResult.FAILED);
    }
}

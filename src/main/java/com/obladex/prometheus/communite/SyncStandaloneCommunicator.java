/*
 * Runs a phone-only sync as a chain of three states: connect the shared Google Fit client, read
 * the activities recorded in a time window, then store the window's end as the profile's
 * standalone sync time on the server. Each state moves to the next through gotoState from an
 * asynchronous callback. The window ends at a time fixed once before the read, and that same value
 * is what the profile update stores. Both outcomes of the profile update end the session with
 * SUCCESS; a failed update only adds NETWORK_ERROR to the session's failure codes.
 */
package com.obladex.prometheus.communite;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.obladex.prometheus.algorithm.DailyUserDataBuilder;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.profile.ProfileRequest;
import com.obladex.prometheus.ble.ImportDataLog;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.SharedPreferencesUtils;
import com.obladex.prometheus.model.ActivitySession;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.service.SyncDataUploader;
import com.obladex.prometheus.service.googlefit.GoogleFitManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Syncs the phone-only (standalone) mode: the activities Google Fit recorded since the last sync
 * are read, turned into the user's days and uploaded, and the profile's standalone sync time moves
 * on. Started with true, it saves the standalone data before the user switches to a tracker.
 */
public class SyncStandaloneCommunicator extends Communicator<State, Session<State>> {
    /**
     * Handed to the daily data builder with every read as the serial of the saved data.
     */
    private static final String STANDALONE_SERIAL = "standalone";

    public SyncStandaloneCommunicator(Context context) {
        super(context);
    }

    @Override
    protected Session<State> createSession(Object... params) {
        // Only a Boolean true as the first argument selects the saving mode. For example,
        // createSession(true) gives SAVE_STANDALONE_DATA, while createSession(),
        // createSession(null) and createSession("true") all give STANDALONE_SYNC, because
        // Boolean.TRUE.equals is false for null and for a String.
        boolean savingData = params.length > 0 && Boolean.TRUE.equals(params[0]);
        return new Session<>(savingData ? CommunicateMode.SAVE_STANDALONE_DATA : CommunicateMode.STANDALONE_SYNC);
    }

    @Override
    protected boolean onStart(Object... params) {
        // The params are not read here; the mode was already fixed when createSession built the
        // session.
        gotoState(new ConnectingGoogleFitState());
        return true;
    }

    class ConnectingGoogleFitState extends NeverTimeoutState {
        @Override
        public boolean onEnter() {
            final GoogleFitManager googleFit = GoogleFitManager.getInstance(getContext());
            if (googleFit.isConnected()) {
                // Even when the client is already connected, the move is posted, so the reading
                // state is entered after this onEnter has returned rather than from inside it.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        gotoState(new ReadingActivitiesState());
                    }
                });
                return true;
            }
            // The callback is registered before connectClient is called, so the outcome of a
            // connect started below cannot arrive before a listener is in place.
            googleFit.registerClientConnectionCallback(new GoogleFitManager.ClientConnectionCallback() {
                @Override
                public void onConnected() {
                    // Each handler unregisters the callback first, so it acts once; the
                    // isCurrentState check drops the answer when the session has already moved on
                    // or stopped.
                    googleFit.unregisterClientConnectionCallback(this);
                    if (isCurrentState(ConnectingGoogleFitState.this)) {
                        gotoState(new ReadingActivitiesState());
                    }
                }

                @Override
                public void onAuthFailed() {
                    googleFit.unregisterClientConnectionCallback(this);
                    if (isCurrentState(ConnectingGoogleFitState.this)) {
                        stop(FailureCode.AUTHING_GOOGLE_FIT_FAILED);
                    }
                }

                @Override
                public void onConnectionFailed(ConnectionResult result) {
                    super.onConnectionFailed(result);
                    googleFit.unregisterClientConnectionCallback(this);
                    if (isCurrentState(ConnectingGoogleFitState.this)) {
                        stop(FailureCode.CONNECTING_GOOGLE_FIT_FAILED);
                    }
                }
            });
            // A connect already under way is not started again; the callback registered above is
            // relied on to hear its outcome.
            if (!googleFit.isConnecting()) {
                googleFit.connectClient();
            }
            return true;
        }
    }

    class ReadingActivitiesState extends NeverTimeoutState {
        @Override
        public boolean onEnter() {
            // Fixed once here and passed on to UpdatingProfileState, so the stored sync time is
            // exactly the end of the window read, and the next window starts there.
            final int now = DateUtil.getCurrentTimeInSeconds();
            // The later of the two saved times wins. For example, a profile time of 1000 and a
            // stored last end of 1500 read from 1500; when both are 0, from is still 0 and the
            // next line falls back.
            int from = Math.max(ProfileService.getInstance().getCurrentProfile().getStandaloneLastSyncTime(),
                    SharedPreferencesUtils.sharedInstance().getInt("shared_ref", "standalone_last_end", 0));
            if (from == 0) {
                // With no saved time at all, the read starts at the start of the day range that
                // getSpecificDayRange gives for now.
                from = (int) DateUtil.getSpecificDayRange(now).startTime;
            }
            log("Read Google Fit from " + from + " to " + now);
            GoogleFitManager.getInstance(getContext()).syncActivities(mCurrentSession.getStartTime(), from, now,
                    new Action1<List<ActivitySession>>() {
                        @Override
                        public void call(List<ActivitySession> activitySessions) {
                            ImportDataLog importDataLog = new ImportDataLog();
                            // The days are saved before the upload is started, and the profile
                            // update comes after both, still using the now fixed before the read.
                            DailyUserDataBuilder.getInstance().saveDailyUserData(mCurrentSession.getStartTime(),
                                    activitySessions, new ArrayList<>(), STANDALONE_SERIAL, importDataLog);
                            log(importDataLog.toString());
                            SyncDataUploader.getInstance().startUploadAllData();
                            gotoState(new UpdatingProfileState(now));
                        }
                    }, new Action0() {
                        @Override
                        public void call() {
                            log("Read Google Fit failed");
                            // A failed read stops with the same code as a failed connection, so
                            // callers cannot tell the two apart by code.
                            stop(FailureCode.CONNECTING_GOOGLE_FIT_FAILED);
                        }
                    });
            return true;
        }
    }

    class UpdatingProfileState extends NeverTimeoutState {
        /**
         * The end of the window just read, in seconds.
         */
        private final int mSyncTime;

        UpdatingProfileState(int syncTime) {
            mSyncTime = syncTime;
        }

        @Override
        public boolean onEnter() {
            LinkedHashMap<String, Object> changedValues = new LinkedHashMap<>();
            // Only this one field is sent in the profile update.
            changedValues.put("standaloneLastSyncTime", mSyncTime);
            ProfileService.getInstance().putChangedValueToServer(new RequestListener<ProfileRequest>() {
                @Override
                public void onResponse(ProfileRequest profileRequest) {
                    Profile profile = ProfileService.getInstance().getCurrentProfile();
                    // The local profile is changed only after the server accepts, and takes the
                    // server's updatedAt so both sides agree on the change time.
                    profile.setStandaloneLastSyncTime(mSyncTime);
                    profile.setUpdatedAt(profileRequest.profile.getUpdatedAt());
                    ProfileService.getInstance().saveOrUpdate(profile);
                    stop(FailureCode.SUCCESS);
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // The data is kept; only the sync time stays behind, so the next sync reads
                    // the same time again and adds nothing twice thanks to the saved last end.
                    log("Update profile failed: " + volleyError.getMessage());
                    mCurrentSession.addFailureCode(FailureCode.NETWORK_ERROR);
                    stop(FailureCode.SUCCESS);
                }
            }, changedValues);
            return true;
        }
    }
}

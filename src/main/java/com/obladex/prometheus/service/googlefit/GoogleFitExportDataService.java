/*
 * Exports lists of activity and sleep session requests through a shared GoogleFitManager,
 * connecting its exporting client first when needed. startExporting either exports at once or
 * registers a connection callback that runs the export once the client reports a connection. Each
 * callback removes itself through unregisterLater, which posts the removal to the main thread and
 * clears mConnectionCallback only when the field still points to that callback. One instance per
 * process is built from the application context and reused by every caller.
 */
package com.obladex.prometheus.service.googlefit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.obladex.prometheus.R;
import com.obladex.prometheus.app.DialogDisplayer;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.model.ActivitySessionRequest;
import com.obladex.prometheus.model.SleepSessionRequest;
import com.obladex.prometheus.service.ExportDataService;

import java.util.List;

public class GoogleFitExportDataService implements ExportDataService {
    private static final String TAG = GoogleFitExportDataService.class.getSimpleName();

    /**
     * volatile so the double-checked locking in getInstance never gives another thread a partly
     * built instance.
     */
    private static volatile GoogleFitExportDataService sInstance;

    private Context mContext;
    private GoogleFitManager.ExportingClientConnectionCallback mConnectionCallback;
    private Handler mMainHandler;
    private GoogleFitManager mGoogleFitManager;

    public static GoogleFitExportDataService getInstance(Context context) {
        if (sInstance == null) {
            synchronized (GoogleFitExportDataService.class) {
                if (sInstance == null) {
                    // Storing the application context keeps the singleton from holding whatever
                    // Activity or Service first asked for it, and later calls ignore their context
                    // argument.
                    sInstance = new GoogleFitExportDataService(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private GoogleFitExportDataService(Context context) {
        mContext = context;
        mGoogleFitManager = GoogleFitManager.getInstance(context);
        // Bound to the main looper, so posted unregistrations run on the main thread whichever
        // thread delivered the callback.
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Unregistering is posted to the main looper, so it runs after the calling callback returns.
     * The field is cleared only if it still holds that callback.
     */
    private void unregisterLater(final GoogleFitManager.ExportingClientConnectionCallback callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mGoogleFitManager.unregisterClientConnectionCallback(callback);
                // If startExporting has since stored a newer pending callback, the field keeps it,
                // and only this older callback's registration is removed.
                if (mConnectionCallback == callback) {
                    mConnectionCallback = null;
                }
            }
        });
    }

    @Override
    public void startExporting(final List<ActivitySessionRequest> activitySessionRequestList, final List<SleepSessionRequest> sleepSessionRequestList) {
        // When the client is disconnected, the export is deferred: the two lists are captured by
        // the callback below and sent only from onConnected.
        if (!mGoogleFitManager.isExportingClientConnected()) {
            // The callback is kept in a field while pending; unregisterLater removes the callback
            // object that calls it.
            mConnectionCallback = new GoogleFitManager.ExportingClientConnectionCallback() {
                @Override
                public void onConnected() {
                    MLog.i(TAG, "onConnected.");
                    super.onConnected();
                    // The export below starts before the callback is removed.
                    unregisterLater(this);
                    doExport(activitySessionRequestList, sleepSessionRequestList);
                }

                @Override
                public void onConnectionFailed(final ConnectionResult result) {
                    MLog.i(TAG, "onConnectionFailed. hasResolution?" + result.hasResolution());
                    // Without a resolution the callback is dropped and these lists are never
                    // exported. With a resolution the callback stays registered, so if the client
                    // connects after the user resolves the problem, onConnected still exports the
                    // same lists.
                    if (!result.hasResolution()) {
                        unregisterLater(this);
                    } else {
                        DialogDisplayer.displaySystemAlertDialog(
                                mContext.getString(R.string.dialog_google_fit_disabled_title),
                                mContext.getString(R.string.dialog_google_fit_disabled_message),
                                null,
                                mContext.getString(android.R.string.cancel),
                                mContext.getString(R.string.alert_allow),
                                new DialogDisplayer.OnButtonClickListener() {
                                    @Override
                                    public void onNeutralButtonClick() {
                                        GoogleFitManager.tryToResolveConnectionFailed(result,
                                                true);
                                    }
                                });
                    }
                }

                @Override
                public void onAuthFailed() {
                    super.onAuthFailed();
                }
            };
            // Calling startExporting again while still disconnected registers a second callback,
            // and each callback exports its own lists when the connection comes.
            mGoogleFitManager.registerClientConnectionCallback(mConnectionCallback);
            // While an attempt is already running, no new connect is started, and the callback
            // just registered waits for that attempt.
            if (!mGoogleFitManager.isExportingClientConnecting()) {
                mGoogleFitManager.connectExportingClient();
            }
        } else {
            doExport(activitySessionRequestList, sleepSessionRequestList);
        }
    }

    /**
     * Sends every activity request first and then every sleep request, one manager call each, in
     * list order. Both lists must be non-null, and an empty list simply exports nothing.
     */
    private void doExport(List<ActivitySessionRequest> activitySessionRequestList, List<SleepSessionRequest> sleepSessionRequestList) {
        for (ActivitySessionRequest activitySessionRequest : activitySessionRequestList) {
            GoogleFitManager.getInstance(mContext).exportActivitySession(activitySessionRequest);
        }
        for (SleepSessionRequest sleepSessionRequest : sleepSessionRequestList) {
            GoogleFitManager.getInstance(mContext).exportSleepSession(sleepSessionRequest);
        }
    }
}

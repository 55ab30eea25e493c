/*
 * Transparent helper screen that connects a Google Fit client and walks the user through
 * authorization. onCreate picks the normal or exporting client from an intent extra and registers
 * a callback. A connection failure that has a resolution starts the consent flow once, guarded by
 * mIsAuthInProgress, which survives recreation through the saved state. onActivityResult
 * reconnects on success or reports failure, and the callback finishes the activity on connect,
 * suspension or an unresolvable failure. The callback is unregistered in onDestroy.
 */
package com.obladex.prometheus.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.MotionEvent;

import com.google.android.gms.common.ConnectionResult;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.service.googlefit.GoogleFitManager;

public class GoogleFitAuthActivity extends Activity {

    private static final String TAG = GoogleFitAuthActivity.class.getSimpleName();

    /**
     * Request code used to recognise the consent result in onActivityResult.
     */
    private static final int REQUEST_OAUTH = 1;

    /**
     * Saved-state key for whether an authorization resolution is in progress.
     */
    private static final String AUTH_PENDING = "auth_state_pending";

    /**
     * When true, the exporting client is used throughout instead of the normal one.
     */
    public static final String EXTRA_IS_EXPORTING_AUTH = "extra_is_exporting_auth";

    private GoogleFitManager mGoogleFitManager;
    private boolean mIsExportingAuth = false;
    /**
     * Stops a second resolution from starting while one is already on screen, including after the
     * activity is recreated.
     */
    private boolean mIsAuthInProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored before connecting so a failure callback during recreation does not start a
            // second consent screen.
            mIsAuthInProgress = savedInstanceState.getBoolean(AUTH_PENDING, false);
        }

        mIsExportingAuth = getIntent().getBooleanExtra(EXTRA_IS_EXPORTING_AUTH, false);

        mGoogleFitManager = GoogleFitManager.getInstance(this);
        // Registered before connecting so no connection event is missed; removed again in
        // onDestroy.
        mGoogleFitManager.registerClientConnectionCallback(mCallback);
        if (mIsExportingAuth) {
            mGoogleFitManager.connectExportingClient();
        } else {
            mGoogleFitManager.connectClient();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        MLog.i(TAG, "Ignore unhandled user touch event");
        // Touches are not consumed, so tapping the screen does nothing to the pending flow.
        return false;
    }

    private GoogleFitManager.ClientConnectionCallback mCallback = new GoogleFitManager.ClientConnectionCallback() {

        @Override
        public void onConnected() {
            super.onConnected();
            MLog.i(TAG, "onConnected, let's finish.");
            GoogleFitAuthActivity.this.finish();
        }

        @Override
        public void onConnectionSuspended(int i) {
            super.onConnectionSuspended(i);
            MLog.i(TAG, "onConnectionSuspended, let's finish.");
            GoogleFitAuthActivity.this.finish();
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            // With no resolution, the user can do nothing, so the screen closes.
            if (!result.hasResolution()) {
                MLog.i(TAG, "onConnectionFailed with no resolution, let's finish.");
                GoogleFitAuthActivity.this.finish();
                return;
            }

            // If a resolution is already in progress, further failures are ignored until
            // onActivityResult clears the flag.
            if (!mIsAuthInProgress) {
                try {
                    MLog.i(TAG, "Attempting to resolve failed connection");
                    // Set before starting, so a failure callback during the launch cannot start a
                    // second resolution.
                    mIsAuthInProgress = true;
                    result.startResolutionForResult(GoogleFitAuthActivity.this, REQUEST_OAUTH);
                } catch (IntentSender.SendIntentException e) {
                    MLog.e(TAG, "Exception while starting resolution activity", e);
                    // The flag is cleared so a later attempt is not blocked, and the screen
                    // closes.
                    mIsAuthInProgress = false;
                    GoogleFitAuthActivity.this.finish();
                }
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists the pending flag so onCreate can restore it after recreation.
        outState.putBoolean(AUTH_PENDING, mIsAuthInProgress);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MLog.i(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
        if (requestCode == REQUEST_OAUTH) {
            // Cleared for any result code, so a later failure can start a new resolution.
            mIsAuthInProgress = false;
            if (resultCode == RESULT_OK) {
                // Auth succeeded; connect unless already connecting or connected.
                if (mIsExportingAuth) {
                    // Connecting only when the client is neither connecting nor connected avoids a
                    // duplicate connect; an existing connection reports back through the callback.
                    if (!mGoogleFitManager.isExportingClientConnecting()
                            && !mGoogleFitManager.isExportingClientConnected()) {
                        mGoogleFitManager.connectExportingClient();
                    } else {
                        MLog.i(TAG, "Auth success, but currently connecting or connected");
                    }
                } else {
                    if (!mGoogleFitManager.isConnecting() && !mGoogleFitManager.isConnected()) {
                        mGoogleFitManager.connectClient();
                    } else {
                        MLog.i(TAG, "Auth success, but currently connecting or connected");
                    }
                }
            } else {
                MLog.i(TAG, "Auth failed.. let's finish.");
                // The manager is told about the failure before the screen closes.
                mGoogleFitManager.notifyAuthFailed();
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops callbacks from reaching this finished activity.
        mGoogleFitManager.unregisterClientConnectionCallback(mCallback);
    }
}

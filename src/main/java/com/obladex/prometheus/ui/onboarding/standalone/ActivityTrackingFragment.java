/*
 * Runs the onboarding step that connects Google Fit and starts activity recording. A tap on the
 * tracking button checks the shared GoogleFitManager. If it is already connected, recording starts
 * right away; otherwise a consent dialog appears, whose button registers a connection callback and
 * starts the client. Both paths end in onGoogleFitClientConnected, which starts recording and
 * shows a non-cancelable calories dialog whose OK button moves the wizard to
 * LoadingActivityFragment. The connection callback is created lazily, reused while the view lives,
 * and unregistered in onDestroyView.
 */
package com.obladex.prometheus.ui.onboarding.standalone;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.widget.MaterialButton;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.service.googlefit.GoogleFitManager;
import com.obladex.prometheus.ui.onboarding.SetupWizardFragment;
import com.obladex.prometheus.ui.onboarding.ToolbarConfiguration;

/**
 * A {@link SetupWizardFragment} to help users connect Google Fit and start recording activity.
 */
public class ActivityTrackingFragment extends SetupWizardFragment {

    private static final String TAG = ActivityTrackingFragment.class.getSimpleName();

    private ImageView mActivityTrackingGender;
    private MaterialButton mTrackingButton;

    private GoogleFitManager mGoogleFitManager;
    /**
     * Created on the first connect attempt and cleared in onDestroyView; keeping the reference
     * lets the same instance be unregistered later.
     */
    private GoogleFitManager.ClientConnectionCallback mGoogleFitConnectionCallback;

    private Profile mProfile;

    public static ActivityTrackingFragment newInstance() {
        ActivityTrackingFragment fragment = new ActivityTrackingFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both are fetched once in onCreate, before onViewCreated wires up the button that uses
        // the manager.
        mGoogleFitManager = GoogleFitManager.getInstance(getActivity());
        mProfile = ProfileService.getInstance().getCurrentProfile();
    }

    @Override
    public ToolbarConfiguration getToolbarConfiguration() {
        return new ToolbarConfiguration(getSetupWizardContext()) {
            @Override
            public String getTitle() {
                return getSetupWizardContext().getString(R.string.standalone_activity_tracking_title);
            }

            @Override
            public boolean hasNext() {
                // No Next button; the step moves on only through the calories dialog.
                return false;
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activity_tracking, container, false);

        mActivityTrackingGender = (ImageView) view.findViewById(R.id.activity_tracking);
        mTrackingButton = (MaterialButton) view.findViewById(R.id.track_my_motion);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        mTrackingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three cases: when connected it goes straight to recording; when neither
                // connected nor connecting it shows the consent dialog; while a connection is
                // still in progress the tap only logs.
                if (!mGoogleFitManager.isConnected()) {
                    MLog.i(TAG, "Client not connected yet.");
                    if (!mGoogleFitManager.isConnecting()) {
                        MLog.i(TAG, "Client not connecting.");
                        showConnectToGoogleFitDialog(getActivity());
                    }
                } else {
                    MLog.i(TAG, "Client already connected.");
                    onGoogleFitClientConnected();
                }
            }
        });
    }

    private void showConnectToGoogleFitDialog(Activity context) {
        // The consent dialog uses a custom layout, and its description string is parsed as HTML.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        LayoutInflater inflater = context.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_connect_google_fit, null);
        TextView tvDesc = (TextView) dialogLayout.findViewById(R.id.tv_google_fit_desc);
        MaterialButton connectTxt = (MaterialButton) dialogLayout.findViewById(R.id.connect);

        tvDesc.setText(Html.fromHtml(getString(R.string.standalone_connect_google_fit)));
        connectTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connection starts before the dialog closes; its outcome arrives later
                // through the registered callback, not here.
                connectToGoogleFit();
                dialog.dismiss();
            }
        });
        dialog.setView(dialogLayout);
        dialog.show();
    }

    private void showGoogleFitCaloriesDialog(Activity context) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        LayoutInflater inflater = context.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_google_fit_calories, null);
        TextView tvDesc = (TextView) dialogLayout.findViewById(R.id.tv_google_fit_calories_desc);
        MaterialButton okButton = (MaterialButton) dialogLayout.findViewById(R.id.ok);

        tvDesc.setText(Html.fromHtml(getString(R.string.standalone_google_fit_calories)));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                navigateToActivityLoading();
            }
        });
        dialog.setView(dialogLayout);
        // Back presses and outside taps cannot close this dialog, so OK is the only way forward to
        // the loading step.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void connectToGoogleFit() {
        // The callback is registered before connectClient, so an onConnected fired by this
        // connection is not missed.
        mGoogleFitManager.registerClientConnectionCallback(getOrCreateConnectionCallback());
        MLog.i(TAG, "Start to connect to Google Fit.");
        mGoogleFitManager.connectClient();
    }

    private void navigateToActivityLoading() {
        mSetupWizardController.navigateTo(LoadingActivityFragment.newInstance(), null, false);
    }

    private GoogleFitManager.ClientConnectionCallback getOrCreateConnectionCallback() {
        // Lazy creation means repeated connect attempts pass the same object to
        // registerClientConnectionCallback.
        if (mGoogleFitConnectionCallback == null) {
            mGoogleFitConnectionCallback = new GoogleFitManager.ClientConnectionCallback() {
                @Override
                public void onConnected() {
                    onGoogleFitClientConnected();
                }

                @Override
                public void onConnectionSuspended(int i) {
                    // Suspension is only logged; no navigation or dialog follows.
                    MLog.i(TAG, "onConnectionSuspended: " + i);
                }

                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                    MLog.i(TAG, "onConnectionFailed.....hasResolution?" + connectionResult.hasResolution());
                    // After logging, the failure is passed to the default handling in
                    // ClientConnectionCallback.
                    super.onConnectionFailed(connectionResult);
                }
            };
        }

        return mGoogleFitConnectionCallback;
    }

    private void onGoogleFitClientConnected() {
        MLog.i(TAG, "onConnected");
        // Recording starts before the dialog appears, on both the already-connected and the
        // newly-connected path.
        mGoogleFitManager.startRecording();
        showGoogleFitCaloriesDialog(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering and clearing the field means a later view creates and registers a fresh
        // callback, and the manager no longer holds a callback into this destroyed view.
        if (mGoogleFitConnectionCallback != null) {
            mGoogleFitManager.unregisterClientConnectionCallback(mGoogleFitConnectionCallback);
            mGoogleFitConnectionCallback = null;
        }
    }
}

/*
 * Base for troubleshooting entry screens that share one layout (a sync demo view, a video entry
 * and a main action button) and that run a device sync. Subclasses implement doStartSync and
 * override the click hooks and the sync outcome hooks. startSync registers a shared listener on
 * the CommunicateManager singleton, and that listener's start and end callbacks drive the
 * onSyncing hooks. The listener is removed after the sync ends, when starting fails, or when the
 * view is destroyed. onViewCreated must run before any of the view helper methods, because it is
 * where their fields are assigned.
 */
package com.obladex.prometheus.ui.troubleshooting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.SyncingDemoView;
import com.obladex.prometheus.communite.CommunicateManager;
import com.obladex.prometheus.model.User;

public abstract class BaseEntryFragment extends TroubleShootingFragment {
    private SyncingDemoView mSyncingDemoView;
    private View mVideoEntry;
    private Button mMainAction;

    /**
     * A single listener instance, so the same object that is added can later be removed from the
     * manager.
     */
    private CommunicateManager.SyncFlowListener mSyncFlowListener = new CommunicateManager.SyncFlowListener() {
        @Override
        public void onSyncStart(String deviceName) {
            onSyncingStarted();
        }

        @Override
        public void onSyncEnd(String deviceSerialNumber, int error) {
            // 0 means the sync finished without error
            if (error == 0) {
                onSyncingSucceeded();
            } else {
                onSyncingFailed();
            }
            // Removal is deferred until after the outcome hook, so the hook runs first and the
            // listener is not removed from inside its own callback.
            postRemoveDeviceChangeListener();
        }
    };

    @Override
    @Nullable
    public final View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        // Final, so every subclass uses the layout whose ids onViewCreated looks up.
        return inflater.inflate(R.layout.fragment_base_entry, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSyncingDemoView = (SyncingDemoView) view.findViewById(R.id.syncing_demo);

        mVideoEntry = view.findViewById(R.id.video);
        // Both views share one click listener, which dispatches by comparing the clicked view.
        mVideoEntry.setOnClickListener(mOnViewClickListener);

        mMainAction = (Button) view.findViewById(R.id.btn_main);
        mMainAction.setOnClickListener(mOnViewClickListener);
    }

    /**
     * Returns whatever doStartSync returns. The listener is added before the sync starts so that
     * callbacks from a sync that begins at once still reach it. On false, the listener is queued
     * for removal.
     */
    protected boolean startSync() {
        CommunicateManager.getInstance().addSyncFlowListener(mSyncFlowListener);
        boolean result = doStartSync();
        if (!result) {
            postRemoveDeviceChangeListener();
        }
        return result;
    }

    /**
     * The subclass starts the actual sync and returns false when it could not be started.
     */
    protected abstract boolean doStartSync();

    /**
     * The main button is left unclickable in all three sync states, so a subclass has to re-enable
     * it if it wants another tap.
     */
    protected void onSyncingStarted() {
        getSyncingDemoView().setState(0);
        setMainActionText(R.string.syncing);
        setMainActionClickable(false);
    }

    protected void onSyncingSucceeded() {
        getSyncingDemoView().setState(2);
        setMainActionText(R.string.tsg_btn_sync_success);
        setMainActionClickable(false);
    }

    protected void onSyncingFailed() {
        getSyncingDemoView().setState(2);
        setMainActionText(R.string.tsg_btn_sync_failure);
        setMainActionClickable(false);
    }

    /**
     * Posted to the view's queue. When there is no view nothing is posted, and onDestroyView
     * removes the listener instead.
     */
    private void postRemoveDeviceChangeListener() {
        View view = getView();
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    CommunicateManager.getInstance().removeSyncFlowListener(mSyncFlowListener);
                }
            });
        }
    }

    /**
     * Requires a current user and a TroubleShootingActivity host. A null or empty email sends the
     * user to the email form first; otherwise the message form opens straight away with that
     * email.
     */
    protected void goToSupport() {
        TroubleShootingActivity activity = (TroubleShootingActivity) getActivity();
        String email = User.getCurrentUser().getEmail();
        if (TextUtils.isEmpty(email)) {
            activity.navigateTo(new SupportEmailFragment(), false);
        } else {
            activity.navigateTo(SupportContentFragment.newInstance(email), false);
        }
    }

    @Override
    protected boolean needBottomBar() {
        return true;
    }

    /**
     * showVideo and showSyncingDemo swap which of the two views is visible.
     */
    protected void showVideo() {
        mSyncingDemoView.setVisibility(View.GONE);
        mVideoEntry.setVisibility(View.VISIBLE);
    }

    protected void showSyncingDemo() {
        mVideoEntry.setVisibility(View.GONE);
        mSyncingDemoView.setVisibility(View.VISIBLE);
    }

    protected SyncingDemoView getSyncingDemoView() {
        return mSyncingDemoView;
    }

    /**
     * Empty hook; subclasses override it to react to the video entry.
     */
    protected void onVideoEntryClick() {}

    protected void setMainActionText(@StringRes int textResId) {
        mMainAction.setText(textResId);
    }

    protected void setMainActionClickable(boolean clickable) {
        mMainAction.setClickable(clickable);
    }

    protected void setMainActionVisible(boolean visible) {
        mMainAction.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void onMainActionClick() {}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener even if a sync is still running, so no later callback touches views
        // that are gone.
        CommunicateManager.getInstance().removeSyncFlowListener(mSyncFlowListener);
    }

    /**
     * A field initializer, so the listener exists before onViewCreated attaches it.
     */
    private View.OnClickListener mOnViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mVideoEntry) {
                onVideoEntryClick();
            }
            if (v == mMainAction) {
                onMainActionClick();
            }
        }
    };
}

/*
 * Troubleshooting screen for a low battery. It first offers a battery replacement video chosen by
 * the current device's class. When the video activity returns, it reveals the main button, which
 * starts a sync. A successful sync navigates to a ResultFragment and logs an event; a failed one
 * goes to support. Because FORCE_SYNC is ORed into mNeedSyncing, the button tap always takes the
 * sync path.
 */
package com.obladex.prometheus.ui.troubleshooting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.communite.CommunicateManager;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.device.FlashDevice;
import com.obladex.prometheus.device.Shine2Device;
import com.obladex.prometheus.device.ShineDevice;
import com.obladex.prometheus.device.SwarovskiShineDevice;
import com.obladex.prometheus.service.DeviceManager;
import com.obladex.prometheus.ui.PlayVideoActivity;

public class LowBatteryEntryFragment extends BaseEntryFragment {
    private static final String VIDEO_URL_FLASH = "http://assets.media.example/flagship/video/flash_replace_battery_intro.mp4";
    private static final String VIDEO_URL_SHINE = "http://assets.media.example/flagship/video/shine_replace_battery_intro.mp4";
    private static final String VIDEO_URL_SHINE2 = "http://assets.media.example/flagship/video/shine2_replace_battery_intro.mp4";
    private static final String VIDEO_URL_SWAROVSKI = "http://assets.media.example/flagship/video/swarovski_shine_replace_battery_intro.mp4";

    /**
     * Request code matched in onActivityResult.
     */
    private static final int REQUEST_PLAY_VIDEO = 1;

    /**
     * Argument key read in onCreate; missing arguments or a missing key leave the flag false
     * before FORCE_SYNC is applied.
     */
    public static final String ARGUMENT_NEED_SYNCING = "need_syncing";

    private boolean mNeedSyncing = false;

    private static final boolean FORCE_SYNC = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mNeedSyncing = args.getBoolean(ARGUMENT_NEED_SYNCING, false);
        }
        // With FORCE_SYNC true, this makes mNeedSyncing true whatever the argument said.
        mNeedSyncing |= FORCE_SYNC;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(R.string.tsg_low_battery_title);
        setSummary(R.string.tsg_low_battery_summary);
        showVideo();
        // The main button stays hidden until the video activity returns.
        setMainActionVisible(false);

        UserEventManager.sharedInstance().logEvent("m_evlaria_tsg_replace_battery");
    }

    @Override
    protected boolean doStartSync() {
        Device device = DeviceManager.getInstance().getCurrentDevice();
        // No current device counts as a failed start, so startSync removes its listener again.
        return device != null && CommunicateManager.getInstance().startSyncAfterTsgBattery(device);
    }

    @Override
    protected void onSyncingSucceeded() {
        super.onSyncingSucceeded();

        ((TroubleShootingActivity) getActivity()).navigateTo(ResultFragment.newInstance(0), true);
        // Navigation and logging run after the base class has updated the demo view and the
        // button.
        UserEventManager.sharedInstance().logEvent("m_evlaria_event_tsg_replace_battery_success");
    }

    @Override
    protected void onSyncingFailed() {
        super.onSyncingFailed();

        goToSupport();
    }

    @Override
    protected void onVideoEntryClick() {
        // The default video, used when there is no device or its class matches none of the checks.
        String videoUrl = VIDEO_URL_SHINE;
        Device device = DeviceManager.getInstance().getCurrentDevice();
        if (device != null) {
            // The Swarovski check comes first, so that class gets its own video even if it is also
            // a ShineDevice.
            if (device instanceof SwarovskiShineDevice) {
                videoUrl = VIDEO_URL_SWAROVSKI;
            } else if (device instanceof ShineDevice) {
                videoUrl = VIDEO_URL_SHINE;
            } else if (device instanceof Shine2Device) {
                videoUrl = VIDEO_URL_SHINE2;
            } else if (device instanceof FlashDevice) {
                videoUrl = VIDEO_URL_FLASH;
            }
        }
        Intent playVideoIntent = PlayVideoActivity.getPlayVideoIntent(getActivity(), videoUrl);
        startActivityForResult(playVideoIntent, REQUEST_PLAY_VIDEO);
        UserEventManager.sharedInstance().logEvent("m_evlaria_event_tsg_replace_battery_video");
    }

    @Override
    protected void onMainActionClick() {
        if (mNeedSyncing) {
            // The view switches to the sync demo only when the sync actually started; on failure
            // the screen stays as it was.
            if (startSync()) {
                showSyncingDemo();

                UserEventManager.sharedInstance().logEvent("m_evlaria_event_tsg_replace_battery_try");
            }
        } else {
            ((TroubleShootingActivity) getActivity()).navigateTo(ResultFragment.newInstance(0), true);
        }
    }

    @Override
    protected String getEventOnYes() {
        return "m_evlaria_event_tsg_helpful_low_battery";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from the video activity, including a cancel, reveals the button, since
        // resultCode is not checked.
        if (requestCode == REQUEST_PLAY_VIDEO) {
            setMainActionText(R.string.tsg_btn_battery_changed);
            setMainActionVisible(true);
        }
    }
}

/*
 * Runs the first linking step. When created, it reads the current device's LinkingUiConfiguration,
 * registers a link-flow listener and starts linking through the setup wizard controller. The view
 * shows the device's big icon, its wake-up animation and a description with a searching progress
 * bar. Five seconds after the view is created, a posted runnable opens ScannedDevicesListFragment
 * if the controller already has scanned items, and then sets itself to null. Once it is null, each
 * later scan callback navigates to that list right away. A retry callback switches to the
 * secondary description when one is defined, and pressing back cancels the link attempt.
 */
package com.obladex.prometheus.ui.onboarding.linking;

import android.os.Bundle;
import android.view.View;

import com.obladex.prometheus.R;
import com.obladex.prometheus.communite.ble.LinkCommunicator;
import com.obladex.prometheus.ui.onboarding.SetupWizardController;
import com.obladex.prometheus.ui.onboarding.ToolbarConfiguration;

public class ScanningDeviceFragment extends LinkStepFragment {
    /**
     * The delay, in milliseconds, before the first check for scanned devices.
     */
    private static final int NAV_TO_SCANNED_DEVICES_LIST_DELAY_IN_MS = 5000;
    private LinkingUiConfiguration mLinkingUiConfiguration;

    public ScanningDeviceFragment() {
    }

    @Override
    public ToolbarConfiguration getToolbarConfiguration() {
        return new ToolbarConfiguration(getSetupWizardContext()) {
            @Override
            public boolean hasNext() {
                return false;
            }

            @Override
            public String getTitle() {
                return getSetupWizardContext().getString(R.string.device_setup,
                        getSetupWizardContext().getString(mSetupWizardController.getDevice().getDeviceText()));
            }
        };
    }

    public static ScanningDeviceFragment newInstance() {
        ScanningDeviceFragment f = new ScanningDeviceFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLinkingUiConfiguration = mSetupWizardController.getDevice().getLinkingUiConfiguration();
        // The listener is registered here and removed in onDestroy, so it spans the fragment's
        // whole lifetime rather than just its view.
        mSetupWizardController.addLinkFlowListener(mLinkFlowListener);
        mSetupWizardController.startLinking();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        // Show the scanned devices list after a delay if any device has been found by then
        view.postDelayed(mNavToScannedDevicesListRunnable, NAV_TO_SCANNED_DEVICES_LIST_DELAY_IN_MS);
    }

    private SetupWizardController.LinkFlowListener mLinkFlowListener = new SetupWizardController.LinkFlowListener() {
        @Override
        public void onDeviceScanned(LinkCommunicator.ScannedItem item) {
            // While the delay is pending, scan results are not acted on here, and the runnable's
            // isEmpty check picks them up. For example, a device found at 2 s navigates at the 5 s
            // mark, and one found at 7 s navigates at once.
            if (mNavToScannedDevicesListRunnable == null) {
                // The initial delay has already passed, so navigate right away
                navigateToScannedDevicesListScreen();
            }
        }

        @Override
        public void onRetryScanning(int retryTimes) {
            // A value of 0 means there is no secondary text, so the current description stays.
            if (mLinkingUiConfiguration.getSecondaryScanningDescription() != 0) {
                setStepDescription(getString(mLinkingUiConfiguration.getSecondaryScanningDescription()));
            }
        }
    };


    private void initView() {
        setImagesCenterInside(mLinkingUiConfiguration.shouldBigIconAndAnimationCenterInside());
        setBigIcon(mLinkingUiConfiguration.getDeviceBigIcon());
        attemptToPlayAnimation(mLinkingUiConfiguration.getWakeUpAnimationFrames());
        // A value of 0 means there is no primary description to show.
        if (mLinkingUiConfiguration.getPrimaryScanningDescription() != 0) {
            setStepDescription(getString(mLinkingUiConfiguration.getPrimaryScanningDescription()));
        }
        setBottomProgress(true, getString(R.string.searching));
    }

    /*
     * Back Handling
     */
    @Override
    public boolean onBack() {
        // Cancel search
        mSetupWizardController.getLinkClient().cancelLink(); 
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelPendingNavigationRunnable();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSetupWizardController.removeLinkFlowListener(mLinkFlowListener);
    }

    private void navigateToScannedDevicesListScreen() {
        mSetupWizardController.navigateTo(ScannedDevicesListFragment.newInstance(), null, true);
    }

    private Runnable mNavToScannedDevicesListRunnable = new Runnable() {
        @Override
        public void run() {
            // With no devices yet, nothing happens now, and clearing the field below lets the next
            // onDeviceScanned navigate.
            if (!mSetupWizardController.getScannedItems().isEmpty()) {
                // There are devices found then navigate to the list of devices found
                navigateToScannedDevicesListScreen();
            }
            // Setting this to null marks the delay as over, which switches onDeviceScanned to
            // immediate navigation and makes the cancel step a no-op.
            mNavToScannedDevicesListRunnable = null;
        }
    };

    private void cancelPendingNavigationRunnable() {
        if (mNavToScannedDevicesListRunnable != null) {
            // The runnable is only removed while it is still pending, so a runnable posted on this
            // view does not fire after onDestroyView.
            getView().removeCallbacks(mNavToScannedDevicesListRunnable);
        }
    }

}

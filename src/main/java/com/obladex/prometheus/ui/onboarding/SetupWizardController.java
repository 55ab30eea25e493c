/*
 * Holds the shared state of one device-linking run and relays link callbacks to registered
 * LinkFlowListeners. Navigation, toolbar, progress bar and exit are left to a subclass. setDevice
 * must be called before startLinking, which resets the run's state and passes mLinkClient to
 * CommunicateManager. Each callback first updates state (scanned list, OTA progress, ready flag,
 * or exitSetup on failure) and then notifies listeners.
 */
package com.obladex.prometheus.ui.onboarding;

import android.content.Context;
import android.os.Bundle;

import com.obladex.prometheus.communite.CommunicateManager;
import com.obladex.prometheus.communite.ble.LinkCommunicator;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.service.PedometerService;
import com.obladex.prometheus.service.ProfileService;

import java.util.ArrayList;
import java.util.List;

public abstract class SetupWizardController {

    /**
     * Null means standalone, which isStandalone relies on. The activity's exitSetup reads this
     * field directly.
     */
    protected Device mDevice;

    private LinkCommunicator.ScannedItem mCandidateDevice;

    /**
     * Collects scan results until the next startLinking clears it. getScannedItems returns this
     * same list, not a copy.
     */
    private List<LinkCommunicator.ScannedItem> mScannedItems = new ArrayList<>();

    /**
     * addLinkFlowListener rejects duplicates, as judged by equals.
     */
    private List<LinkFlowListener> mLinkFlowListeners = new ArrayList<>();

    protected LinkCommunicator.LinkClient mLinkClient = new LinkCommunicator.LinkClient() {

        @Override
        public void onDeviceScanned(LinkCommunicator.ScannedItem scannedItem) {
            mScannedItems.add(scannedItem);
            // Each callback iterates over a copy, so a listener may add or remove listeners during
            // the callback without a ConcurrentModificationException.
            List<LinkFlowListener> linkFlowListeners = new ArrayList<>(mLinkFlowListeners);
            for (LinkFlowListener listener : linkFlowListeners) {
                listener.onDeviceScanned(scannedItem);
            }
        }

        @Override
        public void onRetryScanning(int retryTimes) {
            List<LinkFlowListener> linkFlowListeners = new ArrayList<>(mLinkFlowListeners);
            for (LinkFlowListener listener : linkFlowListeners) {
                listener.onRetryScanning(retryTimes);
            }
        }

        @Override
        public void onScanningFinish() {
            List<LinkFlowListener> linkFlowListeners = new ArrayList<>(mLinkFlowListeners);
            for (LinkFlowListener listener : linkFlowListeners) {
                listener.onScanningFinish();
            }
        }

        @Override
        public void onOtaSkip() {
            // A skipped OTA is reported as complete, at 100.
            mOtaProgress = 100;
            List<LinkFlowListener> linkFlowListeners = new ArrayList<>(mLinkFlowListeners);
            for (LinkFlowListener listener : linkFlowListeners) {
                listener.onOtaSkip();
            }
        }

        @Override
        public void onOtaStart() {
            List<LinkFlowListener> linkFlowListeners = new ArrayList<>(mLinkFlowListeners);
            for (LinkFlowListener listener : linkFlowListeners) {
                listener.onOtaStart();
            }
        }

        @Override
        public void onOtaProgressUpdate(float progress) {
            // The progress is a fraction, truncated to a whole percent. For example, 0.374 becomes
            // 37.
            mOtaProgress = (int)(progress * 100);
            List<LinkFlowListener> linkFlowListeners = new ArrayList<>(mLinkFlowListeners);
            for (LinkFlowListener listener : linkFlowListeners) {
                listener.onOtaProgressUpdate(progress);
            }
        }

        @Override
        public void onOtaEnd(boolean isSuccess) {
            List<LinkFlowListener> linkFlowListeners = new ArrayList<>(mLinkFlowListeners);
            for (LinkFlowListener listener : linkFlowListeners) {
                listener.onOtaEnd(isSuccess);
            }
        }

        @Override
        public void onLinkResult(int errorCode) {
            // A nonzero code calls exitSetup before listeners are told, so the subclass has
            // already reacted when listeners hear the failure.
            if (errorCode == 0) {
                mReadyToGo = true;
            } else {
                exitSetup(errorCode);
            }
            List<LinkFlowListener> linkFlowListeners = new ArrayList<>(mLinkFlowListeners);
            for (LinkFlowListener listener : linkFlowListeners) {
                listener.onLinkResult(errorCode);
            }
        }
    };

    private int mOtaProgress;
    /**
     * Set only on a zero link result. startLinking resets the candidate, the scan list and OTA
     * progress, but not this flag.
     */
    private boolean mReadyToGo;

    public void setDevice(Device device) {
        mDevice = device;
    }

    public Device getDevice() {
        return mDevice;
    }

    public void setCandidateSdkDevice(LinkCommunicator.ScannedItem candidateDevice) {
        mCandidateDevice = candidateDevice;
    }

    public LinkCommunicator.ScannedItem getCandidateDevice() {
        return mCandidateDevice;
    }

    public void startLinking() {
        // State is cleared before the null-device check, so a failed call still leaves the
        // previous run's results empty.
        mCandidateDevice = null;
        mScannedItems.clear();
        mOtaProgress = 0;

        if (mDevice == null) {
            throw new IllegalStateException("Please setDevice before linking");
        }

        CommunicateManager communicateManager = CommunicateManager.getInstance();
        communicateManager.startLinkDevice(mDevice, mLinkClient);
    }

    public void addLinkFlowListener(LinkFlowListener listener) {
        if (!mLinkFlowListeners.contains(listener)) {
            mLinkFlowListeners.add(listener);
        }
    }

    public void removeLinkFlowListener(LinkFlowListener listener) {
        if (mLinkFlowListeners.contains(listener)) {
            mLinkFlowListeners.remove(listener);
        }
    }

    public LinkCommunicator.LinkClient getLinkClient() {
        return mLinkClient;
    }

    public List<LinkCommunicator.ScannedItem> getScannedItems() {
        return mScannedItems;
    }

    public int getOtaProgress() {
        return mOtaProgress;
    }

    public boolean isReadyToGo() {
        return mReadyToGo;
    }

    public boolean isStandalone() {
        return getDevice() == null;
    }

    public boolean isUserNotFullySetup() {
        // True only when the current profile's device status is 0 and the pedometer has never
        // linked a device. The activity then sends a back press from device selection to user
        // info.
        return ProfileService.getInstance().getCurrentProfile().getDeviceStatus() == 0 &&
                PedometerService.getInstance().hasNeverLinkDevice();
    }

    public abstract void navigateTo(SetupWizardFragment fragment, Bundle arguments, boolean replace);

    public abstract void navigateBack();

    public abstract void requestUpdateToolbar(ToolbarConfiguration config);

    public abstract void requestUpdateProgressBar(ProgressBarConfiguration config);

    public abstract void exitSetup(int errorCode);

    public abstract Context getContext();

    /**
     * Every method has an empty default, so a listener overrides only the events it needs.
     */
    public static abstract class LinkFlowListener {

        public void onDeviceScanned(LinkCommunicator.ScannedItem scannedItem) {}

        public void onRetryScanning(int retryTimes) {}

        public void onScanningFinish() {}

        public void onOtaSkip() {}

        public void onOtaStart() {}

        public void onOtaProgressUpdate(float progress) {}

        public void onOtaEnd(boolean isSuccess) {}

        public void onLinkResult(int errorCode) {}
    }
}

/*
 * Links a new BLE tracker to the user's account by walking a chain of state objects, each entered
 * with gotoState and moved on by adapter callbacks, timeouts or server replies. onStart takes the
 * target Device and a LinkClient. Scanning then offers nearby devices whose ownership the server
 * has checked, and the client picks one through startLink. The chosen device is connected,
 * animated and activated, flashed over the air if its firmware needs it, configured step by step,
 * and finally saved on the server as a new pedometer. All states share the one LinkSession in
 * mCurrentSession, and the client follows progress and receives the final status code through its
 * callbacks.
 */
package com.obladex.prometheus.communite.ble;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.evlaria.ble.setting.MappingType;
import com.evlaria.ble.setting.custommode.HIDMediaCustomModeSettings;
import com.evlaria.ble.setting.flashlink.CustomModeEnum;
import com.evlaria.ble.setting.flashlink.FlashButtonMode;
import com.evlaria.ble.setting.speedo.ActivityType;
import com.evlaria.ble.shine.ShineConfiguration;
import com.evlaria.ble.shine.ShineConnectionParameters;
import com.evlaria.ble.shine.ShineDevice;
import com.evlaria.ble.shine.ShineLapCountingStatus;
import com.evlaria.ble.shine.ShineProperty;
import com.evlaria.ble.shine.controller.ConfigurationSession;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.core.ShineRequestError;
import com.obladex.prometheus.api.request.device.GetShineStatusRequest;
import com.obladex.prometheus.api.request.device.PedometerRequest;
import com.obladex.prometheus.api.request.lapcounting.GetLicenseRequest;
import com.obladex.prometheus.common.enums.BookmarkState;
import com.obladex.prometheus.common.enums.DeviceLinkingStatus;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.CollectionUtils;
import com.obladex.prometheus.common.utils.ConvertUtils;
import com.obladex.prometheus.common.utils.FactorManager;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.communite.CommunicateManager;
import com.obladex.prometheus.communite.CommunicateMode;
import com.obladex.prometheus.communite.Communicator;
import com.obladex.prometheus.communite.UserInput;
import com.obladex.prometheus.database.ActivityDayQueryManager;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.device.DeviceIdentifyUtils;
import com.obladex.prometheus.device.SettingsElement;
import com.obladex.prometheus.link.model.Button;
import com.obladex.prometheus.model.ActivityDay;
import com.obladex.prometheus.model.ConnectionParams;
import com.obladex.prometheus.model.FeatureLicense;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.model.Settings;
import com.obladex.prometheus.service.DeviceCacheManager;
import com.obladex.prometheus.service.DeviceManager;
import com.obladex.prometheus.service.FirmwareDownloadService;
import com.obladex.prometheus.service.LapCountingManager;
import com.obladex.prometheus.service.PedometerService;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.service.SettingsService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The generic parameter types mCurrentSession as LinkSession, so every state below can read and
 * write link-specific fields such as linkingPedometer and linkAsCurrent without casts.
 */
public class LinkCommunicator extends BleCommunicator<LinkCommunicator.LinkSession> {

    private static final String TAG = LinkCommunicator.class.getSimpleName();

    public LinkCommunicator(Context context) {
        super(context);
    }

    @Override
    protected LinkSession createSession(Object... parameters) {
        // The parameters are ignored and the session always starts in LINK mode; onStart fills in
        // the device and the client afterwards.
        return new LinkSession(CommunicateMode.LINK);
    }

    @Override
    protected boolean onStart(Object... parameters) {
        // onStart needs exactly two arguments, a Device and then a LinkClient; anything else
        // throws RuntimeException before any state is entered. For example, passing only a Device
        // clears this first check but fails the second one, because the length is 1.
        if (parameters.length == 0 || !(parameters[0] instanceof Device)) {
            throw new RuntimeException("Please specify a device.");
        }
        if (parameters.length != 2 || !(parameters[1] instanceof LinkClient)) {
            throw new RuntimeException("Please specify a LinkClient");
        }

        // init fields
        mCurrentSession.setDevice((Device) parameters[0]);
        mCurrentSession.client = (LinkClient) parameters[1];
        // This back-reference lets the client's final methods (startLink, cancelLink, stopLink)
        // reach this communicator. onStop clears it again, so those methods work only while a link
        // is running.
        mCurrentSession.client.mCommunicator = LinkCommunicator.this;
        closeShineProfile();

        // start!
        gotoState(new ScanningDeviceState());
        return true;

    }

    @Override
    protected void onStop(int statusCode) {
        super.onStop(statusCode);
        // The client learns the final status here, after the base stop handling. The success paths
        // pass 0: CreatePedometerState does, and so does SetButtonMode for serials that isFlash
        // accepts.
        mCurrentSession.client.onLinkResult(statusCode);
        mCurrentSession.client.mCommunicator = null;
    }

    @Override
    protected void onPostStop(int statusCode) {
        super.onPostStop(statusCode);
        // Only nonzero codes close the adapter's profile; a status of 0 skips this close.
        if (statusCode != 0) {
            log("Close profile in failure case");
            mBleAdapter.close();
        }
    }

    /**
     * Reached from LinkClient.startLink once the client has chosen a scanned device. The SDK
     * device must be stored first, because ConnectingState.connect reads it from the session.
     */
    void startConnect(ShineDevice sdkDevice) {
        mCurrentSession.setSdkDevice(sdkDevice);
        gotoState(new ConnectingState());
    }

    void cancelLink() {
        // A cancel goes through the same stop path as a failure, so onLinkResult receives 2.
        stop(2);
    }

    private void gotoFinalSteps() {
        // Chooses the last steps. Devices that support the BUTTON settings element on API level 19
        // or newer get their button mode, and possibly a mapping, written before the pedometer is
        // created; all other devices go straight to CreatePedometerState.
        if (mCurrentSession.getDevice().supportSettingsElement(SettingsElement.BUTTON)) {
            if (Build.VERSION.SDK_INT >= 19) {
                gotoState(new SetButtonMode());
            } else {
                gotoState(new CreatePedometerState());
            }
        } else {
            gotoState(new CreatePedometerState());
        }
    }

    /**
     * Receives link progress. Every callback does nothing by default, so a subclass overrides only
     * the ones it shows. The usual order is onDeviceScanned for each candidate (with
     * onRetryScanning if the first window finds none), then onScanningFinish, then the client
     * calls startLink. OTA callbacks come only when firmware is checked or flashed, and
     * onLinkResult arrives once at the end.
     */
    public abstract static class LinkClient {

        private LinkCommunicator mCommunicator;

        public final void startLink(ShineDevice sdkDevice) {
            mCommunicator.startConnect(sdkDevice);
        }

        public final void cancelLink() {
            mCommunicator.cancelLink();
        }

        /**
         * The client's code goes straight into stop, so onLinkResult later reports the same code
         * back.
         */
        public final void stopLink(int failureCode) {
            mCommunicator.stop(failureCode);
        }

        /**
         * Called once for each serial number whose ownership check succeeds. The scanning state's
         * map keeps the same ScannedItem object, so a later sighting updates its rssi field in
         * place.
         */
        public void onDeviceScanned(ScannedItem item) {
        }

        public void onRetryScanning(int times) {
        }

        public void onScanningFinish() {
        }

        public void onOtaSkip() {
        }

        public void onOtaStart() {
        }

        public void onOtaProgressUpdate(float progress) {
        }

        public void onOtaEnd(boolean success) {
        }

        public void onLinkResult(int failureCode) {
        }
    }

    /**
     * The public fields are filled in two steps: device, sdkDevice and rssi at construction, and
     * linkingStatus and isDuplicated only when the server's ownership answer arrives. The private
     * constructor keeps creation inside this communicator's scanning state.
     */
    public static class ScannedItem {
        public Device device;
        public ShineDevice sdkDevice;
        public int rssi;
        public int linkingStatus;
        public boolean isDuplicated;

        private ScannedItem(Device device, ShineDevice sdkDevice, int rssi) {
            this.device = device;
            this.sdkDevice = sdkDevice;
            this.rssi = rssi;
        }
    }

    static class LinkSession extends BleSession {

        /**
         * Null until GettingConfigState has read the device configuration and built it.
         * SettingNotificationState later sets its notification flag, and CreatePedometerState
         * uploads and saves it.
         */
        public Pedometer linkingPedometer;

        public LinkClient client;

        /**
         * Caps the total number of flashing attempts; canRetryOta shows how the count is reached.
         */
        private static final int MAX_OTA_TRIES = 15;

        private int mOtaRetries;

        /**
         * Set true when there is no current device, or when the user confirms switching or
         * ignoring. GettingConfigState copies it into the pedometer's current flag, and
         * CreatePedometerState uses it to demote the old current device and notify listeners.
         */
        public boolean linkAsCurrent;

        /**
         * Holds the existing current device only when CheckingCurrentDeviceState found one. It
         * stays null in standalone mode and on the direct link-as-current path.
         */
        public Device currentDevice;

        /**
         * Set when there is no current device but the profile reports standalone. The confirmation
         * dialogs then pass a null pedometer when naming the device being replaced.
         */
        public boolean inStandaloneMode;

        public LinkSession(CommunicateMode mode) {
            super(mode);
        }

        /**
         * Counts the failure before testing, so each call both records and decides. The 1st
         * failure makes the count 1 (1 < 15, retry), the 14th makes it 14 (retry), and the 15th
         * makes it 15 and returns false. That allows 15 flashing attempts in all, so call it once
         * per failure.
         */
        public boolean canRetryOta() {
            mOtaRetries++;
            return mOtaRetries < MAX_OTA_TRIES;
        }

        public int getOtaRetries() {
            return mOtaRetries;
        }

        /**
         * True from the first failed OTA onwards. Nothing in this class resets the count, so it
         * stays true for the rest of the session, even after a later flash succeeds.
         */
        public boolean isRetryingOta() {
            return mOtaRetries > 0;
        }
    }

    // scan for nearby devices and check their ownership
    class ScanningDeviceState extends BleState {

        /**
         * Allows one rescan: the first empty 20 s window restarts scanning, and the second ends
         * the link with 16.
         */
        private static final int MAX_RETRY_TIMES = 1;

        private int mRetryTimes;

        /**
         * Serial numbers already linked to this account on the server. Devices with these serials
         * are skipped, so they are never offered.
         */
        private List<String> mLinkedCurrentSerialNumbers = new ArrayList<>();

        /**
         * Every accepted serial seen so far, keyed by serial number. A key here means an ownership
         * request has already been sent, so repeat sightings only refresh rssi.
         */
        private Map<String, ScannedItem> mScannedItems = new HashMap<>();

        /**
         * Items whose ownership answer has arrived, in arrival order. Only these are shown to the
         * client, and whether the list is empty decides what handleTimeout does.
         */
        protected List<ScannedItem> mAvailableItems = new ArrayList<>();

        @Override
        public boolean onEnter() {
            // The linked-serial list must be filled before scanning starts; otherwise early scan
            // callbacks could offer devices that are already linked.
            collectLinkedCurrentSerialNumbers();

            if (!mBleAdapter.startScanning()) {
                log("Start scanning failed");
                // stop is posted rather than called inside onEnter, so it runs after gotoState has
                // finished entering this state. Posting at the front of the queue puts it ahead of
                // other pending messages.
                mHandler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        stop(15);
                    }
                });
            }
            return true;
        }

        private void collectLinkedCurrentSerialNumbers() {
            List<Pedometer> pedometers = PedometerService.getInstance().getAllValidDevicesExistsInServer();
            for (Pedometer pedometer : pedometers) {
                mLinkedCurrentSerialNumbers.add(pedometer.getSerialNumberString());
            }
        }

        @Override
        public void onExit() {
            // Leaving this state halts the scan, for example when startLink moves on to
            // ConnectingState.
            mBleAdapter.stopScanning();
        }

        @Override
        public int getTimeout() {
            return 20 * 1000;
        }

        @Override
        public boolean handleOnDeviceScanned(ShineDevice device, int rssi) {
            if (mLinkedCurrentSerialNumbers.contains(device.getSerialNumber())) {
                log("Ignore already linked to current account device: " + device.getSerialNumber());
            } else {
                String serialNumber = device.getSerialNumber();
                // A serial already in the map only has its rssi refreshed; no second ownership
                // request is sent.
                if (mScannedItems.containsKey(serialNumber)) {
                    mScannedItems.get(serialNumber).rssi = rssi;
                } else if (mCurrentSession.getDevice().isValidSerialNumber(serialNumber)) {
                    Device scannedDevice = DeviceManager.getInstance().createDevice(serialNumber);
                    mScannedItems.put(serialNumber, new ScannedItem(scannedDevice, device, rssi));
                    log(String.format("Send request to check ownership of %s", serialNumber));
                    // The answer comes back through the listener field below. Only then does the
                    // item become visible to the client.
                    APIClient.DeviceApi.downloadShineStatus(serialNumber, getShineStatusListener);
                }
            }
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            return false;
        }

        @Override
        public boolean handleTimeout() {
            // What happens depends on whether any ownership answers arrived. With none, there is
            // one rescan and then failure 16. With some, scanning stops and the client is asked to
            // choose.
            if (mAvailableItems.isEmpty()) {
                log("No available device is scanned");
                if (mRetryTimes < MAX_RETRY_TIMES) {
                    mBleAdapter.stopScanning();
                    // Clearing the map means every device seen during the rescan gets a fresh
                    // ownership request.
                    mScannedItems.clear();
                    mRetryTimes++;
                    mCurrentSession.client.onRetryScanning(mRetryTimes);
                    log("Retry scanning");
                    // The timer is restarted before scanning so the rescan gets a full 20 s. The
                    // state is already entered here, so a scan-start failure calls stop(15)
                    // directly instead of posting it.
                    startTimer(getTimeout());
                    if (!mBleAdapter.startScanning()) {
                        log("Start scanning failed");
                        stop(15);
                    }
                } else {
                    stop(16);
                }
            } else {
                // After this, no state change happens here; the flow waits for the client to call
                // startLink, cancelLink or stopLink.
                mBleAdapter.stopScanning();
                mCurrentSession.client.onScanningFinish();
            }
            return true;
        }

        private RequestListener<GetShineStatusRequest> getShineStatusListener = new RequestListener<GetShineStatusRequest>() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handleOnGetLinkingStatusFailed((ShineRequestError) volleyError);
            }

            @Override
            public void onResponse(GetShineStatusRequest request) {
                handleOnGetLinkingStatusSucceed(request);
            }
        };

        private void handleOnGetLinkingStatusSucceed(GetShineStatusRequest response) {
            // Answers can arrive after the flow has moved on. isCurrentState drops them then, so a
            // late answer never reaches the client.
            if (isCurrentState(this)) {
                ScannedItem item = mScannedItems.get(response.serialNumber);
                // The serial must still be in the map (a rescan clears it) and must not have been
                // offered yet, so each serial reaches onDeviceScanned at most once per state
                // instance.
                if (item != null && !isDeviceInAvailableList(response.serialNumber)) {
                    final int status = response.result;
                    // The server's duplicated field counts as true only when it equals exactly 1.
                    final boolean duplicated = response.duplicated == 1;
                    log("Check ownership of " + item.sdkDevice.getSerialNumber() + ": " + DeviceLinkingStatus.getLoggableMessageOfDeviceLinkingStatus(status) + ", duplicated: " + duplicated);
                    item.linkingStatus = status;
                    item.isDuplicated = duplicated;
                    mAvailableItems.add(item);
                    mCurrentSession.client.onDeviceScanned(item);
                }
            }
        }

        private void handleOnGetLinkingStatusFailed(ShineRequestError volleyError) {
            // A failed ownership check is only logged. The device is never offered, and if no
            // device is offered the timeout path retries or fails.
            if (isCurrentState(this)) {
                log("Network error when checking Shine ownership status: " + PrometheusUtils.parsingShineRequestError(volleyError));
            }
        }

        /**
         * Linear search of the offered items by serial number.
         */
        private boolean isDeviceInAvailableList(String serialNumber) {
            for (ScannedItem item : mAvailableItems) {
                if (serialNumber.equals(item.sdkDevice.getSerialNumber())) return true;
            }
            return false;
        }
    }

    class ConnectingState extends BleState {

        @Override
        public boolean onEnter() {
            // Connecting is posted instead of run inside onEnter, so the adapter call, and any
            // immediate stop(31), happen after the state change completes.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            });
            return true;
        }

        private void connect() {
            ShineDevice sdkDevice = mCurrentSession.getSdkDevice();
            log("Try to connect profile: sn=" + sdkDevice.getSerialNumber() + ", mac=" + sdkDevice.getAddress());
            // A false return means the connection could not even start, so the link ends at once
            // with 31 rather than waiting out the 45 s timeout.
            if (!mBleAdapter.connectDevice(sdkDevice, getContext())) {
                log("Connect failed immediately");
                stop(31);
            }
        }

        @Override
        public int getTimeout() {
            return 45 * 1000;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            // A disconnect before the connected callback also ends the link with 31, the same code
            // as an immediate failure.
            stop(31);
            return true;
        }

        @Override
        public boolean handleOnDeviceConnected() {
            gotoState(new PlayingAnimationState());
            return true;
        }

        @Override
        public boolean handleTimeout() {
            stop(39);
            return true;
        }
    }

    class PlayingAnimationState extends BleState {

        @Override
        public boolean onEnter() {
            mBleAdapter.playAnimation();
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            stop(601);
            return true;
        }

        @Override
        public boolean handleOnPlayAnimationCompleted(boolean success) {
            // request firmware checking after sending play animation command
            final String modelNumber = mCurrentSession.getDevice().getModelNumber();
            log("Start to check firmware for model " + modelNumber);
            // The latest firmware for this model is requested here, whatever the animation result.
            // The request is therefore already under way when CheckingFirmwareState polls
            // FirmwareDownloadService for it.
            APIClient.DeviceApi.downloadLatestFirmwareWithHandler(null, modelNumber);

            // A failed animation skips StoppingAnimationState and goes straight to activation;
            // neither result fails the link.
            if (success) {
                gotoState(new StoppingAnimationState());
            } else {
                gotoState(new ActivatingState());
            }
            return true;
        }

        @Override
        public boolean handleTimeout() {
            stop(59);
            return true;
        }
    }

    class StoppingAnimationState extends BleState {

        @Override
        public boolean onEnter() {
            // Devices whose animation stops by itself get no command. Instead, a posted call to
            // handleOnStopAnimationCompleted(true) sends them down the same activate path, and
            // posting lets onEnter return first.
            if (mCurrentSession.getDevice().canAnimationAutoStop()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        log("Animation will stop by itself");
                        handleOnStopAnimationCompleted(true);
                    }
                });
            } else {
                mBleAdapter.stopAnimation();
            }
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            stop(601);
            return true;
        }

        /**
         * The stop result is ignored: success, failure and timeout all continue to activation, so
         * a stuck animation never fails the link.
         */
        @Override
        public boolean handleOnStopAnimationCompleted(boolean success) {
            activate();
            return true;
        }

        @Override
        public boolean handleTimeout() {
            activate();
            return true;
        }

        private void activate() {
            gotoState(new ActivatingState());
        }
    }

    class ActivatingState extends TwoShotState {

        @Override
        public boolean onEnter() {
            // The activation command goes only to devices that need it at first link. The others
            // get a posted success, so they still pass through handleOnActivateCompleted.
            if (mCurrentSession.getDevice().needActivationWhenFirstLink()) {
                mBleAdapter.startActivating();
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        log("Activating not needed");
                        handleOnActivateCompleted(true);
                    }
                });
            }
            return true;
        }

        @Override
        public boolean handleOnActivateCompleted(boolean success) {
            // A failed activation goes through the retryOrFatal helper with code 71, while a
            // timeout ends the link directly with 79.
            if (success) gotoState(new CheckingFirmwareState());
            else retryOrFatal(71);
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            stop(601);
            return true;
        }

        @Override
        public boolean handleTimeout() {
            stop(79);
            return true;
        }
    }

    class CheckingFirmwareState extends TwoShotState {

        @Override
        public int getTimeout() {
            // One 15 s limit covers the whole wait for the firmware download, across all the
            // one-second polls.
            return 15 * 1000;
        }

        @Override
        public boolean onEnter() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    checkFirmware();
                }
            });
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            stop(601);
            return true;
        }

        @Override
        public boolean handleDelay() {
            checkFirmware();
            return true;
        }

        @Override
        public boolean handleTimeout() {
            log("OTA prepare timeout");
            retryOrFatal(155);
            return true;
        }

        public void checkFirmware() {
            // Polls once a second while the download service is still checking. For example, a
            // check that ends after 3.5 s is still busy at the polls at 0, 1, 2 and 3 s and is
            // found done at 4 s, inside the 15 s limit.
            if (FirmwareDownloadService.sharedInstance().isCheckingFirmware()) {
                log("Still checking firmware, wait 1 second");
                delay(1000);
            } else {
                log("Firmware ready.");
                validateFirmwareAndConsiderStartOta();
            }
        }

        // firmware downloaded
        protected void validateFirmwareAndConsiderStartOta() {
            // getFirmwareStatus decides one of three ways. Positive means there is new firmware to
            // flash (connection parameters first, then the OTA), negative means preparation
            // failed, and zero means the device is already up to date.
            int status = getFirmwareStatus();
            if (status > 0) gotoState(new SettingConnectionParameters());
            else if (status < 0) {
                log("OTA prepare failed!");

                // try again
                final String modelNumber = mCurrentSession.getDevice().getModelNumber();
                log("Start to check firmware again for model " + modelNumber);
                // The download is requested again before retryOrFatal, so a retried check has a
                // fresh download to wait for.
                APIClient.DeviceApi.downloadLatestFirmwareWithHandler(null, modelNumber);
                retryOrFatal(155);
            } else {
                log("Firmware is update to date, no need to OTA!");
                // onOtaSkip is sent only on this zero branch. A session whose earlier OTA attempt
                // failed comes back through this check after reconnecting, and may then skip or
                // flash again.
                mCurrentSession.client.onOtaSkip();
                gotoState(new CheckingCurrentDeviceState());
            }
        }
    }

    class SettingConnectionParameters extends TwoShotState {

        @Override
        public boolean onEnter() {
            // The device model's ConnectionParams are logged, then converted by FactorManager into
            // the SDK's parameter type before being written.
            ConnectionParams params = mCurrentSession.getDevice().getConnectionParams();
            log(FactorManager.stringOf(params));
            ShineConnectionParameters convertedParams = FactorManager.buildParams(params);
            mBleAdapter.startSettingConnectionParams(convertedParams);
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            stop(601);
            return true;
        }

        @Override
        public int getTimeout() {
            return 15 * 1000;
        }

        @Override
        public boolean handleOnSetConnectionParameterCompleted(boolean success) {
            // Only a success goes straight to the OTA; a failure is retried or made fatal under
            // code 81.
            if (success) startOta();
            else retryOrFatal(81);
            return true;
        }

        @Override
        public boolean handleTimeout() {
            // A timeout, unlike a failure reply, ends the link with 89.
            stop(89);
            return true;
        }

        /**
         * A final failure here does not end the link: onFatal is overridden to start the OTA
         * anyway, so flashing goes ahead even when the parameters could not be set.
         */
        @Override
        protected void onFatal(int failureType) {
            startOta();
        }

        private void startOta() {
            gotoState(new OtaingState());
        }
    }

    class OtaingState extends BleState {

        @Override
        public boolean onEnter() {
            // The firmware bytes come from the download service's latest data. The log counts
            // attempts from 1, so after two failed attempts it shows tries: 3.
            byte[] firmwareData = FirmwareDownloadService.getLatestFirmwareData();
            log("OTA-ing..." + firmwareData.length + " bytes, tries: " + (mCurrentSession.getOtaRetries() + 1));
            // Marks the session as flashing; handleOnOtaCompleted clears the mark before it checks
            // the result.
            mCurrentSession.setOtaing(true);
            // The client gets onOtaStart only on the first attempt, so it sees a single start
            // across all retries. A retry instead resets the stored progress to 0.
            if (!mCurrentSession.isRetryingOta()) {
                mCurrentSession.client.onOtaStart();
            } else {
                mCurrentSession.setLastOtaProgress(0);
            }
            mBleAdapter.startOta(firmwareData, LinkCommunicator.this);
            UserEventManager.sharedInstance().logEvent("m_evlaria_event_firmware_update_try");
            return true;
        }

        @Override
        public int getTimeout() {
            // handleOnOtaProgressUpdate restarts the timer, so this 15 s is the longest allowed
            // gap between progress updates, not a limit on the whole OTA.
            return 15 * 1000;
        }

        @Override
        public boolean handleTimeout() {
            attemptRetryOrFatal(159);
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            // A disconnect while flashing counts as a failed attempt (601) and may be retried,
            // rather than ending the link at once.
            attemptRetryOrFatal(601);
            return true;
        }

        @Override
        public boolean handleOnOtaProgressUpdate(float progress) {
            mCurrentSession.setLastOtaProgress(progress);
            restartTimer(getTimeout());
            mCurrentSession.client.onOtaProgressUpdate(progress);
            return true;
        }

        @Override
        public boolean handleOnOtaCompleted(boolean success) {
            mCurrentSession.setOtaing(false);

            if (!success) {
                // Every failure path (timeout 159, disconnect 601, failed completion 151) goes
                // through attemptRetryOrFatal, so they all share the same 15-attempt budget.
                attemptRetryOrFatal(151);
            } else {
                mCurrentSession.client.onOtaEnd(true);
                UserEventManager.sharedInstance().logEvent("m_evlaria_event_firmware_update_success");
                // After a successful flash the device is found again by scanning;
                // FindingAfterOtaState closes the profile and then reconnects.
                gotoState(new FindingAfterOtaState());
            }
            return true;
        }

        private void attemptRetryOrFatal(int failureCode) {
            // The failure event is logged for every failed attempt, including attempts that are
            // then retried.
            UserEventManager.sharedInstance().logEvent("m_evlaria_event_firmware_update_fail");
            log("Last OTA progress: " + mCurrentSession.getLastOtaProgress());

            // A retry reconnects through FindingAfterOtaState. Because isRetryingOta is now true,
            // that reconnect leads back to CheckingFirmwareState rather than onwards.
            if (mCurrentSession.canRetryOta()) {
                log("OTA failed: " + failureCode + ", reconnect and retry");
                gotoState(new FindingAfterOtaState());
            } else onOtaFailed(failureCode);
        }

        private void onOtaFailed(int failureCode) {
            // Once the attempts run out, the client gets onOtaEnd(false) and the link stops with
            // the code of the last failure.
            mCurrentSession.client.onOtaEnd(false);
            stop(failureCode);
        }
    }

    class FindingAfterOtaState extends BleState {

        @Override
        public boolean onEnter() {
            // close the current profile and restart scanning after 5s
            closeShineProfile();
            log("Delay 5s");
            // Scanning starts only in handleDelay, 5 s after the profile has been closed.
            delay(5 * 1000);
            // Restarted at entry, so the 20 s window is counted from entering this state.
            restartTimer(getTimeout());
            return true;
        }

        @Override
        public void onExit() {
            mBleAdapter.stopScanning();
        }

        @Override
        public int getTimeout() {
            return 20 * 1000;
        }

        @Override
        public boolean handleDelay() {
            if (!mBleAdapter.startScanning()) {
                log("Start scanning failed");
                stop(15);
            }
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            return false;
        }

        @Override
        public boolean handleOnDeviceScanned(ShineDevice device, int rssi) {
            // Only the serial number is compared; null devices and empty serials are skipped. The
            // fresh scan result replaces the session's SDK device, so the reconnect uses it.
            if (device != null && !TextUtils.isEmpty(device.getSerialNumber())
                    && device.getSerialNumber().equals(mCurrentSession.getDevice().getSerialNumber())) {
                log("Found the device after OTA");
                mCurrentSession.setSdkDevice(device);
                gotoState(new ConnectingDeviceAfterOta());
            }
            return true;
        }

        @Override
        public boolean handleTimeout() {
            log("Can not find device after OTA");
            // If the device is not found within the window, the link ends with 29, with no further
            // retry even if OTA attempts remain.
            stop(29);
            return true;
        }
    }

    class ConnectingDeviceAfterOta extends BleState {
        @Override
        public boolean onEnter() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            });
            return true;
        }

        private void connect() {
            ShineDevice sdkDevice = mCurrentSession.getSdkDevice();
            log("Try to connect profile: sn=" + sdkDevice.getSerialNumber() + ", mac=" + sdkDevice.getAddress());
            if (!mBleAdapter.connectDevice(sdkDevice, getContext())) {
                log("Connect failed immediately");
                // Works like ConnectingState.connect, but failures here are reported as 41 and a
                // timeout as 49, so reconnects after an OTA can be told apart.
                stop(41);
            }
        }

        @Override
        public int getTimeout() {
            return 45 * 1000;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            stop(41);
            return true;
        }

        @Override
        public boolean handleOnDeviceConnected() {
            log("Device state changed: after oad, connected to " + mCurrentSession.getSdkDevice().getSerialNumber()
                    + " - " + mCurrentSession.getDevice().getFirmwareRevisionString()
                    + " deviceModel " + mCurrentSession.getDevice().getModelNumber());
            // A session that has had a failed OTA goes back to firmware checking, which may flash
            // again. A first-time success goes on to the current-device check.
            if (mCurrentSession.isRetryingOta()) gotoState(new CheckingFirmwareState());
            else gotoState(new CheckingCurrentDeviceState());
            return true;
        }

        @Override
        public boolean handleTimeout() {
            stop(49);
            return true;
        }
    }

    class CheckingCurrentDeviceState extends BleState {

        @Override
        public boolean onEnter() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    checkCurrentDevice();
                }
            });
            return true;
        }

        void checkCurrentDevice() {
            Device currentDevice = DeviceManager.getInstance().getCurrentDevice();
            // A current device counts only if it exists and its pedometer is both current and on
            // the server; a current device that is only local is treated as none.
            boolean hasCurrentDevice = currentDevice != null && currentDevice.getPedometer().isCurrentAndExistsInServer();

            // With neither a current device nor a standalone profile there is nothing to replace,
            // so the new device is linked as current without asking.
            if (!hasCurrentDevice && !ProfileService.getInstance().getCurrentProfile().hasStandalone()) {
                log("No current device, just link as current");
                mCurrentSession.linkAsCurrent = true;
                gotoState(new GettingConfigState());
            } else {
                log("Has current device or in standalone mode, need confirming");
                // On this branch exactly one of currentDevice and inStandaloneMode is set. The
                // dialog and sync states read them to name the device being replaced.
                if (hasCurrentDevice) {
                    mCurrentSession.currentDevice = currentDevice;
                } else {
                    mCurrentSession.inStandaloneMode = true;
                }
                gotoState(new ConfirmingSwitchDeviceState());
            }
        }

        @Override
        public boolean handleTimeout() {
            return false;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            stop(601);
            return true;
        }
    }

    class ConfirmingSwitchDeviceState extends BleState {

        @Override
        public boolean onEnter() {
            String template = getContext().getString(R.string.alert_use_as_current);
            // The message names the device being replaced; in standalone mode a null pedometer is
            // passed to getCurrentDeviceName.
            mUserInput.confirm(
                    getContext().getString(R.string.alert_title_warn),
                    String.format(template, PrometheusUtils.getCurrentDeviceName(
                            getContext(), mCurrentSession.inStandaloneMode ? null : mCurrentSession.currentDevice.getPedometer())),
                    new UserInput.ConfirmCallback() {
                        @Override
                        public void onPositive() {
                            log("User confirm: switch device");
                            // Confirming makes the new device current. The old device's data is
                            // saved first by SyncingCurrentDeviceState, except when the old
                            // pedometer matches the device type tested just below, which goes
                            // straight to reading configuration.
                            mCurrentSession.linkAsCurrent = true;
                            if (mCurrentSession.currentDevice != null && mCurrentSession.currentDevice.getPedometer().isPebbleDevice()) {
                                gotoState(new GettingConfigState());
                            } else {
                                gotoState(new SyncingCurrentDeviceState());
                            }
                        }

                        @Override
                        public void onNegative() {
                            log("User confirm: don't switch device");
                            // Declining still links the new device, but as non-current, because
                            // linkAsCurrent stays false.
                            gotoState(new GettingConfigState());
                        }
                    });
            return true;
        }

        @Override
        public void onExit() {
            // Cancelling on exit removes the dialog if the state is left by some other route, such
            // as a disconnect.
            mUserInput.cancelConfirm();
        }

        @Override
        public int getTimeout() {
            // Integer.MAX_VALUE ms is about 24.8 days, so in practice the dialog waits for the
            // user with no timeout; handleTimeout does nothing in any case.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            stop(601);
            return true;
        }

        @Override
        public boolean handleTimeout() {
            return true;
        }
    }

    class SyncingCurrentDeviceState extends BleState implements Communicator.CommunicationResultCallback {

        @Override
        public boolean onEnter() {
            // A blocking progress message is shown while the old device's data is saved; onExit
            // dismisses it.
            mUserInput.showBlockingProgress(String.format(getContext().getString(R.string.alert_saving_data_and_unlink),
                    PrometheusUtils.getCurrentDeviceName(
                            getContext(), mCurrentSession.inStandaloneMode ? null : mCurrentSession.currentDevice.getPedometer())));

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    syncCurrentDevice();
                }
            });
            return true;
        }

        @Override
        public void onExit() {
            mUserInput.dismissBlockingProgress();
        }

        private void syncCurrentDevice() {
            log("Start to sync current device");
            // The save runs through CommunicateManager with this state as the callback, and
            // onResult receives its status.
            CommunicateManager.getInstance().startSaveData(mCurrentSession.currentDevice, this);
        }

        @Override
        public void onResult(int saved) {
            // Only a result of 0 counts as saved. This state does not stop on disconnect itself,
            // so after a successful save the link continues only if the session is still
            // connected.
            boolean success = saved == 0;
            log("Sync current device " + (success ? "success" : "failed"));
            if (success) {
                if (mCurrentSession.isConnected()) gotoState(new GettingConfigState());
                else stop(601);
            } else {
                // A failed save asks the user whether to go on without it, rather than ending the
                // link.
                gotoState(new ConfirmingIgnoreCurrentDeviceState());
            }
        }

        @Override
        public boolean handleTimeout() {
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            return false;
        }

        @Override
        public int getTimeout() {
            return Integer.MAX_VALUE;
        }
    }

    class ConfirmingIgnoreCurrentDeviceState extends BleState {

        @Override
        public boolean onEnter() {
            mUserInput.confirm(
                    getContext().getString(R.string.alert_oops),
                    String.format(getContext().getString(R.string.alert_cant_find_current_device),
                            PrometheusUtils.getCurrentDeviceName(getContext(),
                                    mCurrentSession.inStandaloneMode ? null : mCurrentSession.currentDevice.getPedometer())),
                    new UserInput.ConfirmCallback() {
                        @Override
                        public void onPositive() {
                            log("User confirm: ignore");
                            // Ignoring the unsaved device still makes the new one current, and
                            // declining links it as non-current; both continue to configuration.
                            mCurrentSession.linkAsCurrent = true;
                            gotoState(new GettingConfigState());
                        }

                        @Override
                        public void onNegative() {
                            log("User confirm: not ignore");
                            gotoState(new GettingConfigState());
                        }
                    });
            return true;
        }

        @Override
        public void onExit() {
            mUserInput.cancelConfirm();
        }

        @Override
        public int getTimeout() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            stop(601);
            return true;
        }

        @Override
        public boolean handleTimeout() {
            return true;
        }
    }

    class GettingConfigState extends TwoShotState {

        /**
         * Set after a failed configuration read, so that if onEnter runs again it reads
         * configuration directly and skips the mapping query.
         */
        private boolean mShouldIgnoreGettingMapping;
        /**
         * True while the mapping query is outstanding. It picks the timeout code: 229 for the
         * mapping step, 109 for the configuration step.
         */
        private boolean mGettingMappingType;

        @Override
        public boolean onEnter() {
            // Firmware for which isTripleTapConflicting holds has its mapping type read first;
            // handleOnGettingMappingTypeCompleted then starts the configuration read.
            if (mCurrentSession.getDevice().getFirmwareVersion().isTripleTapConflicting()
                    && !mShouldIgnoreGettingMapping) {
                log("Get mapping type first");
                mBleAdapter.startGettingMappingType();
                mGettingMappingType = true;
            } else {
                mBleAdapter.startGettingDeviceConfiguration();
            }

            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            stop(601);
            return true;
        }

        @Override
        public boolean handleTimeout() {
            stop(mGettingMappingType ? 229 : 109);
            return true;
        }

        @Override
        public boolean handleOnGetConfigurationCompleted(boolean success, Hashtable<ShineProperty, Object> valueMap) {
            if (success) {
                // A fresh unlinked pedometer is filled from the session: the current flag from the
                // earlier decision, battery level from the configuration session, firmware and
                // model from the Device, and serial from the SDK device.
                Pedometer pedometer = Pedometer.createUnlinkedPedometer();
                pedometer.setCurrent(mCurrentSession.linkAsCurrent);
                ConfigurationSession session = (ConfigurationSession) valueMap.get(ShineProperty.SHINE_CONFIGURATION_SESSION);
                ShineConfiguration shineConfig = session.mShineConfiguration;
                pedometer.setBatteryLevel(shineConfig.mBatteryLevel);
                pedometer.setFirmwareRevisionString(mCurrentSession.getDevice().getFirmwareRevisionString());
                pedometer.setDeviceModel(mCurrentSession.getDevice().getModelNumber());
                pedometer.setSerialNumberString(mCurrentSession.getSdkDevice().getSerialNumber());
                // first time, set to now
                int now = (int) (System.currentTimeMillis() / 1000);
                // Both sync times are set to now in whole seconds; for example, 12,345,678 ms
                // since the epoch becomes 12,345.
                pedometer.setLastSyncedTime(now);
                pedometer.setLastSuccessfulSyncedTime(now);

                mCurrentSession.linkingPedometer = pedometer;

                // The pedometer is already stored in the session at this point, because later
                // states and CreatePedometerState read it from there.
                setDeviceConfiguration(pedometer);
            } else {
                // Skipping the mapping step next time limits a retry to the configuration read
                // alone.
                mShouldIgnoreGettingMapping = true;
                retryOrFatal(101);
            }
            return true;
        }

        @Override
        public boolean handleOnGettingMappingTypeCompleted(boolean success, Hashtable<ShineProperty, Object> valueMap) {
            if (success) {
                MappingType mappingType = (MappingType) valueMap.get(ShineProperty.MAPPING_TYPE);
                byte type = mappingType.getValue();
                // The device cache records whether triple tap is mapped to activity tagging, true
                // only when the read type byte is 2; a failed read records nothing.
                DeviceCacheManager.getInstance().setTripleTapMappedToActivityTagging(mCurrentSession.getDevice().getSerialNumber(), type == 2);
                log("Get mapping type success: " + type);
            } else {
                log("Get mapping type failed");
            }

            // The flow moves on whether or not the mapping read worked. The flag is cleared so a
            // timeout now reports 109, the timer is restarted for the second request, and
            // configuration is read.
            mGettingMappingType = false;
            restartTimer(getTimeout());
            mBleAdapter.startGettingDeviceConfiguration();
            return true;
        }

        private void setDeviceConfiguration(Pedometer pedometer) {
            // Today's accumulated points seed the device, or 0 when there is no activity record
            // for today; the same value is logged as both accumulated and device points.
            ActivityDay day = ActivityDayQueryManager.getInstance().findActivityDayByDay(PrometheusUtils.TODAY.day);
            int totalPoints = day == null ? 0 : day.getPoints();
            mCurrentSession.logAccumulatedPoint(totalPoints);
            mCurrentSession.logDevicePoint(totalPoints);
            ShineConfiguration sc = buildShineConfig(pedometer, totalPoints);
            gotoState(new SettingConfigState(sc));
        }

        private ShineConfiguration buildShineConfig(Pedometer pedometer, int points) {
            ShineConfiguration result = new ShineConfiguration();

            // get goal
            Settings settings = SettingsService.getInstance().getLastSettings();
            // The goal comes from the last saved settings. Clock and bookmark come from the new
            // pedometer, which here still holds the values createUnlinkedPedometer gave it.
            result.mGoalValue = settings.getActivityGoal();

            // get clock
            result.mClockState = (byte) pedometer.getClockState();

            // get bookmark value
            result.mTripleTapState = BookmarkState.isBookmarkOn(pedometer.getBookmarkState()) ? (byte) 1 : (byte) 0;

            // activity tagging off
            result.mActivityTaggingState = (byte) 0;

            // get points
            result.mActivityPoint = points;

            log("Set shine config: clockState: " + result.mClockState + ", bookmarkState: " + result.mTripleTapState + ", goalValue: " + result.mGoalValue + ", point: " + result.mActivityPoint);
            return result;
        }
    }

    // set device configuration
    class SettingConfigState extends TwoShotState {

        /**
         * The configuration built by GettingConfigState, kept in a field so onEnter can send it.
         */
        private ShineConfiguration mShineConfiguration;

        public SettingConfigState(ShineConfiguration config) {
            mShineConfiguration = config;
        }

        @Override
        public boolean onEnter() {
            mBleAdapter.startSettingDeviceConfig(mShineConfiguration);
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            stop(601);
            return true;
        }

        @Override
        public boolean handleTimeout() {
            stop(119);
            return true;
        }

        @Override
        public boolean handleOnSetConfigurationCompleted(boolean success) {
            // Success moves on to alarms; a failure is retried or made fatal with 111, and a
            // timeout ends the link with 119.
            if (success) gotoState(new SettingAlarmState());
            else retryOrFatal(111);
            return true;
        }
    }

    class SettingAlarmState extends TwoShotState {

        @Override
        public boolean onEnter() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    cleanAlarmsIfSupported();
                }
            });
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            stop(601);
            return true;
        }

        @Override
        public boolean handleTimeout() {
            stop(129);
            return true;
        }

        private void cleanAlarmsIfSupported() {
            // Devices that support alarms have them set from null, which the log calls cleaning
            // them; devices without alarms skip to notifications.
            if (mCurrentSession.getDevice().supportSettingsElement(SettingsElement.ALARM)) {
                log("Clean alarm by default");
                setAlarms(null);
            } else {
                log("Alarm not supported, skip");
                startSetNotification();
            }
        }

        @Override
        public boolean handleOnClearAllAlarmsCompleted(boolean success) {
            // Both the clear-all and the single-alarm completions are handled here. Either success
            // goes on to notifications, and their failures use codes 126 and 125.
            if (success) startSetNotification();
            else retryOrFatal(126);
            return true;
        }

        @Override
        public boolean handleOnSettingSingleAlarmCompleted(boolean success) {
            if (success) startSetNotification();
            else retryOrFatal(125);
            return true;
        }

        private void startSetNotification() {
            gotoState(new SettingNotificationState());
        }
    }

    class SettingNotificationState extends TwoShotState {

        @Override
        public boolean onEnter() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setNotificationIfSupported();
                }
            });
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            stop(601);
            return true;
        }

        @Override
        public boolean handleTimeout() {
            stop(139);
            return true;
        }

        private void setNotificationIfSupported() {
            if (mCurrentSession.getDevice().supportSettingsElement(SettingsElement.NOTIFICATION)) {
                boolean enableNotification = mCurrentSession.getDevice().shouldEnableNotificationByDefault();
                log((enableNotification ? "Enable" : "Disable") + "notification");
                // The default is stored on the linking pedometer as well as sent to the device, so
                // the saved record matches what was written.
                mCurrentSession.linkingPedometer.callAlert = enableNotification;
                mBleAdapter.setCallTextNotificationEnabled(enableNotification);
            } else {
                log("Notification not supported, skip");
                startSetInactiveNudge();
            }
        }

        @Override
        public boolean handleOnEnablingCallTextNotificationCompleted(boolean success) {
            // The enable and disable completions both lead to the inactivity-nudge step; their
            // failure codes differ, 135 and 136.
            if (success) startSetInactiveNudge();
            else retryOrFatal(135);
            return true;
        }

        @Override
        public boolean handleOnDisableCallTextNotificationCompleted(boolean success) {
            if (success) startSetInactiveNudge();
            else retryOrFatal(136);
            return true;
        }

        private void startSetInactiveNudge() {
            gotoState(new SettingInactiveNudgeState());
        }
    }

    class SettingInactiveNudgeState extends TwoShotState {

        @Override
        public boolean onEnter() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    disableInactiveNudgeIfSupport();
                }
            });
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            stop(601);
            return true;
        }

        @Override
        public boolean handleTimeout() {
            stop(149);
            return true;
        }

        private void disableInactiveNudgeIfSupport() {
            if (mCurrentSession.getDevice().supportSettingsElement(SettingsElement.MOVE)) {
                log("Disable inactive nudge by default");
                // The nudge is switched off with all three numeric arguments set to 0.
                mBleAdapter.setInactiveNudge(false, 0, 0, 0);
            } else {
                log("Inactive nudge not supported, skip");
                goToNextState();
            }
        }

        @Override
        public boolean handleOnSetInactivityNudgeCompleted(boolean success) {
            if (success) goToNextState();
            else retryOrFatal(141);
            return true;
        }

        private void goToNextState() {
            // Picks the next step. Lap-counting devices with bookmark on go straight to setting
            // the activity type. Otherwise, licensed lap-counting firmware goes through the
            // license states, button devices are put in tracker mode, and the rest go to the final
            // steps. The bookmark test here reads the Device, not the pedometer.
            if (mCurrentSession.getDevice().supportSettingsElement(SettingsElement.LAP_COUNTING)
                    && BookmarkState.isBookmarkOn(mCurrentSession.getDevice().getBookmarkState())) {
                gotoState(new SetActivityTypeState());
            } else {
                if (mCurrentSession.getDevice().getFirmwareVersion().supportLicensedLapCounting()) {
                    gotoState(new GetLapCountingLicenseState());
                } else if (mCurrentSession.getDevice().supportButtonFeatures()) {
                    gotoState(new SettingTrackerModeState());
                } else {
                    gotoFinalSteps();
                }
            }
        }
    }

    private class SettingTrackerModeState extends BleState {

        @Override
        public boolean onEnter() {
            log("Set to tracker mode");
            mBleAdapter.setFlashButtonMode(FlashButtonMode.TRACKER);
            return true;
        }

        @Override
        public boolean handleOnSetFlashButtonModeCompleted(boolean success) {
            // The result is ignored. Every outcome of this state, including disconnect and
            // timeout, ends in gotoFinalSteps, so this step never fails the link.
            startUnmapAllEvents();
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            gotoFinalSteps();
            return true;
        }

        @Override
        public boolean handleTimeout() {
            gotoFinalSteps();
            return true;
        }

        private void startUnmapAllEvents() {
            gotoState(new UnmappingAllEventsState());
        }
    }

    // unmapping all events
    class UnmappingAllEventsState extends BleState {

        @Override
        public boolean onEnter() {
            // Clears all event mappings. Like tracker mode, any outcome continues to the final
            // steps.
            mBleAdapter.unmapAllEvents();
            return true;
        }

        @Override
        public boolean handleOnUnmapAllEventsCompleted(boolean success) {
            gotoFinalSteps();
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            gotoFinalSteps();
            return true;
        }

        @Override
        public boolean handleTimeout() {
            gotoFinalSteps();
            return true;
        }
    }

    private class SetActivityTypeState extends BleState {
        @Override
        public boolean onEnter() {
            // The activity type comes from the current settings as the SDK's enum. Every license
            // path ends here, so it is sent whether or not a license was applied.
            ActivityType activityType = Settings.currentSettings().getSdkActivityType();
            log("activityType: " + activityType);
            mBleAdapter.setActivityType(activityType);
            return true;
        }

        @Override
        public boolean handleOnSetActivityType(boolean success) {
            if (success) gotoFinalSteps();
            else retryOrFatal(241);
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            stop(601);
            return true;
        }

        @Override
        public boolean handleTimeout() {
            stop(249);
            return false;
        }
    }

    private class GetLapCountingLicenseState extends TwoShotState {

        private GetLapCountingLicenseState() {
        }

        @Override
        public boolean onEnter() {
            mBleAdapter.getLapCountingStatus();
            return true;
        }

        @Override
        public boolean handleOnGetLapCountingStatus(boolean success, Hashtable<ShineProperty, Object> valueMap) {
            String serialNumber = mCurrentSession.getDevice().getSerialNumber();

            if (success) {
                ShineLapCountingStatus s = (ShineLapCountingStatus) valueMap.get(ShineProperty.LAP_COUNTING_STATUS);
                // The status is logged and the device's used free-trial count is stored before the
                // license value is checked.
                MLog.i(TAG, String.format(Locale.getDefault(), "license=%s, free=%d, mode=%d, countDownTime=%d, ",
                        s.getLicenseStatus(), s.getTrialCounter(), s.getLapCountingMode(), s.getTimeout()));
                LapCountingManager.getInstance().setUsedFreeTrialCount(serialNumber, s.getTrialCounter());

                // A license status value of 0 sends the flow to look for a license on the server;
                // any other value is recorded as applied locally, and then the activity type is
                // set.
                if (s.getLicenseStatus().getValue() == 0) {
                    gotoState(new GetLapCountingLicenseOnServerState());
                } else {
                    LapCountingManager.getInstance().setLicenseStateAsApplied(serialNumber);
                    gotoState(new SetActivityTypeState());
                }
            } else {
                // If the status cannot be read, free-license devices retry or fail with 191, while
                // others skip licensing and set the activity type.
                if (mCurrentSession.getDevice().isLapCountingLicenseFree()) {
                    retryOrFatal(191);
                } else {
                    gotoState(new SetActivityTypeState());
                }
            }
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            stop(601);
            return true;
        }

        @Override
        public boolean handleTimeout() {
            stop(199);
            return true;
        }
    }

    private class GetLapCountingLicenseOnServerState extends BleState {

        @Override
        public boolean onEnter() {
            String serialNumber = mCurrentSession.getDevice().getSerialNumber();
            // Free-license devices ask the server to generate a license; other devices look up
            // licenses already stored on the server for this serial.
            if (mCurrentSession.getDevice().isLapCountingLicenseFree()) {
                APIClient.LicenseApi.generateLicense(serialNumber, 1,
                        new RequestListener<GetLicenseRequest>() {

                            @Override
                            public void onResponse(GetLicenseRequest response) {
                                // Network answers can arrive after the flow has moved on;
                                // isCurrentState drops them then.
                                if (isCurrentState(GetLapCountingLicenseOnServerState.this)) {
                                    if (!TextUtils.isEmpty(response.license)) {
                                        log("license generated on server: " + response.license);
                                        gotoState(new ApplyLapCountingLicenseState(response.license));
                                    } else {
                                        log("license empty!");
                                        // An empty generated license is treated as a failure
                                        // (561), like a request error (551).
                                        retryOrFatal(561);
                                    }
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                if (isCurrentState(GetLapCountingLicenseOnServerState.this)) {
                                    log("generate License error");
                                    retryOrFatal(551);
                                }
                            }
                        });
            } else {
                APIClient.LicenseApi.getLicense(serialNumber, new RequestListener<GetLicenseRequest>() {
                    @Override
                    public void onResponse(GetLicenseRequest response) {
                        if (isCurrentState(GetLapCountingLicenseOnServerState.this)) {
                            // The first feature of item type 1 with a non-empty license is applied
                            // and empty ones are skipped; if none is found, the flow sets the
                            // activity type without a license.
                            for (FeatureLicense featureLicense : response.features) {
                                // item type 1 is the lap counting license
                                if (1 == featureLicense.itemType) {
                                    if (!TextUtils.isEmpty(featureLicense.license)) {
                                        log("found license on server: " + featureLicense.license);
                                        gotoState(new ApplyLapCountingLicenseState(featureLicense.license));
                                        return;
                                    } else {
                                        log("license empty!");
                                    }
                                }
                            }
                            gotoState(new SetActivityTypeState());
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (isCurrentState(GetLapCountingLicenseOnServerState.this)) {
                            log("get License error");
                            // For the non-free path a lookup error is not fatal; linking continues
                            // without applying a license.
                            gotoState(new SetActivityTypeState());
                        }
                    }
                });
            }
            return true;
        }

        @Override
        public int getTimeout() {
            // With Integer.MAX_VALUE ms the state in practice waits for the network answer;
            // handleTimeout does nothing.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            stop(601);
            return false;
        }

        @Override
        public boolean handleTimeout() {
            return true;
        }
    }

    private class ApplyLapCountingLicenseState extends TwoShotState {

        private String mLicense;

        private ApplyLapCountingLicenseState(String license) {
            mLicense = license;
        }

        @Override
        public boolean onEnter() {
            // The serial's local license state is set to pending before the write, and becomes
            // applied only when a later status read confirms it.
            LapCountingManager.getInstance().setLicenseStateAsPending(mCurrentSession.getDevice().getSerialNumber());
            // ConvertUtils turns the license string into bytes before it is sent.
            mBleAdapter.setLapCountingLicense(ConvertUtils.stringToBytes(mLicense));
            return true;
        }

        @Override
        public boolean handleOnSetLapCountingLicense(boolean success) {
            if (success) {
                gotoState(new GetLapCountingLicenseAfterApplyState());
            } else {
                // A failed write is retried or made fatal (211) for free-license devices; other
                // devices continue to the activity-type step.
                if (mCurrentSession.getDevice().isLapCountingLicenseFree()) {
                    retryOrFatal(211);
                } else {
                    gotoState(new SetActivityTypeState());
                }
            }
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            stop(601);
            return true;
        }

        @Override
        public boolean handleTimeout() {
            stop(219);
            return true;
        }
    }

    private class GetLapCountingLicenseAfterApplyState extends TwoShotState {

        private GetLapCountingLicenseAfterApplyState() {
        }

        @Override
        public boolean onEnter() {
            mBleAdapter.getLapCountingStatus();
            return true;
        }

        @Override
        public boolean handleOnGetLapCountingStatus(boolean success, Hashtable<ShineProperty, Object> valueMap) {
            String serialNumber = mCurrentSession.getDevice().getSerialNumber();

            if (success) {
                ShineLapCountingStatus s = (ShineLapCountingStatus) valueMap.get(ShineProperty.LAP_COUNTING_STATUS);
                MLog.i(TAG, String.format(Locale.getDefault(), "license=%s, free=%d, mode=%d, countDownTime=%d, ",
                        s.getLicenseStatus(), s.getTrialCounter(), s.getLapCountingMode(), s.getTimeout()));
                LapCountingManager.getInstance().setUsedFreeTrialCount(serialNumber, s.getTrialCounter());

                // This is the read-back after applying. Status 1 marks the license applied. Status
                // 0 on a free-license device is treated as a failed apply (191). Every other case,
                // including other status values, moves on to the activity type.
                if (s.getLicenseStatus().getValue() == 1) {
                    LapCountingManager.getInstance().setLicenseStateAsApplied(serialNumber);
                }
                if (s.getLicenseStatus().getValue() == 0 && mCurrentSession.getDevice().isLapCountingLicenseFree()) {
                    retryOrFatal(191);
                } else {
                    gotoState(new SetActivityTypeState());
                }
            } else {
                if (mCurrentSession.getDevice().isLapCountingLicenseFree()) {
                    retryOrFatal(191);
                } else {
                    gotoState(new SetActivityTypeState());
                }
            }
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            stop(601);
            return true;
        }

        @Override
        public boolean handleTimeout() {
            stop(199);
            return true;
        }
    }

    private class SetButtonMode extends BleState {

        /**
         * Built in the constructor, which runs when gotoState's argument is created, before
         * onEnter. It holds the default mappings plus the mode saved for this serial.
         */
        Button button;

        public SetButtonMode() {
            int buttonMode = Button.getButtonModeBySerialNumber(mCurrentSession.getDevice().getSerialNumber());
            button = Button.getDefault(mCurrentSession.getDevice().getSerialNumber());
            button.setMappings(Button.getDefaultMappings());
            button.setMode(buttonMode);
        }

        @Override
        public boolean onEnter() {
            mBleAdapter.setFlashButtonMode(getFlashButtonMode(button.getMode()));
            return true;
        }

        /**
         * Maps the stored button-mode number to the SDK mode, and unknown numbers fall back to
         * TRACKER. For example, 52 gives CUSTOM_MODE, 2 gives MUSIC and 4 gives TRACKER.
         */
        public FlashButtonMode getFlashButtonMode(int buttonMode) {
            FlashButtonMode flashButtonMode = FlashButtonMode.TRACKER;
            switch (buttonMode) {
                case 7:
                    flashButtonMode = FlashButtonMode.BOLT_CONTROL;
                    break;
                case 1:
                    flashButtonMode = FlashButtonMode.SELFIE;
                    break;
                case 50:
                case 51:
                case 52:
                case 53:
                case 100:
                case 200:
                case 1000:
                    flashButtonMode = FlashButtonMode.CUSTOM_MODE;
                    break;
                case 2:
                    flashButtonMode = FlashButtonMode.MUSIC;
                    break;
                case 3:
                    flashButtonMode = FlashButtonMode.PRESCO;
                    break;
                case 5:
                    flashButtonMode = FlashButtonMode.TRACKER;
                    break;
            }
            return flashButtonMode;
        }

        @Override
        public boolean handleOnSetFlashButtonModeCompleted(boolean success) {
            if (success) {
                // For serials that isFlash accepts, only the mode is written: the button is saved
                // and the link ends with 0 right here, without SetButtonMapping or
                // CreatePedometerState. Other devices go on to write the triple-tap mapping.
                if (DeviceIdentifyUtils.isFlash(mCurrentSession.getDevice().getSerialNumber())) {
                    DeviceCacheManager.getInstance().saveButton(mCurrentSession.getDevice().getSerialNumber(), button);
                    stop(0);
                } else {
                    gotoState(new SetButtonMapping(button));
                }
            } else
                stop(431);

            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            stop(601);
            return true;
        }

        @Override
        public boolean handleTimeout() {
            stop(439);
            return false;
        }
    }


    private class SetButtonMapping extends BleState {

        Button button;

        public SetButtonMapping(Button button) {
            this.button = button;
        }

        @Override
        public boolean onEnter() {
            HIDMediaCustomModeSettings hidMediaCustomModeSettings = getHidMediaCustomModeSettings(button);
            // With no triple-tap mapping there are no settings to send, and the link ends with
            // 471, the same code as a failed write.
            if (hidMediaCustomModeSettings != null) {
                mBleAdapter.setCustomMode(hidMediaCustomModeSettings);
            } else {
                stop(471);
            }
            return true;
        }

        private HIDMediaCustomModeSettings getHidMediaCustomModeSettings(Button button) {
            HIDMediaCustomModeSettings hidMediaCustomModeSettings = null;
            // Only the first mapping with gesture 3 is used. It is sent with the triple-tap event
            // number, the success animation and the key code for its action.
            if (!CollectionUtils.isEmpty(button.getMappings().getData())) {
                for (Button.MappingData mappingData : button.getMappings().getData()) {
                    // gesture 3 is the triple tap
                    if (mappingData.getGesture() == 3) {
                        CustomModeEnum.UserEventNumber memEventNumber = CustomModeEnum.UserEventNumber.PLUTO_TRIPLE_TAP;
                        CustomModeEnum.AnimNumber animNumber = CustomModeEnum.AnimNumber.TRIPLE_PRESS_SUCCEEDED;
                        CustomModeEnum.KeyCode keyCode = getCustomModeKeyCodeByAction(mappingData.getAction());
                        hidMediaCustomModeSettings = new HIDMediaCustomModeSettings(memEventNumber, animNumber, keyCode, true);
                        break;
                    }
                }
            }
            return hidMediaCustomModeSettings;
        }

        public CustomModeEnum.KeyCode getCustomModeKeyCodeByAction(int action) {
            // Maps each action to a key code, with MEDIA_VOLUME_UP_OR_SELFIE as the default for
            // unlisted values, and 401 yields null. For example, 102 gives MEDIA_NEXT_SONG and 999
            // gives the default.
            CustomModeEnum.KeyCode keyCode = CustomModeEnum.KeyCode.MEDIA_VOLUME_UP_OR_SELFIE;
            switch (action) {
                case 101:
                    keyCode = CustomModeEnum.KeyCode.MEDIA_PLAY_PAUSE;
                    break;
                case 102:
                    keyCode = CustomModeEnum.KeyCode.MEDIA_NEXT_SONG;
                    break;
                case 103:
                    keyCode = CustomModeEnum.KeyCode.MEDIA_PREVIOUS_SONG;
                    break;
                case 104:
                case 201:
                    keyCode = CustomModeEnum.KeyCode.MEDIA_VOLUME_UP_OR_SELFIE;
                    break;
                case 105:
                    keyCode = CustomModeEnum.KeyCode.MEDIA_VOLUME_DOWN;
                    break;
                case 202:
                    keyCode = CustomModeEnum.KeyCode.MEDIA_VOLUME_UP_OR_SELFIE;
                    break;
                case 301:
                    keyCode = CustomModeEnum.KeyCode.KB_KEY_RIGHT;
                    break;
                case 302:
                    keyCode = CustomModeEnum.KeyCode.KB_KEY_LEFT;
                    break;
                case 303:
                    keyCode = CustomModeEnum.KeyCode.KB_B;
                    break;
                case 401:
                    keyCode = null;
                    break;
                case 505:
                    keyCode = CustomModeEnum.KeyCode.MEDIA_VOLUME_UP_OR_SELFIE;
                    break;
                case 601:
                    keyCode = CustomModeEnum.KeyCode.MEDIA_VOLUME_UP_OR_SELFIE;
                    break;
            }
            return keyCode;
        }

        @Override
        public boolean handleOnSetButtonCustomMode(boolean success) {
            if (success) {
                // The button is cached locally only after the device has accepted the mapping;
                // then the pedometer is created on the server.
                DeviceCacheManager.getInstance().saveButton(mCurrentSession.getDevice().getSerialNumber(), button);
                gotoState(new CreatePedometerState());
            } else
                stop(471);

            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            stop(601);
            return true;
        }

        @Override
        public boolean handleTimeout() {
            stop(479);
            return false;
        }
    }


    private class CreatePedometerState extends BleState {

        @Override
        public boolean onEnter() {
            // create device on server
            PedometerService.getInstance().createDeviceToServer(mCurrentSession.linkingPedometer, new RequestListener<PedometerRequest>() {
                @Override
                public void onResponse(PedometerRequest response) {
                    // Runs once the server has created the record.
                    log("Pedometer created");
                    // if linking as current, set old current to not current
                    if (mCurrentSession.linkAsCurrent) {
                        // When the new device becomes current, the old current pedometer is
                        // demoted and saved first, so it no longer counts as current locally.
                        Pedometer old = PedometerService.getInstance().getCurrentDevice();
                        if (old.isCurrent() && old.existsInServer()) {
                            old.setCurrent(false);
                            PedometerService.getInstance().saveOrUpdateDevice(old);
                        }
                    }

                    // save to local
                    Pedometer pedometer = mCurrentSession.linkingPedometer;

                    // update server object id and date
                    pedometer.setServerId(response.pedometer.getServerId());
                    // The local pedometer takes the server's id and update time from the response
                    // before it is saved.
                    pedometer.setUpdatedAt(response.pedometer.getUpdatedAt());

                    PedometerService.getInstance().saveOrUpdateDevice(pedometer);

                    if (mCurrentSession.linkAsCurrent) {
                        Device newDevice = DeviceManager.getInstance().getDevice(pedometer);
                        // With no previous current device and no standalone profile, listeners are
                        // told of an added device. Otherwise they are told of a switch from the
                        // old device, which is null in standalone mode.
                        if (mCurrentSession.currentDevice == null && !mCurrentSession.inStandaloneMode) {
                            DeviceManager.getInstance().notifyDeviceAdded(newDevice);
                        } else {
                            DeviceManager.getInstance().notifyDeviceSwitched(mCurrentSession.currentDevice, newDevice);
                        }
                    }

                    // Status 0 is reached only after the local save and the notifications.
                    stop(0);
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    String errorMessage = PrometheusUtils.parsingShineRequestError((ShineRequestError) volleyError);
                    log("Create pedometer failed, " + errorMessage);
                    // A server error ends the link with 511, after the device has already been
                    // configured by the earlier states.
                    stop(511);
                }
            });
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            // This state does not stop on disconnect, and its Integer.MAX_VALUE timeout means it
            // waits for the server's answer.
            return false;
        }

        @Override
        public int getTimeout() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean handleTimeout() {
            return true;
        }
    }
}

/*
 * Drives one GATT connection to a tracker, from connect to close. GATT callbacks are reposted to a
 * main-looper handler, so their handling runs on the main thread in arrival order. Setup walks
 * mSetupStep through the notification enables and the device-information reads before reporting
 * CONNECTED. After that, start admits one PhaseController at a time; it sends requests through
 * onCommand and send, and hears their results in onResponse via finishRequest. Firmware chunks
 * bypass requests by writing the data characteristic packet by packet, and event notifications
 * feed the streaming callback.
 */
package com.evlaria.ble.shine;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evlaria.ble.obfuscated.bluetooth.AndroidGattConnection;
import com.evlaria.ble.obfuscated.interfaces.Characteristic;
import com.evlaria.ble.obfuscated.interfaces.Descriptor;
import com.evlaria.ble.obfuscated.interfaces.GattCallback;
import com.evlaria.ble.obfuscated.interfaces.Service;
import com.evlaria.ble.obfuscated.request.ActivateCommand;
import com.evlaria.ble.obfuscated.request.BaseRequest;
import com.evlaria.ble.obfuscated.request.ClearAllAlarms;
import com.evlaria.ble.obfuscated.request.DisableAllCallTextNotifications;
import com.evlaria.ble.obfuscated.request.GetActivityTypeRequest;
import com.evlaria.ble.obfuscated.request.GetMappingTypeCommand;
import com.evlaria.ble.obfuscated.request.GetSettingRequest;
import com.evlaria.ble.obfuscated.request.SendCallNotificationRequest;
import com.evlaria.ble.obfuscated.request.SendTextNotificationRequest;
import com.evlaria.ble.obfuscated.request.SetActivityTypeRequest;
import com.evlaria.ble.obfuscated.request.SetClockStateCommand;
import com.evlaria.ble.obfuscated.request.SetCustomModeCommand;
import com.evlaria.ble.obfuscated.request.SetGoal;
import com.evlaria.ble.obfuscated.request.SetLapCountingLicenseInfo;
import com.evlaria.ble.obfuscated.request.SetSettingCommand;
import com.evlaria.ble.obfuscated.request.StopDisplayingPairAnimation;
import com.evlaria.ble.obfuscated.request.UnmapAllEvents;
import com.evlaria.ble.setting.MappingType;
import com.evlaria.ble.setting.custommode.CustomModeSettings;
import com.evlaria.ble.setting.flashlink.FlashButtonMode;
import com.evlaria.ble.setting.lapCounting.LapCountingMode;
import com.evlaria.ble.setting.pluto.AlarmSettings;
import com.evlaria.ble.setting.pluto.InactivityNudgeSettings;
import com.evlaria.ble.setting.pluto.NotificationsSettings;
import com.evlaria.ble.setting.pluto.PlutoSequence;
import com.evlaria.ble.setting.speedo.ActivityType;
import com.evlaria.ble.shine.controller.ConfigurationSession;
import com.evlaria.ble.shine.controller.OtaController;
import com.evlaria.ble.shine.controller.PhaseController;
import com.evlaria.ble.shine.controller.SyncAction;
import com.evlaria.ble.shine.core.ShineUuids;
import com.evlaria.ble.shine.log.SyncLog;
import com.evlaria.ble.shine.log.UnexpectedEvent;
import com.evlaria.ble.shine.result.SyncResult;
import com.evlaria.ble.util.LogUtils;
import com.evlaria.ble.util.MutableBoolean;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * The connection to one tracker. Connecting discovers the Shine service, enables the
 * notifications of its command, file and event characteristics, and reads the serial number,
 * model and firmware from the device information service. Each action then runs as a controller
 * whose requests are written one at a time: a request is done when its write or its answer
 * acknowledges it. The controller hears code 0 then, 1 when the write fails, 2 when no answer
 * comes in the request's timeout, and (as a notification) 3 when the tracker disconnects.
 * Everything runs on the main thread, in order.
 */
public class ShineProfile implements GattCallback, PhaseController.ControllerListener,
        SyncAction.SyncActionListener, OtaController.OtaListener {
    private static final String TAG = LogUtils.makeTag(ShineProfile.class);

    /**
     * The first Shine service UUID, the same one ShineAdapter filters scans on.
     */
    private static final String SERVICE = ShineUuids.SERVICE_UUIDS[0].toString();
    /**
     * COMMAND, FILE and EVENTS get notifications enabled during setup. Notifications from EVENTS
     * feed streaming; every other notification goes to the request in flight.
     */
    private static final String COMMAND = "3dda0002-957f-7d4a-34a6-74696673696d";
    private static final String FILE = "3dda0003-957f-7d4a-34a6-74696673696d";
    /**
     * Only OTA packets are written here, and its write callbacks go to onPacketWritten, whatever
     * request is pending.
     */
    private static final String DATA = "3dda0004-957f-7d4a-34a6-74696673696d";
    private static final String EVENTS = "3dda0005-957f-7d4a-34a6-74696673696d";
    private static final String DEVICE_INFO = "0000180a-0000-1000-8000-00805f9b34fb";
    private static final String MODEL = "00002a24-0000-1000-8000-00805f9b34fb";
    private static final String SERIAL = "00002a25-0000-1000-8000-00805f9b34fb";
    private static final String FIRMWARE = "00002a26-0000-1000-8000-00805f9b34fb";
    /**
     * Setup runs the three notifications first and then the three reads; nextSetupStep indexes
     * these arrays by mSetupStep.
     */
    private static final String[] NOTIFYING = {COMMAND, FILE, EVENTS};
    private static final String[] INFO = {SERIAL, MODEL, FIRMWARE};
    /**
     * Bytes per OTA packet write: a 45-byte chunk goes out as 20, 20 and 5.
     */
    private static final int PACKET_SIZE = 20;

    /**
     * Failure codes of getConnectFailCodeEnum besides the GATT status of a lost link.
     */
    private static final int FAIL_DISCOVERY = 1;
    /**
     * FAIL_NO_SERVICE means either service is missing after discovery. FAIL_SETUP means a
     * notification or read step could not start, or a read failed.
     */
    private static final int FAIL_NO_SERVICE = 2;
    private static final int FAIL_SETUP = 3;

    /**
     * CONNECTING covers the span from connect through the last setup read. onConnectionStateChange
     * ignores everything once the state is CLOSED.
     */
    public enum State {
        CONNECTING, CONNECTED, DISCONNECTED, CLOSED
    }

    /**
     * A Command reports INTERRUPTED only when cancelled. It reports FAILED for any nonzero code or
     * any error value in a response.
     */
    public enum ActionResult {
        SUCCEEDED, FAILED, INTERRUPTED
    }

    public interface ConnectionCallback {
        void onConnectionStateChanged(ShineProfile shineProfile, State state);
    }

    /**
     * Ends every action that is neither a sync, an update nor streaming. Getters put what they
     * read in data.
     */
    public interface ConfigurationCallback {
        void onConfigCompleted(ActionID actionID, ActionResult result, Hashtable<ShineProperty, Object> data);
    }

    public interface StreamingCallback {
        void onStreamingStarted(ActionResult result);

        void onHeartbeatReceived();

        void onStreamingButtonEvent(int event);

        void onStreamingStopped(ActionResult result);
    }

    /**
     * Setting stop in onSyncDataRead or onSyncDataReadCompleted ends the sync as failed.
     */
    public interface SyncCallback {
        void onSyncDataRead(Bundle progress, MutableBoolean stop);

        void onSyncDataReadCompleted(List<SyncResult> results, MutableBoolean stop);

        void onHardwareLogRead(byte[] hardwareLog);

        void onSyncCompleted(ActionResult result);
    }

    public interface OTACallback {
        void onOTAProgressChanged(float progress);

        void onOTACompleted(ActionResult result);
    }

    private final Context mContext;
    private final ShineDevice mDevice;
    private final ConnectionCallback mConnectionCallback;
    /**
     * All GATT callback work, request writes, timeouts and controller starts are posted here,
     * which keeps them on the main looper in posting order.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Created anew by connect, and closed by close, failSetup and onDisconnected.
     */
    private AndroidGattConnection mGatt;
    private State mState = State.DISCONNECTED;
    /**
     * Index of the next setup step: 0 to 2 enable notifications, 3 to 5 read the serial number,
     * model and firmware, and 6 reports CONNECTED.
     */
    private int mSetupStep;
    /**
     * Cleared when the link comes up. A disconnect with status 0 leaves the last value in place.
     */
    private int mConnectFailCode;
    private String mModelNumber;
    private String mFirmwareVersion;

    private PhaseController mController;
    /**
     * The request written and not yet finished, or null between requests. Answers and timeouts
     * count only while they match it.
     */
    private BaseRequest mRequest;
    /**
     * The last finished request, kept so a disconnect or an OTA chunk can still be tied to it
     * after mRequest is cleared.
     */
    private BaseRequest mAnswered;
    /**
     * True from the write until its write callback arrives; a second write callback for the same
     * characteristic is then ignored.
     */
    private boolean mAwaitingWrite;
    /**
     * Pending timeout of mRequest. It is cancelled whenever a request finishes, so a leftover
     * timer cannot fail the next request.
     */
    private Runnable mTimeout;
    /**
     * The current OTA chunk, of which mPacketsWritten bytes are already handed to the GATT layer.
     * It is null when no chunk is being sent.
     */
    private byte[] mPackets;
    private int mPacketsWritten;
    /**
     * Delay in milliseconds before each following packet, truncated from the float pace.
     */
    private long mPacketGap;
    private OtaController mPacketsController;
    private StreamingCallback mStreamingCallback;
    private SyncLog mSyncLog;

    /**
     * Package-private: ShineDevice.connectProfile creates profiles and calls connect right after.
     */
    ShineProfile(Context context, ShineDevice device, ConnectionCallback callback) {
        mContext = context;
        mDevice = device;
        mConnectionCallback = callback;
    }

    /**
     * Returns whether the GATT connect call started; the outcome comes later through
     * onConnectionStateChange.
     */
    boolean connect(boolean autoConnect) {
        mGatt = new AndroidGattConnection(mContext, mDevice.getBluetoothDevice());
        mState = State.CONNECTING;
        return mGatt.connect(autoConnect, this);
    }

    public ShineDevice getDevice() {
        return mDevice;
    }

    public boolean isConnected() {
        return mState == State.CONNECTED;
    }

    public String getFirmwareVersion() {
        return mFirmwareVersion;
    }

    public String getModelNumber() {
        return mModelNumber;
    }

    /**
     * 0, the GATT status with which the link was lost, or a failure of the connection set-up.
     */
    public int getConnectFailCodeEnum() {
        return mConnectFailCode;
    }

    public boolean isStreaming() {
        return mStreamingCallback != null;
    }

    /**
     * Ends the connection for good; no state change is reported after this.
     */
    public void close() {
        // The state is set to CLOSED first so that later connection callbacks return early.
        // Removing all handler messages drops pending timeouts, packet writes, queued callbacks
        // and controller starts.
        mState = State.CLOSED;
        mHandler.removeCallbacksAndMessages(null);
        if (mGatt != null) {
            mGatt.disconnect();
            mGatt.close();
        }
    }

    // ---- Connection ----

    @Override
    public void onConnectionStateChange(BluetoothDevice device, final int status, final int newState) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mState == State.CLOSED) {
                    return;
                }
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    mConnectFailCode = 0;
                    // A discovery that cannot even start tears the link down at once with
                    // FAIL_DISCOVERY.
                    if (!mGatt.discoverServices()) {
                        failSetup(FAIL_DISCOVERY);
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    onDisconnected(status);
                }
            }
        });
    }

    @Override
    public void onServicesDiscovered(final int status) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (status != 0) {
                    failSetup(FAIL_DISCOVERY);
                } else if (mGatt.getService(SERVICE) == null || mGatt.getService(DEVICE_INFO) == null) {
                    // Setup needs characteristics from both services, so a tracker lacking either
                    // is dropped before any step runs.
                    failSetup(FAIL_NO_SERVICE);
                } else {
                    // Reset to 0 so that a second discovery on the same profile walks every step
                    // again.
                    mSetupStep = 0;
                    nextSetupStep();
                }
            }
        });
    }

    /**
     * Enables the notifications, then reads the device information, one step per callback.
     */
    private void nextSetupStep() {
        // Post-increment: step is the step to run now, and mSetupStep already points at the next
        // one. For example, step 4 reads INFO[4 - 3] = INFO[1], the model.
        int step = mSetupStep++;
        boolean started;
        // Each step starts one GATT operation. Its callback, onNotificationStateChanged or
        // onCharacteristicRead, calls back here, so only one setup operation is outstanding.
        if (step < NOTIFYING.length) {
            started = mGatt.setNotification(characteristic(SERVICE, NOTIFYING[step]), true);
        } else if (step < NOTIFYING.length + INFO.length) {
            started = mGatt.readCharacteristic(characteristic(DEVICE_INFO, INFO[step - NOTIFYING.length]));
        } else {
            // All six operations have completed. Only now will start admit controllers, since
            // isConnected checks for CONNECTED.
            setState(State.CONNECTED);
            return;
        }
        // A step that cannot start ends setup with FAIL_SETUP rather than waiting for a callback
        // that will not come.
        if (!started) {
            failSetup(FAIL_SETUP);
        }
    }

    @Override
    public void onNotificationStateChanged(Characteristic characteristic, boolean enabled) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Outside CONNECTING, a notification change is not part of setup and is ignored.
                if (mState == State.CONNECTING) {
                    nextSetupStep();
                }
            }
        });
    }

    @Override
    public void onCharacteristicRead(Characteristic characteristic, final int status) {
        final String uuid = characteristic.getUuid();
        final byte[] value = characteristic.getValue();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mState != State.CONNECTING) {
                    return;
                }
                // A failed or empty read ends setup, so the tracker is never reported connected
                // with partial information.
                if (status != 0 || value == null) {
                    failSetup(FAIL_SETUP);
                    return;
                }
                // Values are decoded as UTF-8 without trimming, so any padding bytes the tracker
                // sends remain in the strings.
                String text = new String(value, Charset.forName("UTF-8"));
                if (SERIAL.equalsIgnoreCase(uuid)) {
                    mDevice.setSerialNumber(text);
                } else if (MODEL.equalsIgnoreCase(uuid)) {
                    mModelNumber = text;
                } else if (FIRMWARE.equalsIgnoreCase(uuid)) {
                    mFirmwareVersion = text;
                }
                nextSetupStep();
            }
        });
    }

    private void failSetup(int code) {
        // Disconnects, closes and reports DISCONNECTED directly, without waiting for
        // onDisconnected. The code stays readable through getConnectFailCodeEnum.
        mConnectFailCode = code;
        mGatt.disconnect();
        mGatt.close();
        setState(State.DISCONNECTED);
    }

    /**
     * A running action hears code 3 for the request in flight (or the one last answered, which
     * the tracker may be acting on), and streaming ends.
     */
    private void onDisconnected(int status) {
        // A status of 0 keeps any earlier code, such as a setup failure.
        if (status != 0) {
            mConnectFailCode = status;
        }
        // The timer, the packet writes and streaming are cleared first, so nothing left over fires
        // after the controller has been told.
        cancelTimeout();
        stopPackets();
        mStreamingCallback = null;
        mGatt.close();
        setState(State.DISCONNECTED);
        PhaseController controller = mController;
        if (controller != null) {
            controller.onNotification(mRequest != null ? mRequest : mAnswered, 3);
        }
        // Cleared only after notifying, because mRequest is needed above to pick the request in
        // flight.
        mRequest = null;
    }

    /**
     * Every state change, including DISCONNECTED after a failed setup, reaches the connection
     * callback; close does not go through here.
     */
    private void setState(State state) {
        mState = state;
        if (mConnectionCallback != null) {
            mConnectionCallback.onConnectionStateChanged(this, state);
        }
    }

    /**
     * Null when the service or characteristic is absent. send and writePacket treat null as a
     * failed write with code 1.
     */
    private Characteristic characteristic(String service, String uuid) {
        Service s = mGatt.getService(service);
        return s == null ? null : s.getCharacteristic(uuid);
    }

    // ---- Requests ----

    @Override
    public void onCommand(PhaseController phaseController, final BaseRequest request) {
        // Posting defers the write to a later handler task, so a request issued from inside
        // onStart or onResponse is written after that call returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                send(request);
            }
        });
    }

    private void send(final BaseRequest request) {
        // A request is dropped when no controller is running, such as one posted just before its
        // controller ended.
        if (mController == null) {
            return;
        }
        mRequest = request;
        // Set before writing so that the write callback for this request is accepted. A nonzero
        // status there finishes the request with code 1.
        mAwaitingWrite = true;
        Characteristic ch = isConnected() ? characteristic(SERVICE, request.getUuid()) : null;
        // Not being connected, a missing characteristic or a rejected write each finish the
        // request at once with code 1, and no timeout is armed.
        if (ch == null || !ch.setValue(request.getPayload()) || !mGatt.writeCharacteristic(ch)) {
            finishRequest(request, 1);
            return;
        }
        // A timeout of 0 or less makes the request wait indefinitely for its write or its
        // notification.
        if (request.getTimeout() > 0) {
            mTimeout = new Runnable() {
                @Override
                public void run() {
                    // The identity check makes the timer do nothing if its request has already
                    // finished and another request now occupies mRequest.
                    if (mRequest == request) {
                        finishRequest(request, 2);
                    }
                }
            };
            // For example, a request whose getTimeout() is 3000 finishes with code 2 three seconds
            // later unless it is acknowledged first.
            mHandler.postDelayed(mTimeout, request.getTimeout());
        }
    }

    @Override
    public void onCharacteristicWrite(Characteristic characteristic, final int status) {
        final String uuid = characteristic.getUuid();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Writes to the data characteristic go to the packet loop, whatever request is
                // pending.
                if (DATA.equalsIgnoreCase(uuid)) {
                    onPacketWritten(status);
                } else if (mRequest != null && mAwaitingWrite && uuid.equalsIgnoreCase(mRequest.getUuid())) {
                    mAwaitingWrite = false;
                    if (status != 0) {
                        finishRequest(mRequest, 1);
                        return;
                    }
                    // The request decides from the write status whether it is done. A request
                    // still unacknowledged stays in flight until onCharacteristicChanged or its
                    // timeout.
                    mRequest.onResponse(status);
                    if (mRequest.isAcknowledged()) {
                        finishRequest(mRequest, 0);
                    }
                }
            }
        });
    }

    @Override
    public void onCharacteristicChanged(Characteristic characteristic) {
        final String uuid = characteristic.getUuid();
        final byte[] value = characteristic.getValue();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Event notifications never touch mRequest, so streaming events can arrive during
                // any action.
                if (EVENTS.equalsIgnoreCase(uuid)) {
                    onStreamingEvent(value);
                } else if (mRequest != null) {
                    // Any notification other than EVENTS is offered to the request in flight,
                    // which parses it and may acknowledge itself.
                    BaseRequest request = mRequest;
                    request.onNotify(uuid, value);
                    if (request.isAcknowledged()) {
                        finishRequest(request, 0);
                    }
                }
            }
        });
    }

    /**
     * Single exit for every request: it clears the timer and the in-flight slot before the
     * controller sees the code, so the controller can send its next request at once.
     */
    private void finishRequest(BaseRequest request, int code) {
        cancelTimeout();
        mRequest = null;
        mAnswered = request;
        // Failures go into the sync log only once sync has been called on this profile, since
        // mSyncLog is created there.
        if (code != 0 && mSyncLog != null) {
            mSyncLog.addEvent(new UnexpectedEvent(code, request.getName(), request.toJsonData()));
        }
        if (mController != null) {
            mController.onResponse(request, code);
        }
    }

    private void cancelTimeout() {
        if (mTimeout != null) {
            mHandler.removeCallbacks(mTimeout);
            mTimeout = null;
        }
    }

    @Override
    public void onDescriptorRead(Descriptor descriptor, int status) {
    }

    @Override
    public void onDescriptorWrite(Descriptor descriptor, int status) {
    }

    @Override
    public void onReadRemoteRssi(int rssi, int status) {
    }

    // ---- Controllers ----

    private boolean start(PhaseController controller) {
        // One action at a time: a second start while a controller runs, or a start before setup
        // has completed, is refused.
        if (!isConnected() || mController != null) {
            return false;
        }
        mController = controller;
        // onStart is posted, so the caller returns before the first request is written.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mController.onStart();
            }
        });
        return true;
    }

    private void ended(PhaseController phaseController) {
        // End reports from a controller that is no longer current are ignored, so a stale
        // controller cannot clear its successor.
        if (phaseController == mController) {
            mController = null;
            // Dropping mRequest and the timer makes any late answers, write callbacks or timeouts
            // of the ended action be ignored.
            mRequest = null;
            cancelTimeout();
        }
    }

    @Override
    public void onControllerFailed(PhaseController phaseController) {
        ended(phaseController);
    }

    @Override
    public void onControllerDone(PhaseController phaseController) {
        ended(phaseController);
    }

    @Override
    public void onPhaseEnded(PhaseController phaseController) {
        ended(phaseController);
    }

    @Override
    public void onPhaseAborted(PhaseController phaseController) {
        ended(phaseController);
    }

    @Override
    public void onPhaseTimedOut(PhaseController phaseController) {
        ended(phaseController);
    }

    /**
     * Cancels the running action, or stops streaming when nothing else runs.
     */
    public void interrupt() {
        if (mController != null) {
            mController.cancel();
        } else if (mStreamingCallback != null) {
            // Captured now, because mStreamingCallback is cleared before the stop result is
            // reported.
            final StreamingCallback callback = mStreamingCallback;
            // The stop request is itself a Command, which start would refuse while another
            // controller runs. The callback is cleared even when the stop fails.
            run(new Command(ActionID.STOP_STREAMING, null, streaming(false)) {
                @Override
                void onDone(ActionResult result) {
                    mStreamingCallback = null;
                    callback.onStreamingStopped(result);
                }
            });
        }
    }

    /**
     * Closes the log of the app's session with the tracker.
     */
    public void notifySessionStop() {
        // Ends only a log still marked as syncing, so repeated calls log it once.
        if (mSyncLog != null && mSyncLog.isSyncing()) {
            mSyncLog.endSync();
            Log.i(TAG, "Sync log: " + mSyncLog);
        }
    }

    // ---- Sync ----

    public void sync(final SyncCallback callback) {
        // Each sync starts a new log, even when start then refuses the sync. Request failures
        // during the sync are added to this log.
        mSyncLog = new SyncLog(mDevice.getSerialNumber());
        mSyncLog.setFirmwareVersion(mFirmwareVersion);
        mSyncLog.startSync();
        // A refused start, because the profile is not connected or is busy, is still reported
        // through the callback. It is posted so that it never runs inside this call.
        if (!start(new SyncAction(this, callback, this))) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSyncCompleted(ActionResult.FAILED);
                }
            });
        }
    }

    @Override
    public void onRawDataReceived(byte[] data, SyncCallback syncCallback) {
        syncCallback.onHardwareLogRead(data);
    }

    /**
     * SyncAction reports through these listener methods. Each forwards to the caller's
     * SyncCallback unchanged, and the stop flag passes straight through.
     */
    @Override
    public void onSyncDataReady(SyncAction syncAction, List<SyncResult> list, MutableBoolean stop, SyncCallback syncCallback) {
        syncCallback.onSyncDataReadCompleted(list, stop);
    }

    @Override
    public void onSyncFinished() {
        Log.i(TAG, "All activity pages read");
    }

    @Override
    public void onSyncProgress(SyncAction syncAction, Bundle bundle, MutableBoolean stop, SyncCallback syncCallback) {
        syncCallback.onSyncDataRead(bundle, stop);
    }

    // ---- Firmware update ----

    public void ota(byte[] firmware, final OTACallback callback) {
        // Refusals are handled as in sync: FAILED is posted to the callback.
        if (!start(new OtaController(this, callback, this, firmware))) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onOTACompleted(ActionResult.FAILED);
                }
            });
        }
    }

    @Override
    public void onTransferProgress(OtaController phaseController, float progress, OTACallback callback) {
        callback.onOTAProgressChanged(progress);
    }

    /**
     * Writes the chunk in packets to the data characteristic, one every pace milliseconds, while
     * the chunk request waits for the tracker's acknowledgement.
     */
    @Override
    public void onSendChunk(OtaController phaseController, byte[] chunk, float pace) {
        // Puts the last finished request back in flight, so that the tracker's later
        // acknowledgement notification reaches it through onCharacteristicChanged.
        mRequest = mAnswered;
        mPacketsController = phaseController;
        mPackets = chunk;
        mPacketsWritten = 0;
        // Fractions are dropped: a pace of 7.9 waits 7 ms between packets.
        mPacketGap = (long) pace;
        writePacket();
    }

    private void writePacket() {
        if (mPackets == null) {
            return;
        }
        Characteristic ch = characteristic(SERVICE, DATA);
        // For example, with 45 bytes of which 40 are written, end is 45 and the final packet holds
        // 5 bytes.
        int end = Math.min(mPackets.length, mPacketsWritten + PACKET_SIZE);
        if (ch == null || !ch.setValue(Arrays.copyOfRange(mPackets, mPacketsWritten, end)) || !mGatt.writeCharacteristic(ch)) {
            // A packet that cannot be queued is reported as a block with status 1 and the byte
            // count reached so far, and the loop stops.
            mPacketsController.onBlockWritten(1, mPackets.length, mPacketsWritten);
            return;
        }
        // Advanced only once the write is queued, so onPacketWritten sees how far the chunk got.
        mPacketsWritten = end;
    }

    private void onPacketWritten(int status) {
        if (mPackets == null) {
            return;
        }
        OtaController controller = mPacketsController;
        int length = mPackets.length;
        // Length and progress are read before onBlockWritten, and mPackets is checked again after
        // it. The loop therefore stops if the transfer was cleared in the meantime.
        boolean more = mPacketsWritten < length;
        controller.onBlockWritten(status, length, mPacketsWritten);
        if (status == 0 && more && mPackets != null) {
            // The next packet waits mPacketGap ms after this write completed, not after the
            // previous write started.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    writePacket();
                }
            }, mPacketGap);
        }
    }

    @Override
    public void onTransferDone(OtaController phaseController) {
        // Ends the packet loop; a delayed writePacket that is already posted then returns at its
        // null check.
        stopPackets();
    }

    private void stopPackets() {
        mPackets = null;
        mPacketsController = null;
    }

    // ---- Streaming ----

    /**
     * On success the tracker sends its heartbeats and button events on the event characteristic
     * until interrupt.
     */
    public void streamUserInputEvents(final StreamingCallback callback) {
        // mStreamingCallback is set only after the tracker accepts the start, so isStreaming and
        // event delivery begin only after a success.
        run(new Command(ActionID.START_STREAMING, null, streaming(true)) {
            @Override
            void onDone(ActionResult result) {
                if (result == ActionResult.SUCCEEDED) {
                    mStreamingCallback = callback;
                }
                callback.onStreamingStarted(result);
            }
        });
    }

    private static BaseRequest streaming(boolean on) {
        // The same setting carries 1 to start streaming and 0 to stop it.
        return new SetSettingCommand("streamUserInputEvents", 0xF1, 8, on ? (byte) 1 : (byte) 0);
    }

    /**
     * An event is its kind (0: heartbeat, 1: button event) and value.
     */
    private void onStreamingEvent(byte[] value) {
        // Events shorter than two bytes, or of any other kind, are dropped. The button value is
        // read unsigned, so 0xFF gives 255.
        if (mStreamingCallback == null || value == null || value.length < 2) {
            return;
        }
        if (value[0] == 0) {
            mStreamingCallback.onHeartbeatReceived();
        } else if (value[0] == 1) {
            mStreamingCallback.onStreamingButtonEvent(value[1] & 0xFF);
        }
    }

    // ---- Settings ----

    /**
     * Runs the requests in turn; the first that fails, or whose answer reports an error, fails
     * the action.
     */
    private class Command extends PhaseController {
        private final ConfigurationCallback mCallback;
        private final BaseRequest[] mRequests;
        /**
         * Index of the next request to send; requests run strictly in array order.
         */
        private int mNext;

        Command(ActionID actionID, ConfigurationCallback callback, BaseRequest... requests) {
            super(actionID, actionID.name(), ShineProfile.this);
            mCallback = callback;
            mRequests = requests;
        }

        @Override
        public void onStart() {
            sendNext();
        }

        @Override
        public void onResponse(BaseRequest request, int error) {
            if (request != currentPhase) {
                return;
            }
            // A nonzero transport code becomes the state. A clean transfer whose response value is
            // nonzero becomes 4. A request without a parsed response counts as accepted.
            if (error != 0 || (request.getResponse() != null && request.getResponse().value != 0)) {
                finish(error != 0 ? error : 4);
            } else {
                sendNext();
            }
        }

        @Override
        public void onNotification(BaseRequest request, int error) {
            // Nonzero codes, such as 3 for a disconnect, end the command here; a code of 0 changes
            // nothing.
            if (error != 0) {
                finish(error);
            }
        }

        @Override
        public void cancel() {
            super.cancel();
            onDone(ActionResult.INTERRUPTED);
        }

        private void sendNext() {
            if (mNext < mRequests.length) {
                sendRequest(mRequests[mNext++]);
            } else {
                // An empty request list succeeds at once.
                finish(0);
            }
        }

        private void finish(int state) {
            // The listener hears of the end before onDone reports to the caller. When that
            // listener is this profile, ended has already cleared mController, so the caller's
            // callback can start the next action.
            this.state = state;
            if (state == 0) {
                listener.onControllerDone(this);
            } else {
                listener.onControllerFailed(this);
            }
            onDone(state == 0 ? ActionResult.SUCCEEDED : ActionResult.FAILED);
        }

        /**
         * Puts what the requests read in data; called only after all of them succeeded.
         */
        void read(Hashtable<ShineProperty, Object> data) {
        }

        void onDone(ActionResult result) {
            // The table is empty on failure or interruption. read runs only after success, so
            // getters never parse a missing answer.
            Hashtable<ShineProperty, Object> data = new Hashtable<>();
            if (result == ActionResult.SUCCEEDED) {
                read(data);
            }
            mCallback.onConfigCompleted(getActionId(), result, data);
        }
    }

    /**
     * Starts the command, or reports it failed when the profile is not connected or busy.
     */
    private boolean run(final Command command) {
        // The failure is posted, so the callback never runs inside the caller's call; it always
        // runs after that call returns.
        if (start(command)) {
            return true;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                command.onDone(ActionResult.FAILED);
            }
        });
        return false;
    }

    private static ByteBuffer buffer(int length) {
        // Multi-byte fields built here are little-endian: putShort(300) writes 0x2C and then 0x01.
        return ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte b(PlutoSequence sequence) {
        // Keeps only the low eight bits, so a value of 300 becomes 44.
        return (byte) sequence.getValue();
    }

    /**
     * Reads goal, points, clock state, triple tap and activity tagging states, battery level and
     * the tracker's clock.
     */
    public void getDeviceConfiguration(ConfigurationCallback callback) {
        final GetSettingRequest goal = new GetSettingRequest("getGoal", 5, 0);
        final GetSettingRequest points = new GetSettingRequest("getActivityPoint", 5, 1);
        final GetSettingRequest clock = new GetSettingRequest("getClockState", 7, 2);
        final GetSettingRequest tripleTap = new GetSettingRequest("getTripleTapState", 7, 3);
        final GetSettingRequest tagging = new GetSettingRequest("getActivityTaggingState", 3, 5);
        final GetSettingRequest battery = new GetSettingRequest("getBatteryLevel", 7, 4);
        final GetSettingRequest time = new GetSettingRequest("getTime", 7, 0);
        // Seven reads run in this order. Any failure fails the whole action, and no configuration
        // is returned.
        run(new Command(ActionID.GET_CONFIGURATION, callback, goal, points, clock, tripleTap, tagging, battery, time) {
            @Override
            void read(Hashtable<ShineProperty, Object> data) {
                ShineConfiguration configuration = new ShineConfiguration();
                ByteBuffer goalValue = goal.getValue();
                // The goal is a 24-bit little-endian value: bytes 0x10 0x27 0x00 give 10000.
                configuration.mGoalValue = (goalValue.get() & 0xFF) | (goalValue.get() & 0xFF) << 8 | (goalValue.get() & 0xFF) << 16;
                // Masked into a long so that a 32-bit count at or above 2^31 stays positive.
                configuration.mActivityPoint = points.getValue().getInt() & 0xFFFFFFFFL;
                configuration.mClockState = clock.getValue().get();
                configuration.mTripleTapState = tripleTap.getValue().get();
                configuration.mActivityTaggingState = tagging.getValue().get();
                configuration.mBatteryLevel = (short) (battery.getValue().get() & 0xFF);
                ConfigurationSession session = new ConfigurationSession();
                session.mShineConfiguration = configuration;
                ByteBuffer clockValue = time.getValue();
                // The clock answer is a u32 timestamp, followed by the partial second and the
                // time-zone offset as signed 16-bit values.
                session.mTimestamp = clockValue.getInt() & 0xFFFFFFFFL;
                session.mPartialSecond = clockValue.getShort();
                session.mTimeZoneOffset = clockValue.getShort();
                data.put(ShineProperty.SHINE_CONFIGURATION_SESSION, session);
            }
        });
    }

    /**
     * Writes the configuration's goal, points, clock, triple tap and tagging states, then sets
     * the tracker's clock to the session's time.
     */
    public void setDeviceConfiguration(ConfigurationSession session, ConfigurationCallback callback) {
        // Fields are written in the order getDeviceConfiguration reads them, leaving out the
        // battery level, which is read only.
        ShineConfiguration configuration = session.mShineConfiguration;
        SetGoal goal = new SetGoal();
        goal.setGoalValue(configuration.mGoalValue);
        SetClockStateCommand clock = new SetClockStateCommand();
        clock.setClockState(configuration.mClockState);
        // mActivityPoint and mTimestamp are cast to int, so only their low 32 bits are sent.
        run(new Command(ActionID.SET_CONFIGURATION, callback, goal,
                new SetSettingCommand("setActivityPoint", 5, 1, buffer(4).putInt((int) configuration.mActivityPoint).array()),
                clock,
                new SetSettingCommand("setTripleTapState", 7, 3, configuration.mTripleTapState),
                new SetSettingCommand("setActivityTaggingState", 3, 5, configuration.mActivityTaggingState),
                new SetSettingCommand("setTime", 7, 0, buffer(8).putInt((int) session.mTimestamp)
                        .putShort(session.mPartialSecond).putShort(session.mTimeZoneOffset).array())));
    }

    /**
     * The interval goes in units of 1.25 ms and the timeout in units of 10 ms, as Bluetooth
     * counts them.
     */
    public void setConnectionParameters(ShineConnectionParameters parameters, ConfigurationCallback callback) {
        // For example, a 30 ms interval gives round(24.0) = 24, and a 4000 ms timeout gives 400 by
        // integer division. Latency is sent as given.
        run(new Command(ActionID.SET_CONNECTION_PARAMETERS, callback,
                new SetSettingCommand("setConnectionParameters", 0xF1, 2, buffer(6)
                        .putShort((short) Math.round(parameters.getConnectionInterval() / 1.25))
                        .putShort((short) parameters.getConnectionLatency())
                        .putShort((short) (parameters.getSupervisionTimeout() / 10)).array())));
    }

    /**
     * Makes the tracker show its pairing animation, until stopPlayingAnimation.
     */
    public void playAnimation(ConfigurationCallback callback) {
        run(new Command(ActionID.PLAY_ANIMATION, callback, new SetSettingCommand("playAnimation", 0xF1, 6)));
    }

    public void stopPlayingAnimation(ConfigurationCallback callback) {
        StopDisplayingPairAnimation stop = new StopDisplayingPairAnimation();
        stop.buildMessage();
        run(new Command(ActionID.STOP_ANIMATION, callback, stop));
    }

    public void startButtonAnimation(short animationNumber, short numberOfTimes, ConfigurationCallback callback) {
        // Both numbers are cast to one byte, so only values from 0 to 255 reach the tracker
        // unchanged.
        run(new Command(ActionID.START_BUTTON_ANIMATION, callback,
                new SetSettingCommand("startButtonAnimation", 0xF1, 9, (byte) animationNumber, (byte) numberOfTimes)));
    }

    public void activate(ConfigurationCallback callback) {
        ActivateCommand activate = new ActivateCommand();
        activate.buildRequest();
        run(new Command(ActionID.ACTIVATE, callback, activate));
    }

    public void getActivityType(ConfigurationCallback callback) {
        final GetActivityTypeRequest request = new GetActivityTypeRequest();
        request.buildPayload();
        run(new Command(ActionID.GET_ACTIVITY_TYPE, callback, request) {
            @Override
            void read(Hashtable<ShineProperty, Object> data) {
                data.put(ShineProperty.ACTIVITY_TYPE, ((GetActivityTypeRequest.ActivityTypeResult) request.getResponse()).activityType);
            }
        });
    }

    public void setActivityType(ActivityType activityType, ConfigurationCallback callback) {
        SetActivityTypeRequest request = new SetActivityTypeRequest();
        request.setActivityType(activityType);
        run(new Command(ActionID.SET_ACTIVITY_TYPE, callback, request));
    }

    public void getMappingType(ConfigurationCallback callback) {
        final GetMappingTypeCommand request = new GetMappingTypeCommand();
        request.buildRequest();
        run(new Command(ActionID.GET_MAPPING_TYPE, callback, request) {
            @Override
            void read(Hashtable<ShineProperty, Object> data) {
                MappingType type = ((GetMappingTypeCommand.MappingTypeResult) request.getResponse()).mappingType;
                data.put(ShineProperty.MAPPING_TYPE, type);
            }
        });
    }

    public void unmapAllEvents(ConfigurationCallback callback) {
        UnmapAllEvents request = new UnmapAllEvents();
        request.buildMessage();
        run(new Command(ActionID.UNMAP_ALL_EVENTS, callback, request));
    }

    public void setFlashButtonMode(FlashButtonMode mode, ConfigurationCallback callback) {
        run(new Command(ActionID.SET_FLASH_BUTTON_MODE, callback, new SetSettingCommand("setFlashButtonMode", 11, 50, mode.getId())));
    }

    public void setCustomMode(CustomModeSettings settings, ConfigurationCallback callback) {
        SetCustomModeCommand request = new SetCustomModeCommand();
        request.setCustomMode(settings);
        run(new Command(ActionID.SET_CUSTOM_MODE, callback, request));
    }

    /**
     * Alarm: day, hour, minute, type, operation, LED, vibe and sound sequences, window (minutes)
     * and duration (u16).
     */
    public void setSingleAlarm(AlarmSettings alarm, ConfigurationCallback callback) {
        // A leading constant 2 precedes the fields. That byte, nine single-byte fields and the
        // 2-byte duration fill the 12-byte buffer exactly.
        run(new Command(ActionID.SET_SINGLE_ALARM, callback, new SetSettingCommand("setSingleAlarm", 7, 14, buffer(12)
                .put((byte) 2).put(alarm.getAlarmDay()).put((byte) alarm.getAlarmHour()).put((byte) alarm.getAlarmMinute())
                .put(alarm.getAlarmType()).put(alarm.getAlarmOperation()).put(b(alarm.getLEDSequence()))
                .put(b(alarm.getVibeSequence())).put(b(alarm.getSoundSequence())).put((byte) alarm.getWindowInMinute())
                .putShort(alarm.getAlarmDuration()).array())));
    }

    public void clearAllAlarms(ConfigurationCallback callback) {
        ClearAllAlarms request = new ClearAllAlarms();
        request.buildMessage();
        run(new Command(ActionID.CLEAR_ALL_ALARMS, callback, request));
    }

    public void setInactivityNudge(InactivityNudgeSettings settings, ConfigurationCallback callback) {
        // Ten bytes: the enabled flag, three sequences, start and end hour and minute, then the
        // repeat interval as a u16. For example, 60 minutes goes out as 0x3C 0x00.
        run(new Command(ActionID.SET_INACTIVITY_NUDGE, callback, new SetSettingCommand("setInactivityNudge", 7, 16, buffer(10)
                .put(settings.mEnabled ? (byte) 1 : (byte) 0).put(b(settings.mLED)).put(b(settings.mVibe)).put(b(settings.mSound))
                .put((byte) settings.mStartHour).put((byte) settings.mStartMinute)
                .put((byte) settings.mEndHour).put((byte) settings.mEndMinute)
                .putShort(settings.mRepeatIntervalInMinute).array())));
    }

    /**
     * Sequences for calls, then for texts, then the daily window: start and end hour and minute.
     */
    public void setCallTextNotifications(NotificationsSettings settings, ConfigurationCallback callback) {
        // Eleven single bytes led by a constant 1. No byte-order buffer is needed, because every
        // field is one byte.
        run(new Command(ActionID.SET_CALL_TEXT_NOTIFICATIONS, callback, new SetSettingCommand("setCallTextNotifications", 7, 15,
                (byte) 1, b(settings.mCallLED), b(settings.mCallVibe), b(settings.mCallSound),
                b(settings.mTextLED), b(settings.mTextVibe), b(settings.mTextSound),
                (byte) settings.mStartHour, (byte) settings.mStartMinute, (byte) settings.mEndHour, (byte) settings.mEndMinute)));
    }

    public void disableAllCallTextNotifications(ConfigurationCallback callback) {
        DisableAllCallTextNotifications request = new DisableAllCallTextNotifications();
        request.buildMessage();
        run(new Command(ActionID.DISABLE_ALL_CALL_TEXT_NOTIFICATIONS, callback, request));
    }

    /**
     * Unlike most setters, the notification senders return whether the command started.
     */
    public boolean sendCallNotification(ConfigurationCallback callback) {
        SendCallNotificationRequest request = new SendCallNotificationRequest();
        request.buildPayload();
        return run(new Command(ActionID.SEND_CALL_NOTIFICATION, callback, request));
    }

    public boolean sendTextNotification(ConfigurationCallback callback) {
        SendTextNotificationRequest request = new SendTextNotificationRequest();
        request.buildPayload();
        return run(new Command(ActionID.SEND_TEXT_NOTIFICATION, callback, request));
    }

    /**
     * Plays an LED sequence in a colour and a vibe sequence, each repeated with the given gap in
     * milliseconds.
     */
    public boolean startSpecifiedNotification(PlutoSequence.LED led, PlutoSequence.Color color, byte ledRepeat, short ledGap,
                                              PlutoSequence.Vibe vibe, byte vibeRepeat, short vibeGap, ConfigurationCallback callback) {
        // Nine bytes: LED, colour, LED repeat, LED gap (u16), vibe, vibe repeat, vibe gap (u16).
        // For example, a 500 ms gap is sent as 0xF4 0x01.
        return run(new Command(ActionID.START_SPECIFIED_NOTIFICATION, callback, new SetSettingCommand("startSpecifiedNotification", 7, 17,
                buffer(9).put(b(led)).put(b(color)).put(ledRepeat).putShort(ledGap)
                        .put(b(vibe)).put(vibeRepeat).putShort(vibeGap).array())));
    }

    /**
     * Answer: licence status, free trials used, mode, count-down time (u16).
     */
    public void getLapCountingStatus(ConfigurationCallback callback) {
        // The same setting is read here and written by setLapCountingMode.
        final GetSettingRequest request = new GetSettingRequest("getLapCountingStatus", 3, 7);
        run(new Command(ActionID.GET_LAP_COUNTING_STATUS, callback, request) {
            @Override
            void read(Hashtable<ShineProperty, Object> data) {
                ByteBuffer value = request.getValue();
                // Java evaluates the arguments left to right, so the fields are read in order:
                // licence, trials, mode, then the u16 time.
                data.put(ShineProperty.LAP_COUNTING_STATUS, new ShineLapCountingStatus(
                        new ShineLapCountingStatus.LicenseStatus(value.get()), (short) (value.get() & 0xFF),
                        value.get(), value.getShort() & 0xFFFF));
            }
        });
    }

    public void setLapCountingMode(LapCountingMode mode, short lapSwingCount, ConfigurationCallback callback) {
        // Four bytes in all: a leading 1, the mode byte, and the swing count as a little-endian
        // u16.
        run(new Command(ActionID.SET_LAP_COUNTING_MODE, callback, new SetSettingCommand("setLapCountingMode", 3, 7,
                buffer(4).put((byte) 1).put(mode.getValue()).putShort(lapSwingCount).array())));
    }

    public void setLapCountingLicenseInfo(byte[] license, ConfigurationCallback callback) {
        SetLapCountingLicenseInfo request = new SetLapCountingLicenseInfo();
        request.setLicenseInfo(license);
        run(new Command(ActionID.SET_LAP_COUNTING_LICENSE_INFO, callback, request));
    }
}

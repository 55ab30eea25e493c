/*
 * Starts every kind of device job from one process-wide instance: sync, config, show device,
 * lap-counting license, button mapping, HID connection, button clean-up, notifications, link,
 * unlink and activation. Most device jobs first check Bluetooth and whether the device is busy.
 * Busy means the job last recorded in mLastCommunicators for that serial number still reports
 * busy. Per-device communicators are cached by serial number through weak references, one map per
 * job kind. A successful manual sync reloads home and summary data on a background task and then
 * posts SyncDataFinishedEvent. Consecutive manual BLE sync failures open troubleshooting, and sync
 * or OTA events are passed to registered SyncFlowListeners.
 */
package com.obladex.prometheus.communite;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;

import com.getpebble.android.kit.PebbleKit;
import com.getpebble.android.kit.util.PebbleDictionary;
import com.obladex.prometheus.R;
import com.obladex.prometheus.app.DialogDisplayer;
import com.obladex.prometheus.app.PrometheusApplication;
import com.obladex.prometheus.app.PrometheusBuild;
import com.obladex.prometheus.common.enums.DeviceType;
import com.obladex.prometheus.common.event.PrometheusBus;
import com.obladex.prometheus.common.event.SyncDataFinishedEvent;
import com.obladex.prometheus.common.utils.BatteryEstimationUtils;
import com.obladex.prometheus.common.utils.GmsUtils;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.common.utils.SharedPreferencesUtils;
import com.obladex.prometheus.communite.ble.BleSession;
import com.obladex.prometheus.communite.ble.LinkCommunicator;
import com.obladex.prometheus.communite.ble.SendNotificationCommunicator;
import com.obladex.prometheus.communite.ble.SetConfigCommunicator;
import com.obladex.prometheus.communite.ble.SetLapCountingLicenseCommunicator;
import com.obladex.prometheus.communite.ble.ShowDeviceCommunicator;
import com.obladex.prometheus.communite.ble.SyncCommunicator;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.link.communicate.CleanUpButtonCommunicator;
import com.obladex.prometheus.link.communicate.HidConnectionCommunicator;
import com.obladex.prometheus.link.communicate.UpdateButtonMappingCommunicator;
import com.obladex.prometheus.link.model.Button;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.service.DeviceManager;
import com.obladex.prometheus.service.HomeDataLoader;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.service.SummaryService;
import com.obladex.prometheus.service.SyncDataUploader;
import com.obladex.prometheus.service.appnotifications.AppNotification;
import com.obladex.prometheus.ui.setting.SettingsActivity;
import com.obladex.prometheus.ui.troubleshooting.TroubleShootingActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CommunicateManager {
	/**
	 * Failure count at which troubleshooting opens instead of the retry dialog; because the check
	 * is >=, the second consecutive failure opens it.
	 */
	private static final int MAX_FAILURE_TIMES_BEFORE_TROUBLE_SHOOTING = 2;
	private static final String TAG = CommunicateManager.class.getSimpleName();
	/**
	 * volatile so the double-checked locking in getInstance never publishes a partly built
	 * instance to another thread.
	 */
	private static volatile CommunicateManager sInstance;
	/**
	 * Application context from getInstance, used for strings, preferences and constructing every
	 * communicator.
	 */
	private Context mContext;
	/**
	 * Listeners for the notify methods; addSyncFlowListener keeps each listener at most once.
	 */
	private List<SyncFlowListener> mSyncFlowListeners;
	/**
	 * App id whose messages the receiver in registerPebbleSyncResultHandler listens for.
	 */
	private static final UUID PEBBLE_APP_UUID = UUID.fromString("0b73b76a-cd65-4dc2-9585-aaa213320858");
	/**
	 * Dictionary key that carries the watch's sync result, compared against
	 * PEBBLE_SYNC_RESULT_SUCCESS.
	 */
	private static final int PEBBLE_SYNC_RESULT_MSG_KEY = 9;
	private static final int PEBBLE_SYNC_RESULT_SUCCESS = 1;

	// posts work to the thread that created the manager
	private Handler mHandler;

	/**
	 * One map per job kind, keyed by serial number; the weak references let an idle communicator
	 * be collected, and getCachedCommunicator drops the dead entry later.
	 */
	private Map<String, WeakReference<Communicator>> mSyncCommunicators;
	private Map<String, WeakReference<Communicator>> mSetConfigCommunicators;
	private Map<String, WeakReference<Communicator>> mShowDeviceCommunicators;
	private Map<String, WeakReference<Communicator>> mLapCountingLicenseCommunicators;
	private Map<String, WeakReference<Communicator>> mSetLinkButtonTypeCommunicators;
	private Map<String, WeakReference<Communicator>> mHidConncetionCommunicators;
	private Map<String, WeakReference<Communicator>> mCleanUpButtonCommunicators;

	// last communicator started for each device's serial number, used to check whether the device is busy
	private Map<String, WeakReference<Communicator>> mLastCommunicators;

	private CommunicateManager(Context context) {
		this.mContext = context;
		// new Handler() binds to the Looper of the thread that first calls getInstance, so that
		// thread must have one or construction throws.
		this.mHandler = new Handler();
		this.mSyncFlowListeners = new ArrayList<>();

		this.mSyncCommunicators = new HashMap<>();
		this.mSetConfigCommunicators = new HashMap<>();
		this.mShowDeviceCommunicators = new HashMap<>();
		this.mLapCountingLicenseCommunicators = new HashMap<>();
		this.mSetLinkButtonTypeCommunicators = new HashMap<>();
		this.mHidConncetionCommunicators = new HashMap<>();
		this.mCleanUpButtonCommunicators = new HashMap<>();

		this.mLastCommunicators = new HashMap<>();
	}

	@NonNull
	public static CommunicateManager getInstance() {
		// Double-checked locking: the unsynchronized read is the fast path, and the second check
		// inside the lock stops two threads from each creating an instance.
		if (sInstance == null) {
			synchronized (CommunicateManager.class) {
				if (sInstance == null) {
					sInstance = new CommunicateManager(PrometheusApplication.getContext());
				}
			}
		}

		return sInstance;
	}

	/**
	 * Looks only at the job last started for this serial number; with no entry, or a collected
	 * one, the device counts as free.
	 */
	public boolean isDeviceBusy(String serialNumber) {
		boolean isBusy = false;

		Communicator communicator = getCachedCommunicator(mLastCommunicators, serialNumber);
		if (communicator != null) {
			isBusy = communicator.isBusy();
		}

		if (isBusy) {
			// communicator is non-null here because isBusy can only be true after the null check
			// above.
			MLog.i(TAG, "Busy: " + communicator.getCurrentCommunicateMode());
		}

		return isBusy;
	}

	/**
	 * Checks only the sync communicator's current session and casts it to BleSession, so any
	 * session held by a sync communicator must be a BleSession.
	 */
	public boolean isOtaing(Device device) {
		Communicator communicator = getCachedCommunicator(mSyncCommunicators, device.getSerialNumber());
		if (communicator != null) {
			Session session = communicator.getCurrentSession();
			if (session != null) {
				return ((BleSession)session).isOtaing();
			}
		}

		return false;
	}

	/**
	 * Counts as syncing whenever the cached sync communicator holds a session, without asking
	 * isBusy.
	 */
	public boolean isSyncing(Device device) {
		Communicator communicator = getCachedCommunicator(mSyncCommunicators, device.getSerialNumber());
		return (communicator != null) && (communicator.getCurrentSession() != null);
	}

	/**
	 * A new LinkCommunicator each call, neither cached nor recorded in mLastCommunicators, so
	 * linking never makes isDeviceBusy return true.
	 */
	private Communicator getLinkCommunicator() {
		return new LinkCommunicator(mContext);
	}

	/**
	 * Get-or-create: reuses the communicator still referenced for this serial number, otherwise
	 * builds one and caches a weak reference; the getters below follow the same pattern.
	 */
	private Communicator getSyncCommunicator(Device device) {
		Communicator communicator = getCachedCommunicator(mSyncCommunicators, device.getSerialNumber());
		if (communicator == null) {
			communicator = new SyncCommunicator(mContext);
			WeakReference<Communicator> communicatorRef = new WeakReference<>(communicator);
			mSyncCommunicators.put(device.getSerialNumber(), communicatorRef);
		}
		return communicator;
	}

	private Communicator getShowDeviceCommunicator(Device device) {
		Communicator communicator = getCachedCommunicator(mShowDeviceCommunicators, device.getSerialNumber());
		if (communicator == null) {
			communicator = new ShowDeviceCommunicator(mContext);
			WeakReference<Communicator> communicatorRef = new WeakReference<>(communicator);
			mShowDeviceCommunicators.put(device.getSerialNumber(), communicatorRef);
		}
		return communicator;
	}

	private Communicator getSetConfigCommunicator(Device device) {
		Communicator communicator = getCachedCommunicator(mSetConfigCommunicators, device.getSerialNumber());
		if (communicator == null) {
			communicator = new SetConfigCommunicator(mContext);
			WeakReference<Communicator> communicatorRef = new WeakReference<>(communicator);
			mSetConfigCommunicators.put(device.getSerialNumber(), communicatorRef);
		}
		return communicator;
	}

	private Communicator getSetLapCountingCommunicator(Device device) {
		Communicator communicator = getCachedCommunicator(mLapCountingLicenseCommunicators, device.getSerialNumber());
		if (communicator == null) {
			communicator = new SetLapCountingLicenseCommunicator(mContext);
			WeakReference<Communicator> communicatorRef = new WeakReference<>(communicator);
			mLapCountingLicenseCommunicators.put(device.getSerialNumber(), communicatorRef);
		}
		return communicator;
	}

	private Communicator getSetLinkButtonModeCommunicator(Device device) {
		Communicator communicator = getCachedCommunicator(mSetLinkButtonTypeCommunicators, device.getSerialNumber());
		if (communicator == null) {
			communicator = new UpdateButtonMappingCommunicator(mContext);
			WeakReference<Communicator> communicatorRef = new WeakReference<>(communicator);
			mSetLinkButtonTypeCommunicators.put(device.getSerialNumber(), communicatorRef);
		}
		return communicator;
	}

	private Communicator getHidConnectionCommunicator(Device device) {
		Communicator communicator = getCachedCommunicator(mHidConncetionCommunicators, device.getSerialNumber());
		if (communicator == null) {
			communicator = new HidConnectionCommunicator(mContext);
			WeakReference<Communicator> communicatorRef = new WeakReference<>(communicator);
			mHidConncetionCommunicators.put(device.getSerialNumber(), communicatorRef);
		}
		return communicator;
	}

	private Communicator getCleanUpButtonCommunicator(Device device) {
		Communicator communicator = getCachedCommunicator(mCleanUpButtonCommunicators, device.getSerialNumber());
		if (communicator == null) {
			communicator = new CleanUpButtonCommunicator(mContext);
			WeakReference<Communicator> communicatorRef = new WeakReference<>(communicator);
			mCleanUpButtonCommunicators.put(device.getSerialNumber(), communicatorRef);
		}
		return communicator;
	}

	/**
	 * Returns null when the serial has no entry or its referent was collected, and removes the
	 * stale entry in the second case; e.g. after a collection, get() yields null, the key is
	 * removed and the caller creates a fresh communicator.
	 */
	private Communicator getCachedCommunicator(Map<String, WeakReference<Communicator>> caches, String serialNumber) {
		Communicator communicator = null;
		WeakReference<Communicator> communicatorRef = caches.get(serialNumber);

		if (communicatorRef != null) {
			communicator = communicatorRef.get();
			if (communicator == null) {
				caches.remove(serialNumber);
			}
		}

		return communicator;
	}

	/**
	 * Standalone, network and unlink communicators are fresh per call and not tied to any serial
	 * number.
	 */
	private Communicator getStandaloneSyncCommunicator() {
		return new SyncStandaloneCommunicator(mContext);
	}

	private Communicator getStandaloneLinkCommunicator() {
		return new LinkStandaloneCommunicator(mContext);
	}

	private Communicator getNetworkSyncCommunicator() {
		return new NetworkSyncCommunicator(mContext);
	}

	private Communicator getUnlinkCommunicator() {
		return new UnlinkCommunicator(mContext);
	}

	/**
	 * Listens for messages from the watch app; messages lacking the result key are ignored and not
	 * acknowledged.
	 */
	public void registerPebbleSyncResultHandler() {
		MLog.i(TAG, "Register pebble sync result handler!");
		PebbleKit.registerReceivedDataHandler(mContext, new PebbleKit.PebbleDataReceiver(PEBBLE_APP_UUID) {
			@Override
			public void receiveData(final Context context, final int transactionId, final PebbleDictionary data) {
				if (data.contains(PEBBLE_SYNC_RESULT_MSG_KEY)) {
					MLog.i(TAG, "Pebble sync result data received: " + data.toJsonString());

					// The ack is sent before the device checks, so the watch gets it even when
					// nothing else follows.
					PebbleKit.sendAckToPebble(mContext, transactionId);

					final Device currentDevice = DeviceManager.getInstance().getCurrentDevice();
					// Acts only when the current device is a Pebble already known to the server.
					if (currentDevice != null && currentDevice.getPedometer().isCurrentAndExistsInServer() && currentDevice.getPedometer().isPebbleDevice()) {
						final Long infoCode = data.getInteger(PEBBLE_SYNC_RESULT_MSG_KEY);
						if (infoCode == PEBBLE_SYNC_RESULT_SUCCESS) {
							// A manual sync follows only while the home screen is alive, and it is
							// posted to mHandler so it runs on the manager's thread with
							// standalone set to false.
							if (PrometheusApplication.isHomeScreenAlive()) {
								MLog.i(TAG, "Current device is pebble and pebble sync is succeed on pebble app, start a manual immediately...");
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										startManualSync(currentDevice, false);
									}
								});
							}
						} else {
							MLog.i(TAG, "Current device is pebble, but pebble sync is failed on pebble app, do nothing.");
						}
					} else {
						MLog.i(TAG, "Current device is not pebble, do nothing.");
					}
				}
			}
		});
	}

	public void startLinkDevice(Device device, LinkCommunicator.LinkClient linkClient) {
		// getInstance returns this same object, so this is equivalent to calling
		// getLinkCommunicator directly.
		Communicator communicator = CommunicateManager.getInstance().getLinkCommunicator();
		communicator.start(device, linkClient);
	}

	public void startLinkStandalone(Communicator.CommunicationResultCallback callback) {
		Communicator communicator = getStandaloneLinkCommunicator();
		communicator.start(callback);
	}

	/**
	 * With a device, runs a type-3 sync through startSyncDevice, which reports 6 or 5 through the
	 * callback when refused; without one, starts a standalone sync with the flag true.
	 */
	public void startSaveData(@Nullable Device currentDevice, Communicator.CommunicationResultCallback callback) {
		if (currentDevice != null) {
			startSyncDevice(currentDevice, 3, callback);
		} else {
			Communicator communicator = getStandaloneSyncCommunicator();
			communicator.start(callback, true);
		}
	}

	/**
	 * Types 4 and 5 pass no callback, so the boolean result is the only sign that the sync was
	 * refused.
	 */
	public boolean startSyncAfterTsgResetBluetooth(@NonNull Device currentDevice) {
		return startSyncDevice(currentDevice, 4, null);
	}

	public boolean startSyncAfterTsgBattery(@NonNull Device currentDevice) {
		return startSyncDevice(currentDevice, 5, null);
	}

	/**
	 * Order matters: the Bluetooth check may launch the enable request before the busy check runs.
	 * Refusals return false and report 6 for Bluetooth off or 5 for busy when a callback is given.
	 */
	public boolean startSyncDevice(@NonNull Device currentDevice, int syncType, @Nullable Communicator.CommunicationResultCallback callback) {
		boolean success = false;
		if (!checkBluetoothEnabled()) {
			if (callback != null) {
				callback.onResult(6);
			}
		} else if (isDeviceBusy(currentDevice.getSerialNumber())) {
			if (callback != null) {
				callback.onResult(5);
			}
		} else {
			Communicator communicator = getSyncCommunicator(currentDevice);
			// Recorded before start so isDeviceBusy sees this job for its whole run.
			mLastCommunicators.put(currentDevice.getSerialNumber(), new WeakReference<>(communicator));
			communicator.start(callback, currentDevice, syncType);

			success = true;
		}

		return success;
	}

	public boolean startManualSync() {
		Device currentDevice = DeviceManager.getInstance().getCurrentDevice();
		// getCurrentProfile() is dereferenced directly, so a current profile must exist.
		boolean hasStandaloneProfile = ProfileService.getInstance().getCurrentProfile().hasStandalone();
		return startManualSync(currentDevice, hasStandaloneProfile);
	}

	/**
	 * Path choice, traced: a server-known Pebble gives useServer and useNetworkSync, so a network
	 * sync with the device; a server-known non-Pebble takes the BLE branch; with no server device
	 * and standalone set, a standalone sync runs; otherwise a network sync with null. Returns
	 * false when no job started.
	 */
	private boolean startManualSync(final Device currentDevice, boolean standalone) {
		boolean success = false;
		final boolean useServer = currentDevice != null && currentDevice.getPedometer().isCurrentAndExistsInServer();
		final boolean useStandalone = !useServer && standalone;
		final boolean useNetworkSync = useServer ? currentDevice.getPedometer().isPebbleDevice() : true;
		// The network check runs only when no server device is used, since short-circuiting skips
		// it otherwise.
		if (useServer || PrometheusUtils.networkCheckForSyncing(mContext)) {
			if (useStandalone) {
				// The standalone path also needs Play services; if the check fails, nothing starts
				// and false is returned.
				if (GmsUtils.checkGooglePlayServices(mContext)) {
					Communicator communicator = getStandaloneSyncCommunicator();
					communicator.start(new Communicator.CommunicationResultCallback() {
						@Override
						public void onResult(int result) {
							if (result == 0) {
								reloadDataAfterSync();
							} else if (result == 531) {
								// Code 531 is only logged and shows no dialog, unlike other
								// failures.
								MLog.i(TAG, "Sync standalone failed duo to GOOGLE_FIT_AUTH_FAILED");
							} else {
								showSyncFailedDialog();
							}
						}
					});
					success = true;
				}
			} else if (useNetworkSync) {
				Communicator communicator = getNetworkSyncCommunicator();
				communicator.start(
						new Communicator.CommunicationResultCallback() {
							@Override
							public void onResult(int result) {
								if (result == 0) {
									reloadDataAfterSync();
								} else {
									DialogDisplayer.alertNetworkError();
								}
							}
						},
						useServer ? currentDevice : null);
				success = true;
			} else if (checkBleSupport() && checkBluetoothEnabled() && !isDeviceBusy(currentDevice.getSerialNumber())) {
				Communicator communicator = getSyncCommunicator(currentDevice);
				mLastCommunicators.put(currentDevice.getSerialNumber(), new WeakReference<>(communicator));
				final Device device = currentDevice;
				communicator.start(new Communicator.CommunicationResultCallback() {
					@Override
					public void onResult(int result) {
						if (result == 0) {
							reloadDataAfterSync();
							// Only the BLE path goes on to export data after a successful reload.
							startExportingData();
						} else {
							showSyncFailedDialogOrShootTrouble(device);
						}
					}
				}, currentDevice, 0);
				success = true;
			}
		}

		return success;
	}

	/**
	 * Runs only for server-known non-Pebble devices. It uses isBluetoothEnabled, so it never
	 * prompts to turn Bluetooth on, but checkBleSupport can still show the incompatible dialog. It
	 * passes no callback and uses type 1.
	 */
	public boolean startForegroundQuietSync(Device currentDevice) {
		boolean success = false;
		boolean useServer = currentDevice != null && currentDevice.getPedometer().isCurrentAndExistsInServer();
		boolean syncByBLE = useServer ? !currentDevice.getPedometer().isPebbleDevice() : false;
		if (!syncByBLE) {
			MLog.i(TAG, "Currently not Evlaria device, no need to start a foreground quiet sync");
		} else if (checkBleSupport() && isBluetoothEnabled() && !isDeviceBusy(currentDevice.getSerialNumber())) {
			Communicator communicator = getSyncCommunicator(currentDevice);
			mLastCommunicators.put(currentDevice.getSerialNumber(), new WeakReference<>(communicator));

			communicator.start(currentDevice, 1);

			success = true;
		}

		return success;
	}

	// NOTE: caller should handle pop up after callback
	public void startSetConfig(@NonNull Device device, @NonNull Communicator.CommunicationResultCallback callback) {
		// callback must be non-null, since every branch calls it; it receives 6 or 5 on refusal,
		// as in startSyncDevice.
		if (!checkBluetoothEnabled()) {
			callback.onResult(6);
		} else if (isDeviceBusy(device.getSerialNumber())) {
			MLog.i(TAG, "Busy, not set config");
			callback.onResult(5);
		} else {
			Communicator communicator = getSetConfigCommunicator(device);
			mLastCommunicators.put(device.getSerialNumber(), new WeakReference<>(communicator));
			communicator.start(callback, device);
		}
	}

	/**
	 * Asks for confirmation first; busy is checked before the dialog, and the job is recorded only
	 * when OK is tapped. With Bluetooth off, the enable request is the only effect.
	 */
	public void showDevice(final Device device) {
		if (checkBluetoothEnabled()) {
			if (device != null && !isDeviceBusy(device.getSerialNumber())) {
				String lightUpAlertContent = String.format(mContext.getString(R.string.alert_gonna_play_animation),
						mContext.getString(device.getDeviceText()));
				// Cancel first and OK second, so the positive button callback corresponds to OK.
				String buttons[] = {mContext.getString(android.R.string.cancel), mContext.getString(android.R.string.ok)};
				DialogDisplayer.displayDialog(null, lightUpAlertContent, buttons, false, new DialogDisplayer.OnButtonClickListener() {
					@Override
					public void onPositiveButtonClick() {
						Communicator communicator = getShowDeviceCommunicator(device);
						mLastCommunicators.put(device.getSerialNumber(), new WeakReference<>(communicator));
						communicator.start(new Communicator.CommunicationResultCallback() {
							@Override
							public void onResult(int result) {
								if (result != 0) {
									showSyncFailedDialog();
								}
							}
						}, device);
					}
				});
			} else {
				MLog.i(TAG, "Busy, not show device");
			}
		}
	}

	/**
	 * When refused, for Bluetooth off, a null device or a busy device, this returns false without
	 * calling the callback, unlike startSetConfig.
	 */
	public boolean setLapCountingLicense(Device device, byte[] licenseData, Communicator.CommunicationResultCallback callback) {
		boolean success = false;
		if (checkBluetoothEnabled()) {
			if (device != null && !isDeviceBusy(device.getSerialNumber())) {
				Communicator communicator = getSetLapCountingCommunicator(device);
				mLastCommunicators.put(device.getSerialNumber(), new WeakReference<>(communicator));
				communicator.start(callback, device, licenseData);
				success = true;
			} else {
				MLog.i(TAG, "Busy, not show device");
			}
		}

		return success;
	}

	/**
	 * Same gate and recording as setLapCountingLicense, passing the Button to the mapping
	 * communicator.
	 */
	public boolean setLinkButtonMode(Device device, Button button, Communicator.CommunicationResultCallback callback) {
		boolean success = false;
		if (checkBluetoothEnabled()) {
			if (device != null && !isDeviceBusy(device.getSerialNumber())) {
				Communicator communicator = getSetLinkButtonModeCommunicator(device);
				mLastCommunicators.put(device.getSerialNumber(), new WeakReference<>(communicator));
				communicator.start(callback, device, button);
				success = true;
			} else {
				MLog.i(TAG, "Busy, not show device");
			}
		}

		return success;
	}

	/**
	 * Same gate and recording as setLapCountingLicense, using the cached HID connection
	 * communicator.
	 */
	public boolean startHidConnection(Device device, Communicator.CommunicationResultCallback callback) {
		boolean success = false;
		if (checkBluetoothEnabled()) {
			if (device != null && !isDeviceBusy(device.getSerialNumber())) {
				Communicator communicator = getHidConnectionCommunicator(device);
				mLastCommunicators.put(device.getSerialNumber(), new WeakReference<>(communicator));
				communicator.start(callback, device);
				success = true;
			} else {
				MLog.i(TAG, "Busy, not show device");
			}
		}

		return success;
	}

	/**
	 * Same gate and recording as setLapCountingLicense, using the cached clean-up communicator.
	 */
	public boolean startCleaningUpButton(Device device, Communicator.CommunicationResultCallback callback) {
		boolean success = false;
		if (checkBluetoothEnabled()) {
			if (device != null && !isDeviceBusy(device.getSerialNumber())) {
				Communicator communicator = getCleanUpButtonCommunicator(device);
				mLastCommunicators.put(device.getSerialNumber(), new WeakReference<>(communicator));
				communicator.start(callback, device);
				success = true;
			} else {
				MLog.i(TAG, "Busy, not show device");
			}
		}

		return success;
	}

    /**
     * The notification senders skip the Bluetooth check and build a fresh communicator each time,
     * but record it as the last job, so it makes the device busy for other callers.
     */
    public boolean sendCallNotification(Device device) {
        boolean success = false;
        if (!isDeviceBusy(device.getSerialNumber())) {
            Communicator communicator = new SendNotificationCommunicator(mContext);
            mLastCommunicators.put(device.getSerialNumber(), new WeakReference<>(communicator));
            communicator.start(device, 0);
            success = true;
        }

        return success;
    }

    public boolean sendTextNotification(Device device) {
        boolean success = false;
        if (!isDeviceBusy(device.getSerialNumber())) {
            Communicator communicator = new SendNotificationCommunicator(mContext);
            mLastCommunicators.put(device.getSerialNumber(), new WeakReference<>(communicator));
            // Same sender as sendCallNotification, started with mode 1 instead of 0.
            communicator.start(device, 1);
            success = true;
        }

        return success;
    }

	public boolean sendAppNotification(Device device, AppNotification appNotification) {
		boolean success = false;
		if (!isDeviceBusy(device.getSerialNumber())) {
			Communicator communicator = new SendNotificationCommunicator(mContext);
			mLastCommunicators.put(device.getSerialNumber(), new WeakReference<>(communicator));
			// Mode 2 also carries the AppNotification to the communicator.
			communicator.start(device, 2, appNotification);
			success = true;
		}

		return success;
	}

	/**
	 * Passes the device only when the server knows it; otherwise the unlink communicator gets
	 * null.
	 */
	public void unlinkDevice(Device device) {
		boolean useServer = device != null && device.getPedometer().isCurrentAndExistsInServer();
		Communicator communicator = getUnlinkCommunicator();
		communicator.start(useServer ? device : null);
	}

	/**
	 * Results 0 and 2 pass silently, and any other result shows the network error alert; a null
	 * device uses the standalone activator.
	 */
	public void activateDevice(Device device) {
		Communicator.CommunicationResultCallback resultCallback = new Communicator.CommunicationResultCallback() {
			@Override
			public void onResult(int result) {
				if (result != 0 && result != 2) {
					DialogDisplayer.alertNetworkError();
				}
			}
		};
		if (device == null) {
			Communicator communicator = new ActivateStandaloneCommunicator(mContext);
			communicator.start(resultCallback);
		} else {
			Communicator communicator = new ActivateCommunicator(mContext);
			communicator.start(resultCallback, device);
		}
	}

	/**
	 * Exports when the profile enables it and Play services are available, and only logs when they
	 * are not. When export is off but the services exist, it may offer the reminder instead.
	 */
	void startExportingData() {
		Profile profile = ProfileService.getInstance().getCurrentProfile();
		boolean isGoogleFitAvailable = GmsUtils.isGooglePlayServiceAvailable(PrometheusApplication.getContext());
		if (profile.isExportToGoogleFitEnabled()) {
			if (isGoogleFitAvailable) {
				SyncDataUploader.getInstance().startExportToGoogleFit();
			} else {
				MLog.w(TAG, "Exporting enabled, but GMS not available.");
			}
		} else if (isGoogleFitAvailable) {
			showGoogleFitReminderIfNecessary();
		}
	}

	/**
	 * The reminder shows only while PrometheusUtils says it is needed and an activity is in front.
	 * The display state is cleared only after showing, so a missed chance is retried next time.
	 */
	private void showGoogleFitReminderIfNecessary() {
		if (PrometheusUtils.needDisplayGoogleFitReminderDialog()) {
			final Activity activity = PrometheusApplication.getActiveActivity();
			if (activity != null) {
				DialogDisplayer.displaySystemAlertDialog(
						mContext.getString(R.string.dialog_try_google_fit_title),
						Html.fromHtml(mContext.getString(R.string.dialog_try_google_fit_message)),
						null,
						mContext.getString(android.R.string.ok),
						mContext.getString(R.string.go_to_settings),
						new DialogDisplayer.OnButtonClickListener() {
							@Override
							public void onNeutralButtonClick() {
								activity.startActivity(new Intent(activity, SettingsActivity.class));
							}
						});

				PrometheusUtils.updateGoogleFitReminderDisplayState(false);
			}
		}
	}

	/**
	 * The counter rises even when no activity is in front, and it is reset only when
	 * troubleshooting opens. E.g. first failure gives 1 and the dialog, second failure gives 2,
	 * which is at least 2, so troubleshooting opens and the counter returns to 0.
	 */
	private void showSyncFailedDialogOrShootTrouble(Device device) {
		int failureTimes = increaseAndGetFailureTimes();

		Activity activity = PrometheusApplication.getActiveActivity();
		if (activity != null) {
            if (shouldShootTrouble(failureTimes)) {
                resetFailureTimes();

                String serialNumber = device.getSerialNumber();
                // Current time in whole seconds, narrowed to int for the battery estimate.
                int nowTs = (int)(System.currentTimeMillis() / 1000);
                int batteryLevel = BatteryEstimationUtils.getEstimatedBattery(serialNumber, nowTs);
                // no estimation available, fall back to the device's reported level
                if (batteryLevel == 1000) {
                    batteryLevel = device.getBatteryLevel();
                }

                // The static low-battery flag is set before the activity starts.
                TroubleShootingActivity.sIsBatteryLow = BatteryEstimationUtils.isBatteryLow(batteryLevel);
                Intent intent = TroubleShootingActivity.getShootTroubleIntent(activity);
				activity.startActivity(intent);
                MLog.i(TAG, "Too many syncing failures, count: " + failureTimes);
            } else {
				showSyncFailedDialog();
                MLog.i(TAG, "Syncing failures count: " + failureTimes);
            }
		}
	}

	/**
	 * A single OK button and no listener, so dismissing it triggers nothing.
	 */
	private void showSyncFailedDialog() {
		DialogDisplayer.displayDialog(
				R.string.alert_oops,
				R.string.sync_try_again,
				new String[]{ mContext.getString(android.R.string.ok) },
				false,
				null);
	}

    private boolean shouldShootTrouble(int failureTimes) {
        return failureTimes >= MAX_FAILURE_TIMES_BEFORE_TROUBLE_SHOOTING;
    }

    /**
     * The count lives in a static field of TroubleShootingActivity and is shared with that class.
     */
    private int increaseAndGetFailureTimes() {
		TroubleShootingActivity.sContinuousManualSyncFailures++;
		return TroubleShootingActivity.sContinuousManualSyncFailures;
    }

    private void resetFailureTimes() {
		TroubleShootingActivity.sContinuousManualSyncFailures = 0;
    }

	/**
	 * Passes when the platform supports BLE or the saved preference says sync anyway. Otherwise it
	 * shows the dialog and returns false, even if the user then taps sync anyway; that choice only
	 * affects later checks.
	 */
	private boolean checkBleSupport() {
		boolean supported = true;
		if (!PrometheusBuild.isBleSupported(mContext)
				&& !SharedPreferencesUtils.sharedInstance().getBoolean("shared_ref", "pref_sync_anyway", false)) {
			supported = false;
			showIncompatibleDialog();
		}
		return supported;
	}

	/**
	 * Launches the enable request when an activity is in front and returns false; callers never
	 * wait for the user, so a retry is needed after enabling.
	 */
	private boolean checkBluetoothEnabled() {
		boolean supported = true;
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (!bluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			Activity activity = PrometheusApplication.getActiveActivity();
			if (activity != null) activity.startActivity(enableBtIntent);

			supported = false;
		}

		return supported;
	}

	/**
	 * Same state test as checkBluetoothEnabled, without launching the enable request.
	 */
	private boolean isBluetoothEnabled() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		return bluetoothAdapter.isEnabled();
	}

	private void showIncompatibleDialog() {
		String title = mContext.getString(R.string.alert_title_device_unspported);
		String message = mContext.getString(R.string.alert_uncompatible);
		message = DeviceType.getContentAccordingToSpecificDeviceType(message, DeviceManager.getInstance().getCurrentDeviceType());

		String buttons[] = new String[] {mContext.getString(android.R.string.cancel), mContext.getString(R.string.sync_anyway)};
		DialogDisplayer.displayDialog(title, message, buttons, false, new DialogDisplayer.OnButtonClickListener() {
            @Override
            public void onPositiveButtonClick() {
                // Saved under the same file and key that checkBleSupport reads, so later syncs
                // skip this dialog.
                SharedPreferencesUtils.sharedInstance().saveBoolean("shared_ref", "pref_sync_anyway", true);
            }
        });
	}

	/**
	 * The thread pool executor keeps both refreshFromLocal calls off the main thread; the event is
	 * posted once both have finished.
	 */
	void reloadDataAfterSync() {
		// reload updated data
		ReloadDataTask task = new ReloadDataTask();
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class ReloadDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			HomeDataLoader.getInstance().refreshFromLocal();
			SummaryService.getInstance().refreshFromLocal();
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			SyncDataFinishedEvent event = new SyncDataFinishedEvent();
			// onPostExecute runs on the main thread, so the event is posted from there after the
			// reload.
			PrometheusBus.main.post(event);
		}
	}

	public void notifySyncStart(String mac) {
		// Iterates a copy, so a listener can add or remove listeners during its callback without a
		// ConcurrentModificationException.
		List<SyncFlowListener> listeners = new ArrayList<>(mSyncFlowListeners);
		for (SyncFlowListener listener : listeners) {
			listener.onSyncStart(mac);
		}
	}

	public void notifyOtaStart(String mac) {
		List<SyncFlowListener> listeners = new ArrayList<>(mSyncFlowListeners);
		for (SyncFlowListener listener : listeners) {
			listener.onOtaStart(mac);
		}
	}

	public void notifyOtaProgressUpdate(String mac, float progress) {
		List<SyncFlowListener> listeners = new ArrayList<>(mSyncFlowListeners);
		for (SyncFlowListener listener : listeners) {
			listener.onOtaProgressUpdate(mac, progress);
		}
	}

	public void notifyOtaEnd(String mac) {
		List<SyncFlowListener> listeners = new ArrayList<>(mSyncFlowListeners);
		for (SyncFlowListener listener : listeners) {
			listener.onOtaEnd(mac);
		}
	}

	public void notifySyncEnd(String mac, int resultCode) {
		List<SyncFlowListener> listeners = new ArrayList<>(mSyncFlowListeners);
		for (SyncFlowListener listener : listeners) {
			listener.onSyncEnd(mac, resultCode);
		}
	}

	/**
	 * contains uses equals, so an equal listener is never added twice.
	 */
	public void addSyncFlowListener(SyncFlowListener listener) {
		if (!mSyncFlowListeners.contains(listener)) {
			mSyncFlowListeners.add(listener);
		}
	}

	public void removeSyncFlowListener(SyncFlowListener listener) {
		if (mSyncFlowListeners.contains(listener)) {
			mSyncFlowListeners.remove(listener);
		}
	}

	/**
	 * Every callback is an empty default, so subclasses override only the events they need.
	 */
	public static abstract class SyncFlowListener {
		public void onSyncStart(String mac) {}
		public void onOtaStart(String mac) {}
		public void onOtaProgressUpdate(String mac, float progress) {}
		public void onOtaEnd(String mac) {}
		public void onSyncEnd(String mac, int resultCode) {}
	}
}

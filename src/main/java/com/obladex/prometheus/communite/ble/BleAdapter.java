/*
 * Wraps the SDK's shared adapter and one device profile behind methods that check for null and log
 * a warning instead of failing. Scanning, and looking up devices that are already connected, go
 * through the adapter. connectDevice stores the profile that every later device command is sent
 * through, so it has to succeed before those commands do anything. Most commands pass the
 * configuration callback given to the constructor and return nothing, so their results arrive
 * later on that callback. Sync, OTA and streaming take their own callbacks instead. close releases
 * the stored profile, after which the profile-based methods only log.
 */
package com.obladex.prometheus.communite.ble;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.evlaria.ble.setting.custommode.HIDMediaCustomModeSettings;
import com.evlaria.ble.setting.flashlink.FlashButtonMode;
import com.evlaria.ble.setting.lapCounting.LapCountingMode;
import com.evlaria.ble.setting.pluto.AlarmSettings;
import com.evlaria.ble.setting.pluto.InactivityNudgeSettings;
import com.evlaria.ble.setting.pluto.NotificationsSettings;
import com.evlaria.ble.setting.pluto.PlutoSequence;
import com.evlaria.ble.setting.speedo.ActivityType;
import com.evlaria.ble.shine.ShineAdapter;
import com.evlaria.ble.shine.ShineConfiguration;
import com.evlaria.ble.shine.ShineConnectionParameters;
import com.evlaria.ble.shine.ShineDevice;
import com.evlaria.ble.shine.ShineProfile;
import com.evlaria.ble.shine.controller.ConfigurationSession;
import com.obladex.prometheus.common.utils.MLog;

import java.util.List;
import java.util.TimeZone;

public class BleAdapter {
    public static final String TAG = BleAdapter.class.getSimpleName();
    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class.
     * connectDevice posts to it so that the "already connected" case reports its state after the
     * call returns, as a real connection would.
     */
    public final static Handler sHandler = new Handler();

    /**
     * Holds the profile of the device picked in connectDevice. It is null before that and after
     * close, and every profile-based method below checks it first.
     */
    private ShineProfile mSdkBleProfile; // Ble device Profile(Shine profile), through this we can commuinicate with device
    /**
     * Taken from the SDK's default adapter in the constructor and used for scanning and for
     * looking up connected devices.
     */
    protected ShineAdapter mSdkBleAdapter;  // Ble adapter, use to search devices

    protected ShineAdapter.ShineScanCallback mSdkScanCallback; // Ble search callback
    protected ShineProfile.ConnectionCallback mSdkConnectionCallback; // Ble connection callback
    protected ShineProfile.ConfigurationCallback mSdkConfigurationCallBack;
    /**
     * Only getHidConnectedDevices uses this callback. retrieveConnectedDevices builds its own
     * anonymous callback instead.
     */
    protected ShineAdapter.ShineRetrieveCallback mShineRetrieveCallback;

    /**
     * Used only by connectToReadSerialNumber. connectDevice takes its context as a parameter
     * instead.
     */
    private Context mContext;

    /**
     * Stores the callbacks as given, and any of them may be null. A null scan callback makes
     * startScanning and retrieveConnectedDevices refuse to run. A null connection callback is not
     * checked before connectDevice calls it.
     */
    public BleAdapter(ShineAdapter.ShineScanCallback scanCallBack, ShineProfile.ConnectionCallback connectionCallback, ShineProfile.ConfigurationCallback configurationCallback,
                      ShineAdapter.ShineRetrieveCallback retrieveCallback, Context context) {
        this.mContext = context;
        this.mSdkScanCallback = scanCallBack;
        this.mSdkConnectionCallback = connectionCallback;
        this.mSdkConfigurationCallBack = configurationCallback;
        this.mShineRetrieveCallback = retrieveCallback;

        // obtain the shared SDK adapter
        mSdkBleAdapter = ShineAdapter.getDefaultAdapter(context);
    }

    /**
     * Returns true only when a profile was open and has now been closed and cleared. A second call
     * in a row returns false.
     */
    public boolean close() {
        boolean isClosed = false;
        if (mSdkBleProfile != null) {
            mSdkBleProfile.close();
            mSdkBleProfile = null;
            isClosed = true;
        }
        return isClosed;
    }

    /**
     * Returns true only when the SDK accepted the scan. In that case, devices that are already
     * connected are also pushed to the same scan callback, so the callback can see devices that
     * are not advertising. An IllegalStateException from the SDK is logged and turned into false.
     */
    public boolean startScanning() {
        if (mSdkScanCallback != null && mSdkBleAdapter != null) {
            try {
                boolean isScanSuccess = mSdkBleAdapter.startScanning(mSdkScanCallback); // result will get in mSdkScanCallback
                if (isScanSuccess) {
                    retrieveConnectedDevices();
                    return true;
                } else {
                    MLog.w(TAG, "Start scanning failed");
                }
            } catch (IllegalStateException e) {
                MLog.e(TAG, "Start scanning failed", e);
            }
        } else {
            MLog.w(TAG, "Can't start scanning, mShineAdapter = null || mShineScanCallback = null");
        }
        return false;
    }

    /**
     * Asks the adapter for connected devices and reports each one to the scan callback. A device
     * whose serial number is still unknown is connected briefly first so the serial can be read.
     */
    private void retrieveConnectedDevices() {
        if (mSdkScanCallback != null && mSdkBleAdapter != null) {
            MLog.i(TAG, "Retrieve GATT and HID connected devices");
            mSdkBleAdapter.getConnectedShines(new ShineAdapter.ShineRetrieveCallback() {
                @Override
                public void onConnectedShinesRetrieved(List<ShineDevice> devices) {
                    MLog.i(TAG, devices.size() + " device(s) retrieved");
                    for (final ShineDevice device : devices) {
                        // A null serial and an empty serial are treated the same way.
                        if (device.getSerialNumber() == null || device.getSerialNumber().length() <= 0) {
                            //we'll have to connect to it to find out the serial number
                            connectToReadSerialNumber(device);
                        } else {
                            // Checked again here because this runs later, when the SDK delivers
                            // the list, not during startScanning.
                            if (null != mSdkScanCallback) {
                                mSdkScanCallback.onScanResult(device, 0);
                            }
                        }
                    }
                }
            });
        } else {
            MLog.w(TAG, "can't retrieve connectedShine, mShineAdapter = null || mShineScanCallback = null");
        }
    }

    /**
     * Opens a temporary profile using this object's stored context. On CONNECTED it logs the
     * serial, closes that profile and reports the device only if the serial is now non-empty. Any
     * other state is ignored. The temporary profile is never stored in mSdkBleProfile, so the
     * device chosen through connectDevice is left alone.
     */
    private void connectToReadSerialNumber(final ShineDevice device) {
        MLog.i(TAG, "Connect to read serialNumber. Context: " + mContext + " Device: " + device);
        device.connectProfile(mContext,
                true,
                new ShineProfile.ConnectionCallback() {
                    @Override
                    public void onConnectionStateChanged(ShineProfile shineProfile,
                                                         ShineProfile.State state) {
                        if (state == ShineProfile.State.CONNECTED) {
                            MLog.i(TAG, "SerialNumber: " + device.getSerialNumber());

                            if (shineProfile != null) {
                                // Closed before reporting, so the device is handed to the scan
                                // callback without an open profile.
                                shineProfile.close();
                            }

                            // The device is dropped silently if the connection still yields no
                            // serial or if the scan callback is gone.
                            if (device.getSerialNumber() != null && device.getSerialNumber().length() > 0 && mSdkScanCallback != null) {
                                mSdkScanCallback.onScanResult(device, 0);
                            }

                        }
                    }
                });
    }


    /**
     * Passes the stored scan callback as it is, even when it is null.
     */
    public void stopScanning() {
        if (mSdkBleAdapter != null) {
            mSdkBleAdapter.stopScanning(mSdkScanCallback);
        }
    }

    /**
     * Firmware progress and results go to the callback passed in here, not to the configuration
     * callback.
     */
    public void startOta(byte[] firmwareData, ShineProfile.OTACallback OTACallback) {
        if (mSdkBleProfile != null) {
            mSdkBleProfile.ota(firmwareData, OTACallback); // set sdk back callback here
        } else {
            MLog.w(TAG, "can't start OTAing, mShineProfile = null");
        }
    }

    // make sure a ShineDevice connect is success, later we can get ShineProfile from ShineDevice
    public boolean connectDevice(@NonNull final ShineDevice device, Context context) { // the device found in scanResult
        // Stays true unless connectProfile returns null. True therefore means "connected or
        // attempt started"; the real outcome arrives on the connection callback.
        boolean connectResult = true;

        // in case connect to different devices
        if (mSdkBleProfile != null) {
            // Closes the previous profile so only one stays open. The field keeps pointing at it
            // until it is reassigned below.
            mSdkBleProfile.close();
        }

        // If the device already has a connected profile, that profile is reused and no new
        // connection is made.
        if (device.getShineProfile() != null && device.getShineProfile().isConnected()) {
            //we are already connected
            sHandler.post(new Runnable() {
                public void run() {
                    MLog.i(TAG, "Already connected, post onConnectionStateChanged");
                    mSdkConnectionCallback.onConnectionStateChanged(device.getShineProfile(),
                            ShineProfile.State.CONNECTED);
                }
            });
            // in case connect to different devices
            mSdkBleProfile = device.getShineProfile();
        } else {
            // Starts an asynchronous connection. The returned profile is kept straight away so
            // commands can use it once CONNECTED is reported.
            mSdkBleProfile = device.connectProfile(context, false, mSdkConnectionCallback);
            if (mSdkBleProfile == null) {
                MLog.w(TAG, "try to connect profile but return null");
                connectResult = false;
            }
        }

        return connectResult;
    }

    /**
     * The configuration is read asynchronously and delivered to the configuration callback.
     */
    public void startGettingDeviceConfiguration() {
        if (mSdkBleProfile != null) {
            mSdkBleProfile.getDeviceConfiguration(mSdkConfigurationCallBack); // set sdk back callback here
        } else {
            MLog.w(TAG, "ShineProfile = null, can't get device config");
        }
    }

    /**
     * Stamps the configuration with the current time before sending it. The timestamp is split
     * into whole seconds plus leftover milliseconds, and the zone offset is given in minutes.
     */
    public void startSettingDeviceConfig(ShineConfiguration shineConfiguration) {
        if (mSdkBleProfile != null) {

            ConfigurationSession configurationSession = new ConfigurationSession() {
            };
            configurationSession.mShineConfiguration = shineConfiguration;
            long timestamp = System.currentTimeMillis(); // ms
            configurationSession.mTimestamp = timestamp / 1000; // second level
            // Leftover milliseconds, always 0 to 999. For example, 98765 ms gives mTimestamp 98
            // and mPartialSecond 765.
            configurationSession.mPartialSecond = (short) (timestamp - configurationSession.mTimestamp * 1000);
            TimeZone tz = TimeZone.getDefault();
            // getOffset returns milliseconds, including daylight saving at that instant. Dividing
            // by 60000 gives minutes, so an offset of 19800000 ms becomes 330.
            configurationSession.mTimeZoneOffset = (short) (tz.getOffset(timestamp) / 1000 / 60);

            mSdkBleProfile.setDeviceConfiguration(configurationSession, mSdkConfigurationCallBack); // set sdk back callback here
        } else {
            MLog.w(TAG, "ShineProfile = null, can't set device config");
        }
    }

    /**
     * Returns nothing; the activity type arrives on the configuration callback.
     */
    public void getActivityTaggingType() {
        if (mSdkBleProfile != null) {
            mSdkBleProfile.getActivityType(mSdkConfigurationCallBack); // set sdk back callback here
        } else {
            MLog.w(TAG, "ShineProfile = null, can't get device activity tagging type");
        }
    }

    public void setActivityType(ActivityType activityType) {
        if (mSdkBleProfile != null) {
            mSdkBleProfile.setActivityType(activityType, mSdkConfigurationCallBack); // set sdk back callback here
        } else {
            MLog.w(TAG, "ShineProfile = null, can't set device activity tagging type");
        }
    }

    public void startSyncing(ShineProfile.SyncCallback syncCallback) {
        if (mSdkBleProfile != null) {
            mSdkBleProfile.sync(syncCallback); // set sdk back callback here
        } else {
            MLog.w(TAG, "ShineProfile = null, can't start sync");
        }
    }

    public void playAnimation() {
        if (mSdkBleProfile != null) {
            mSdkBleProfile.playAnimation(mSdkConfigurationCallBack); // set sdk back callback here
        } else {
            MLog.w(TAG, "ShineProfile = null, can't play animation");
        }
    }

    /**
     * Returns null and logs when no profile is held.
     */
    public ShineDevice getDevice() {
        ShineDevice shineDevice = null;
        if (mSdkBleProfile != null) {
            shineDevice = mSdkBleProfile.getDevice();
        } else {
            MLog.w(TAG, "ShineProfile = null, can't get device");
        }
        return shineDevice;
    }

    /**
     * Returns null and logs when no profile is held.
     */
    public String getFirmwareVersion() {
        String firmwareVersion = null;
        if (mSdkBleProfile != null) {
            firmwareVersion = mSdkBleProfile.getFirmwareVersion();
        } else {
            MLog.w(TAG, "ShineProfile = null, can't get firmware version");
        }
        return firmwareVersion;
    }

    /**
     * Returns null and logs when no profile is held.
     */
    public String getModelNumber() {
        String modelNumber = null;
        if (mSdkBleProfile != null) {
            modelNumber = mSdkBleProfile.getModelNumber();
        } else {
            MLog.w(TAG, "ShineProfile = null, can't get model number");
        }
        return modelNumber;
    }

    public void startSettingConnectionParams(ShineConnectionParameters shineParams) {
        if (mSdkBleProfile != null) {
            mSdkBleProfile.setConnectionParameters(shineParams, mSdkConfigurationCallBack); // set sdk back callback here
        } else {
            MLog.w(TAG, "ShineProfile = null, can't start setting connection params");
        }
    }

    public void startActivating() {
        if (mSdkBleProfile != null) {
            mSdkBleProfile.activate(mSdkConfigurationCallBack); // set sdk back callback here
        } else {
            MLog.w(TAG, "ShineProfile = null, can't start activating");
        }
    }

    public void startStreamingUserInputEvents(ShineProfile.StreamingCallback streamingCallback) {
        if (mSdkBleProfile != null) {
            mSdkBleProfile.streamUserInputEvents(streamingCallback); // set sdk back callback here
        } else {
            MLog.w(TAG, "ShineProfile = null, can't start streaming user input events");
        }
    }

    public void startButtonAnimation(short animationNumber, short numberOfTimes) {
        if (mSdkBleProfile != null) {
            mSdkBleProfile.startButtonAnimation(animationNumber, numberOfTimes, mSdkConfigurationCallBack); // set sdk back callback here
        } else {
            MLog.w(TAG, "ShineProfile = null, can't start button animation");
        }
    }

    public void unmapAllEvents() {
        if (mSdkBleProfile != null) {
            mSdkBleProfile.unmapAllEvents(mSdkConfigurationCallBack); // set sdk back callback here
        } else {
            MLog.w(TAG, "ShineProfile = null, can't unmap all button events");
        }
    }

    public void startGettingMappingType() {
        if (mSdkBleProfile != null) {
            mSdkBleProfile.getMappingType(mSdkConfigurationCallBack); // set sdk back callback here
        } else {
            MLog.w(TAG, "ShineProfile = null, can't get mapping type");
        }
    }

    public void setSingleAlarm(AlarmSettings alarmSettings) {
        if (mSdkBleProfile != null) {
            mSdkBleProfile.setSingleAlarm(alarmSettings, mSdkConfigurationCallBack); // set sdk back callback here
        } else {
            MLog.w(TAG, "ShineProfile = null, can't set single alarm");
        }
    }

    /**
     * False turns off every call and text notification. True sends a fixed NotificationsSettings,
     * made of the same LED, vibe and sound triple twice and then four fixed short values, through
     * enableCallTextNotification.
     */
    public void setCallTextNotificationEnabled(boolean enabled) {
        // When enabled, builds the same fixed sequences and values, then forwards them.
        if (!enabled) {
            disableAllCallTextNotification();
            return;
        }
        NotificationsSettings notificationsSettings = new NotificationsSettings(new PlutoSequence.LED((short) 0), new PlutoSequence.Vibe((short) 1), new PlutoSequence.Sound((short) 3),
                new PlutoSequence.LED((short) 0), new PlutoSequence.Vibe((short) 1), new PlutoSequence.Sound((short) 3),
                (short) 0, (short) 0, (short) 24, (short) 0);
        enableCallTextNotification(notificationsSettings);
    }

    public void enableCallTextNotification(NotificationsSettings notificationsSettings) {
        if (mSdkBleProfile != null) {
            mSdkBleProfile.setCallTextNotifications(notificationsSettings, mSdkConfigurationCallBack); // set sdk back callback here
        } else {
            MLog.w(TAG, "ShineProfile = null, can't set call text notification");
        }
    }

    public void disableAllCallTextNotification() {
        if (mSdkBleProfile != null) {
            mSdkBleProfile.disableAllCallTextNotifications(mSdkConfigurationCallBack); // set sdk back callback here
        } else {
            MLog.w(TAG, "ShineProfile = null, can't disable call text notification");
        }
    }

    /**
     * start and end are seconds, split into hour and minute with integer division. For example,
     * start 30600 gives 30600/3600 = 8 and 30600/60 % 60 = 30, so 8:30. frequence is seconds
     * turned into minutes with truncation, so 3600 gives 60 and 90 gives 1.
     */
    public void setInactiveNudge(boolean enabled, int start, int end, int frequence) {
        short startHour = (short) (start / 3600);
        short startMinute = (short) (start / 60 % 60);
        short endHour = (short) (end / 3600);
        short endMinute = (short) (end / 60 % 60);
        short frequence2 = (short) (frequence / 60);
        InactivityNudgeSettings inactivityNudgeSettings = new InactivityNudgeSettings(enabled, new PlutoSequence.LED((short) 0), new PlutoSequence.Vibe((short) 3), new PlutoSequence.Sound((short) 1), startHour, startMinute, endHour, endMinute, frequence2);
        setInactivityNudge(inactivityNudgeSettings);
    }

    public void setInactivityNudge(InactivityNudgeSettings inactivityNudgeSettings) {
        if (mSdkBleProfile != null) {
            mSdkBleProfile.setInactivityNudge(inactivityNudgeSettings, mSdkConfigurationCallBack); // set sdk back callback here
        } else {
            MLog.w(TAG, "ShineProfile = null, can't set InactivityNudge");
        }

    }

    public void clearAllAlarms() {
        if (mSdkBleProfile != null) {
            mSdkBleProfile.clearAllAlarms(mSdkConfigurationCallBack); // set sdk back callback here
        } else {
            MLog.w(TAG, "ShineProfile = null, can't clear all alarms");
        }
    }

    /**
     * Returns the SDK's immediate answer, or false with no profile. The final result still arrives
     * on the configuration callback.
     */
    public boolean sendCallNotification() {
        boolean isSuccess = false;
        if (mSdkBleProfile != null) {
            isSuccess = mSdkBleProfile.sendCallNotification(mSdkConfigurationCallBack); // result will get in mSdkConfigurationCallBack
        } else {
            MLog.w(TAG,"ShineProfile = null, can't send call notification");
        }
        return isSuccess;
    }

    /**
     * Returns the SDK's immediate answer, or false with no profile. The final result still arrives
     * on the configuration callback.
     */
    public boolean sendTextNotification() {
        boolean isSuccess = false;
        if (mSdkBleProfile != null) {
            isSuccess = mSdkBleProfile.sendTextNotification(mSdkConfigurationCallBack); // result will get in mSdkConfigurationCallBack
        } else {
            MLog.w(TAG,"ShineProfile = null, can't send text notification");
        }
        return isSuccess;
    }

    /**
     * color is widened from byte to short with sign extension, so negative bytes stay negative.
     * repeatCount is cast to byte, keeping only its low 8 bits, so 300 becomes 44. The same repeat
     * count is used for both the color and the vibe part.
     */
    public boolean sendAppNotification(byte color, int repeatCount) {
        boolean isSuccess = false;
        if (mSdkBleProfile != null) {
            isSuccess = mSdkBleProfile.startSpecifiedNotification(new PlutoSequence.LED((short) 0),
                    new PlutoSequence.Color((short) color), (byte) repeatCount, (short) 1,
                    new PlutoSequence.Vibe((short) 0), (byte) repeatCount, (short) 1,
                    mSdkConfigurationCallBack); // result will get in mSdkConfigurationCallBack
        } else {
            MLog.w(TAG,"ShineProfile = null, can't send app notification");
        }
        return isSuccess;
    }

    /**
     * Interrupts the profile's current action. No callback reports the result.
     */
    public void interruptCurrentAction() {
        if (mSdkBleProfile != null) {
            mSdkBleProfile.interrupt(); // no sdk back callback
        } else {
            MLog.w(TAG,"ShineProfile = null, can't interrupt");
        }
    }

    // to stop animation
    public void stopAnimation() {
        if (mSdkBleProfile != null) {
            mSdkBleProfile.stopPlayingAnimation(mSdkConfigurationCallBack); // sdk back callback will get result
        } else {
            MLog.w(TAG,"ShineProfile = null, can't interrupt");
        }
    }

    // to check device is streaming or not
    public boolean isStreaming() {
        boolean isStreaming = false;
        if (mSdkBleProfile != null) {
            isStreaming = mSdkBleProfile.isStreaming();
        } else {
            MLog.w(TAG,"ShineProfile = null, can't judge is streaming");
        }
        return isStreaming;
    }

    /**
     * Returns false without logging when no profile is held.
     */
    public boolean isConnected() {
        return mSdkBleProfile != null && mSdkBleProfile.isConnected();
    }

    public void notifySessionStop() {
        if (mSdkBleProfile != null) {
            mSdkBleProfile.notifySessionStop();
        } else {
            MLog.w(TAG,"ShineProfile = null, can't notify session stop");
        }
    }

    /**
     * Returns 0 without logging when no profile is held; otherwise it returns the SDK's failure
     * code.
     */
    public int getConnectingFailureCode() {
        int connectFailureCode = 0;
        if (mSdkBleProfile != null) {
            connectFailureCode = mSdkBleProfile.getConnectFailCodeEnum();
        }
        return connectFailureCode;
    }

    public void setFlashButtonMode(FlashButtonMode buttonMode) {
        if (mSdkBleProfile != null) {
            mSdkBleProfile.setFlashButtonMode(buttonMode, mSdkConfigurationCallBack); // sdk back callback will get result
        } else {
            MLog.w(TAG,"ShineProfile = null, can't set flash button mode");
        }
    }

    // lap counting
    public void getLapCountingStatus() {
        // Returns nothing; the lap counting status arrives on the configuration callback.
        if (mSdkBleProfile != null) {
            mSdkBleProfile.getLapCountingStatus(mSdkConfigurationCallBack); // sdk back callback will get result
        } else {
            MLog.w(TAG,"ShineProfile = null, can't get lap counting info");
        }
    }

    public void setLapCountingMode(LapCountingMode lapCountingMode, short lapSwingCount) {
        if (mSdkBleProfile != null) {
            mSdkBleProfile.setLapCountingMode(lapCountingMode, lapSwingCount, mSdkConfigurationCallBack); // sdk back callback will get result
        } else {
            MLog.w(TAG,"ShineProfile = null, can't set lap counting mode");
        }
    }

    public void setLapCountingLicense(byte[] lapCountingLicense) {
        if (mSdkBleProfile != null) {
            mSdkBleProfile.setLapCountingLicenseInfo(lapCountingLicense, mSdkConfigurationCallBack); // sdk back callback will get result
        } else {
            MLog.w(TAG,"ShineProfile = null, can't set lap counting license");
        }
    }

    /**
     * Results go to the retrieve callback from the constructor, not to the scan callback.
     */
    public void getHidConnectedDevices() {
        if (mSdkBleAdapter != null) {
            mSdkBleAdapter.getHIDConnectedShines(mShineRetrieveCallback); // sdk back callback will get result
        } else {
            MLog.w(TAG,"SdkBleAdapter  = null, can't get hid connected devices");
        }
    }

    /**
     * Registers the callback before calling hidConnect, so it is in place when the connection
     * attempt starts.
     */
    public void startHidConnection(ShineDevice shineDevice, ShineDevice.ShineHIDConnectionCallback shineHIDConnectionCallback) {
        if (shineDevice != null) {
            shineDevice.registerHIDConnectionCallback(shineHIDConnectionCallback); // sdk back callback will get result
            shineDevice.hidConnect();
        } else {
            MLog.w(TAG,"shineDevice = null, can't start hid connection");
        }
    }

    /**
     * Unregisters by registering null in its place.
     */
    public void unregisterHIDConnectionCallback(ShineDevice shineDevice) {
        if (shineDevice != null) {
            shineDevice.registerHIDConnectionCallback(null);
        } else {
            MLog.w(TAG,"shineDevice = null, can't start hid connection");
        }
    }

    public void setCustomMode(HIDMediaCustomModeSettings customModeSettings) {
        if (mSdkBleProfile != null) {
            mSdkBleProfile.setCustomMode(customModeSettings, mSdkConfigurationCallBack); // sdk back callback will get result
        } else {
            MLog.w(TAG,"ShineProfile = null, can't start hid connection");
        }
    }

}

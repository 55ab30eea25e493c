package com.obladex.prometheus.service;

import android.content.Context;
import android.support.annotation.Nullable;

import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.device.ButtonDevice;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.device.DeviceIdentifyUtils;
import com.obladex.prometheus.device.FlashDevice;
import com.obladex.prometheus.device.IwcDevice;
import com.obladex.prometheus.device.PebbleDevice;
import com.obladex.prometheus.device.RayDevice;
import com.obladex.prometheus.device.Shine2Device;
import com.obladex.prometheus.device.ShineDevice;
import com.obladex.prometheus.device.SpeedoShine2Device;
import com.obladex.prometheus.device.SpeedoShineDevice;
import com.obladex.prometheus.device.SwarovskiShineDevice;
import com.obladex.prometheus.model.Pedometer;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of the current device type, creates devices and notifies listeners
 * about device changes.
 */
public class DeviceManager {
    /**
     * Codes passed to notifyDeviceStateChange and forwarded unchanged to every
     * OnDeviceStateChangeListener.
     */
    public static final int DEVICE_STATE_CHANGE_UNLINK_CURRENT_DEVICE = 0;
    public static final int DEVICE_STATE_CHANGE_SWITCHED_DEVICE = 1;
    public static final int DEVICE_STATE_CHANGE_NETWORK_ERROR = 3;

    private static final String TAG = DeviceManager.class.getSimpleName();
    /**
     * Volatile so the double-checked lazy creation in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile DeviceManager sInstance;

    private Context mContext;
    /**
     * Stays 0 until initialDeviceType or setCurrentDeviceType runs.
     */
    private int mCurrentDeviceType = 0;
    /**
     * Plain lists iterated directly by the notify methods, so a listener that adds or removes a
     * listener from inside its callback triggers ConcurrentModificationException.
     */
    private List<OnDeviceChangeListener> mOnDeviceChangeListeners = new ArrayList<OnDeviceChangeListener>();
    private List<OnDeviceStateChangeListener> listeners = new ArrayList<OnDeviceStateChangeListener>();

    private DeviceManager() {
    }

    public static DeviceManager getInstance() {
        if (sInstance == null) {
            synchronized (DeviceManager.class) {
                if (sInstance == null) {
                    sInstance = new DeviceManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Nothing in this class reads the stored context.
     */
    public void init(Context context) {
        this.mContext = context;
    }

    /**
     * Derives the coarse type from the pedometer service; an invalid pedometer yields 0 before the
     * serial number is inspected.
     */
    public void initialDeviceType() {
        final Pedometer currentDevice = PedometerService.getInstance().getCurrentDevice();
        String serialNumStr = currentDevice.getSerialNumberString();
        // Device types: 0 = no valid device, 6 = Flash, 1 = any other device.
        if (!currentDevice.isValid()) {
            setCurrentDeviceType(0);
            return;
        }
        if (DeviceIdentifyUtils.isFlash(serialNumStr)) {
            setCurrentDeviceType(6);
        } else {
            setCurrentDeviceType(1);
        }
    }

    /**
     * Sets the type of the current device.
     * 
     * @param deviceType The type of the current device.
     */
    public void setCurrentDeviceType(int deviceType) {
        this.mCurrentDeviceType = deviceType;
    }

    /**
     * Gets the type of the current device.
     * 
     * @return The type of the current device.
     */
    public int getCurrentDeviceType() {
        return this.mCurrentDeviceType;
    }

    /**
     * Adds the <code>OnDeviceChangeListener</code> that will be notified when some devices are added,
     * removed or switched.
     * 
     * @param l The <code>OnDeviceChangeListener</code> to be added.
     */
    public void addOnDeviceChangeListener(OnDeviceChangeListener l) {
        // Duplicates are kept, so a listener added twice is notified twice and needs two removals.
        mOnDeviceChangeListeners.add(l);
    }

    public void addOnDeviceStateChangeListener(OnDeviceStateChangeListener l) {
        listeners.add(l);
    }

    /**
     * Removes the <code>OnDeviceChangeListener</code> that will be notified when some devices are added,
     * removed or switched.
     * 
     * @param l The <code>OnDeviceChangeListener</code> to be removed.
     */
    public void removeDeviceChangeListener(OnDeviceChangeListener l) {
        // List.remove drops only the first matching occurrence.
        mOnDeviceChangeListeners.remove(l);
    }

    public void removeDeviceStateChangeListener(OnDeviceStateChangeListener l) {
        listeners.remove(l);
    }

    /**
     * Notifies that some device was added.
     * 
     * @param device The the added device.
     */
    public void notifyDeviceAdded(@Nullable Device device) {
        MLog.i(TAG, "notifyDeviceAdded: " + getDeviceTypeName(device));
        for (OnDeviceChangeListener l : mOnDeviceChangeListeners) {
            l.onDeviceAdded(device);
        }
    }

    /**
     * Notifies that some device was removed.
     * 
     * @param device The the removed device.
     */
    public void notifyDeviceRemoved(@Nullable Device device) {
        MLog.i(TAG, "notifyDeviceRemoved: " + getDeviceTypeName(device));
        for (OnDeviceChangeListener l : mOnDeviceChangeListeners) {
            l.onDeviceRemoved(device);
        }
    }

    /**
     * Notifies that current device was switched.
     * 
     * @param originDevice The origin device.
     * @param targetDevice The target device.
     */
    public void notifyDeviceSwitched(@Nullable Device originDevice, @Nullable Device targetDevice) {
        MLog.i(TAG, "notifyDeviceSwitched: from " + getDeviceTypeName(originDevice) + " to "
                + getDeviceTypeName(targetDevice));
        for (OnDeviceChangeListener l : mOnDeviceChangeListeners) {
            l.onDeviceSwitched(originDevice, targetDevice);
        }
    }

    /**
     * A null device, allowed by the notify methods, is logged as "Standalone".
     */
    private String getDeviceTypeName(Device device) {
        return device == null ? "Standalone" : device.getDeviceTypeName();
    }

    /**
     * Notifies that device status change .
     * 
     * @param ACTION device status 
     */
    public void notifyDeviceStateChange(final int ACTION) {
        for (OnDeviceStateChangeListener listen : listeners) {
            listen.onDeviceStateChange(ACTION);
        }
    }

    /**
     * Interface definition for a callback to be invoked when status of current
     * device changed.
     */
    public interface OnDeviceStateChangeListener {

        /**
         * Called when status of curent device changed.
         * 
         * @param ACTION The device status.
         */
        void onDeviceStateChange(int ACTION);
    }

    /**
     * Interface definition for a callback to be invoked when some devices are
     * added,removed or switched.
     */
    public interface OnDeviceChangeListener {
        /**
         * Called when a new device is added.
         * 
         * @param device The new device added.
         */
        void onDeviceAdded(@Nullable Device device);

        /**
         * Called when a new device is removed.
         * 
         * @param device The new device removed.
         */
        void onDeviceRemoved(@Nullable Device device);

        /**
         * Called when current device switched.
         * 
         * @param originDevice The origin device.
         * @param targetDevice The target device.
         */
        void onDeviceSwitched(@Nullable Device originDevice, @Nullable Device targetDevice);
    }

    /**
     * The first matching branch wins, so order matters wherever the serial checks overlap. The
     * link-button flag is tested before any serial check, so a button whose serial also passes
     * isFlash still becomes a ButtonDevice. Pebble relies on a pedometer flag and is tried only
     * after every serial prefix check fails. Any unrecognized pedometer falls back to ShineDevice.
     * The result is null only for a null argument.
     */
    public Device getDevice(Pedometer currentDevice) {
        Device device = null;
        if (currentDevice == null) {
            return null;
        }
        String serialNumber = currentDevice.getSerialNumberString();
        if (currentDevice.isFlashLinkButton()) {
            device = new ButtonDevice(currentDevice);
        } else if (DeviceIdentifyUtils.isFlash(serialNumber)) {
            device = new FlashDevice(currentDevice);
        } else if (DeviceIdentifyUtils.isSwarovskiShine(serialNumber)) {
            device = new SwarovskiShineDevice(currentDevice);
        } else if (DeviceIdentifyUtils.isSpeedoShine(serialNumber)) {
            device = new SpeedoShineDevice(currentDevice);
        } else if (DeviceIdentifyUtils.isSpeedoShine2(serialNumber)) {
            device = new SpeedoShine2Device(currentDevice);
        } else if (DeviceIdentifyUtils.isShine2(serialNumber)) {
            device = new Shine2Device(currentDevice);
        } else if (DeviceIdentifyUtils.isRay(serialNumber)) {
            device = new RayDevice(currentDevice);
        } else if (DeviceIdentifyUtils.isIwc(serialNumber)) {
            device = new IwcDevice(currentDevice);
        } else if (currentDevice.isPebbleDevice()) {
            device = new PebbleDevice(currentDevice);
        } else {
            device = new ShineDevice(currentDevice);
        }
        return device;
    }

    /**
     * Get current device.
     * 
     * @return The current device, or null if current device doesn't exist.
     */
    @Nullable
    public Device getCurrentDevice() {
        Device device = null;
        // Null when the service reports no current pedometer; otherwise the Device is built fresh
        // on every call.
        final Pedometer currentDevice = PedometerService.getInstance().getCurrentDevice(false);
        if (currentDevice != null) {
            device = getDevice(currentDevice);
        }
        return device;
    }

    /**
     * Get the device with the specific serial number.
     * 
     * @param deviceSerialNumber The serial number of the device.
     * @return The device, or null if the device doesn't exist.
     */
    @Nullable
    public Device getDevice(String deviceSerialNumber) {
        Device device = null;
        // Null when the service holds no pedometer with this serial number.
        Pedometer pedometer = PedometerService.getInstance().getDevice(deviceSerialNumber);
        if (pedometer != null) {
            device = getDevice(pedometer);
        }
        return device;
    }

    /**
     * Works from a serial number alone, with no Pedometer, so the button and Pebble branches of
     * getDevice cannot apply. The serial checks follow the same order as getDevice and should stay
     * in step with it. Never returns null; an unrecognized serial yields ShineDevice.
     */
    public Device createDevice(String deviceSerialNumber) {
        Device device = null;
        if (DeviceIdentifyUtils.isFlash(deviceSerialNumber)) {
            device = new FlashDevice();
        } else if (DeviceIdentifyUtils.isSwarovskiShine(deviceSerialNumber)) {
            device = new SwarovskiShineDevice();
        } else if (DeviceIdentifyUtils.isSpeedoShine(deviceSerialNumber)) {
            device = new SpeedoShineDevice();
        } else if (DeviceIdentifyUtils.isSpeedoShine2(deviceSerialNumber)) {
            device = new SpeedoShine2Device();
        } else if (DeviceIdentifyUtils.isShine2(deviceSerialNumber)) {
            device = new Shine2Device();
        } else if (DeviceIdentifyUtils.isRay(deviceSerialNumber)) {
            device = new RayDevice();
        } else if (DeviceIdentifyUtils.isIwc(deviceSerialNumber)) {
            device = new IwcDevice();
        } else {
            device = new ShineDevice();
        }
        return device;
    }
}

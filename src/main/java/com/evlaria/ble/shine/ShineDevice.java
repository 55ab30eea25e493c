package com.evlaria.ble.shine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evlaria.ble.obfuscated.sdkinfo.SdkInfo;

/**
 * A tracker seen by a scan or found connected: its Bluetooth device, its serial number and model
 * name (from its advertisement, or read once connected), and the profile of its connection.
 */
public class ShineDevice {
    /**
     * Android's action and profile id for input device (HID host) connection changes.
     */
    private static final String ACTION_HID_STATE_CHANGED = "android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED";
    private static final int HID_HOST = 4;

    public interface ShineHIDConnectionCallback {
        void onHIDConnectionStateChanged(ShineDevice shineDevice, int state);
    }

    private final BluetoothDevice mDevice;
    private String mSerialNumber;
    private String mName;
    private ShineProfile mShineProfile;
    private ShineHIDConnectionCallback mHIDCallback;
    private BroadcastReceiver mHIDReceiver;

    ShineDevice(BluetoothDevice device, String serialNumber, String name) {
        mDevice = device;
        mSerialNumber = serialNumber;
        mName = name;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    void setSerialNumber(String serialNumber) {
        mSerialNumber = serialNumber;
    }

    public String getName() {
        return mName;
    }

    void setName(String name) {
        mName = name;
    }

    public String getAddress() {
        return mDevice.getAddress();
    }

    BluetoothDevice getBluetoothDevice() {
        return mDevice;
    }

    public int getBondState() {
        return mDevice.getBondState();
    }

    public boolean removeBond() {
        return mDevice.removeBond();
    }

    public ShineProfile getShineProfile() {
        return mShineProfile;
    }

    /**
     * Opens a new profile to the tracker, closing the one held before. Null when the connection
     * cannot even be started.
     */
    public ShineProfile connectProfile(Context context, boolean autoConnect, ShineProfile.ConnectionCallback callback) {
        if (mShineProfile != null) {
            mShineProfile.close();
        }
        mShineProfile = new ShineProfile(context, this, callback);
        if (!mShineProfile.connect(autoConnect)) {
            mShineProfile = null;
        }
        return mShineProfile;
    }

    /**
     * The callback hears of every change of the tracker's input device connection; null stops
     * that.
     */
    public void registerHIDConnectionCallback(ShineHIDConnectionCallback callback) {
        Context context = SdkInfo.getContext();
        mHIDCallback = callback;
        if (callback == null && mHIDReceiver != null) {
            context.unregisterReceiver(mHIDReceiver);
            mHIDReceiver = null;
        } else if (callback != null && mHIDReceiver == null) {
            mHIDReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (mDevice.equals(device) && mHIDCallback != null) {
                        mHIDCallback.onHIDConnectionStateChanged(ShineDevice.this,
                                intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
                    }
                }
            };
            context.registerReceiver(mHIDReceiver, new IntentFilter(ACTION_HID_STATE_CHANGED));
        }
    }

    /**
     * Connects the tracker as an input device. Android's input host connects a bonded keyboard
     * by itself, so this bonds the tracker, or reports it connected when the input host already
     * has it.
     */
    public void hidConnect() {
        BluetoothAdapter.getDefaultAdapter().getProfileProxy(SdkInfo.getContext(), new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                boolean connected = proxy.getConnectionState(mDevice) == BluetoothProfile.STATE_CONNECTED;
                BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
                if (connected) {
                    if (mHIDCallback != null) {
                        mHIDCallback.onHIDConnectionStateChanged(ShineDevice.this, BluetoothProfile.STATE_CONNECTED);
                    }
                } else if (mDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                    mDevice.createBond();
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
            }
        }, HID_HOST);
    }

    @Override
    public String toString() {
        return mName + " " + mSerialNumber + " " + getAddress();
    }
}

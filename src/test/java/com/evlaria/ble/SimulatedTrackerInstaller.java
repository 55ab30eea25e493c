/*
 * Wires a SimulatedTracker into Robolectric's Bluetooth shadows, so app code reaches it through
 * the regular Android Bluetooth LE classes. install comes first: it resets the SDK singletons,
 * enables the adapter and the LE feature, registers a profile proxy that reports the device
 * connected, starts a repeating advertisement to running scans, and hooks GATT connections to the
 * device. Each new connection goes through connect. That method builds the GATT services, wraps
 * the app's callback so writes also reach the tracker, and links the tracker's replies back as
 * notifications. Everything the app observes is posted to the main looper, so callers must idle or
 * step it.
 */
package com.evlaria.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.evlaria.ble.obfuscated.bluetooth.BleScanner;
import com.evlaria.ble.shine.ShineAdapter;
import com.evlaria.ble.simulator.SimulatedTracker;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Puts a SimulatedTracker behind Robolectric's Bluetooth LE: the phone has Bluetooth LE and its
 * adapter is switched on, the tracker advertises (Shine service, serial number as its service
 * data, model as its name) to the running scans, and a GATT connection to its address gets its
 * services, hands each characteristic write to the tracker and delivers its answers as
 * notifications on the main looper.
 */
public class SimulatedTrackerInstaller {
    /**
     * The standard Client Characteristic Configuration descriptor UUID. Each notifying
     * characteristic carries it so the app can turn notifications on by writing it.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static void install(final SimulatedTracker tracker, final String address) {
        // Robolectric gives each test new Bluetooth objects; the SDK's singletons keep the ones
        // they met first.
        ReflectionHelpers.setStaticField(BleScanner.class, "instance", null);
        // Both fields are cleared before any app code asks for an adapter, so the next lookup
        // builds on this test's shadows.
        ReflectionHelpers.setStaticField(ShineAdapter.class, "sInstance", null);
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setEnabled(true);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The one device object is shared by the proxy, the scan result and the connection
        // interceptor, so they all refer to the same remote device.
        final BluetoothDevice device = adapter.getRemoteDevice(address);
        // Android's input host, which Robolectric lacks, has the linked tracker connected as a
        // keyboard. The shadow would forget a proxy that a client closes, were it equal to it.
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setProfileProxy(4, new BluetoothProfile() {
            @Override
            public List<BluetoothDevice> getConnectedDevices() {
                return Collections.singletonList(device);
            }

            @Override
            public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
                // Returns the device when any requested state is STATE_CONNECTED. For example,
                // {STATE_DISCONNECTED} gives an empty list and {STATE_DISCONNECTED,
                // STATE_CONNECTED} gives the device.
                for (int state : states) {
                    if (state == STATE_CONNECTED) {
                        return getConnectedDevices();
                    }
                }
                return Collections.emptyList();
            }

            @Override
            public int getConnectionState(BluetoothDevice d) {
                // BluetoothDevice equality goes by address, so any device object for this address
                // reads as connected.
                return d.equals(device) ? STATE_CONNECTED : STATE_DISCONNECTED;
            }

            @Override
            public void onServiceConnected(IBinder service) {
            }

            @Override
            public void onServiceDisconnected() {
            }

            @Override
            public BluetoothAdapter getAdapter() {
                return adapter;
            }

            @Override
            public boolean equals(Object o) {
                return false;
            }
        });
        // Built once with an RSSI of −60 and a timestamp of 0. The same result object is handed
        // out on every tick.
        final ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement(tracker)), -60, 0);
        final ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        // The shadow scanner hands its results only to scans with filters, so the tracker
        // advertises to every running scan itself, once a second.
        final Handler handler = new Handler(Looper.getMainLooper());
        // The first delivery happens when the looper next runs. After that the task reposts itself
        // 1000 ms of looper time later, with no end, so a plain idle runs it once and later ticks
        // need the looper clock to move on.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The list of scan callbacks is read again on each tick, so a scan started after
                // install gets the result on the next tick.
                for (ScanCallback callback : scanner.getScanCallbacks()) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
                handler.postDelayed(this, 1000);
            }
        });
        ((ShadowBluetoothDevice) Shadow.extract(device)).setGattConnectionInterceptor(
                new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
                    @Override
                    public void onNewGattConnection(BluetoothGatt gatt) {
                        // Every new GATT connection to this device gets its own services and link
                        // to the tracker.
                        connect(tracker, address, gatt);
                    }
                });
    }

    /**
     * Flags, the complete list of 128-bit services, the service data, the complete local name.
     */
    private static byte[] advertisement(SimulatedTracker tracker) {
        // Bluetooth LE carries 128-bit UUIDs little-endian. Writing the low 64 bits and then the
        // high 64 bits, each in little-endian order, gives the canonical UUID bytes fully
        // reversed.
        UUID service = UUID.fromString(SimulatedTracker.SERVICE);
        byte[] uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits()).array();
        byte[] serial = tracker.getSerialNumber().getBytes(Charset.forName("US-ASCII"));
        byte[] name = tracker.getModel().getBytes(Charset.forName("US-ASCII"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each AD structure is a length byte that counts the type byte plus the payload. Here the
        // flags structure is length 2, type 0x01, value 0x06.
        out.write(new byte[] {2, 0x01, 0x06}, 0, 3);
        // 17 = 1 type byte + 16 UUID bytes.
        out.write(17);
        out.write(0x07);
        out.write(uuid, 0, 16);
        // The service data is the UUID followed by the serial. For the 10-byte serial "SH0AZ00001"
        // this length is 1 + 16 + 10 = 27.
        out.write(1 + 16 + serial.length);
        out.write(0x21);
        out.write(uuid, 0, 16);
        out.write(serial, 0, serial.length);
        // For the model "Shine" this is 1 + 5 = 6.
        out.write(1 + name.length);
        out.write(0x09);
        out.write(name, 0, name.length);
        return out.toByteArray();
    }

    /**
     * Every characteristic gets read and write permissions whatever its properties. A null value
     * leaves it empty until it is written or notified.
     */
    private static BluetoothGattCharacteristic add(BluetoothGattService service, String uuid, int properties, byte[] value) {
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        // Only characteristics that can notify get the configuration descriptor. The app writes
        // that descriptor, and the write is forwarded through onDescriptorWrite.
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            ch.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        ch.setValue(value);
        service.addCharacteristic(ch);
        return ch;
    }

    private static void connect(final SimulatedTracker tracker, final String address, final BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        final Handler handler = new Handler(Looper.getMainLooper());
        int writeNotify = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        // The services are rebuilt for each connection, so values left on characteristics by an
        // earlier connection do not carry over.
        BluetoothGattService shine = new BluetoothGattService(UUID.fromString(SimulatedTracker.SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic command = add(shine, SimulatedTracker.COMMAND, writeNotify, null);
        final BluetoothGattCharacteristic file = add(shine, SimulatedTracker.FILE, writeNotify, null);
        // No reference is kept to DATA, because the tracker never notifies on it. Writes to it are
        // still forwarded to the tracker by UUID through onCharacteristicWrite, whenever the
        // shadow reports them.
        add(shine, SimulatedTracker.DATA, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, null);
        final BluetoothGattCharacteristic events = add(shine, SimulatedTracker.EVENTS, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null);
        BluetoothGattService info = new BluetoothGattService(UUID.fromString(SimulatedTracker.DEVICE_INFO), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Model, serial and firmware are encoded with the platform default charset, whereas the
        // advertisement above uses US-ASCII.
        add(info, SimulatedTracker.MODEL, BluetoothGattCharacteristic.PROPERTY_READ, tracker.getModel().getBytes());
        add(info, SimulatedTracker.SERIAL, BluetoothGattCharacteristic.PROPERTY_READ, tracker.getSerialNumber().getBytes());
        add(info, SimulatedTracker.FIRMWARE, BluetoothGattCharacteristic.PROPERTY_READ, tracker.getFirmware().getBytes());
        shadow.addDiscoverableService(shine);
        shadow.addDiscoverableService(info);
        // These three, and no others, are registered with the shadow for notification, so enabling
        // notifications on them can succeed.
        for (BluetoothGattCharacteristic ch : new BluetoothGattCharacteristic[] {command, file, events}) {
            shadow.allowCharacteristicNotification(ch);
        }
        // Must be read before setGattCallback below replaces it, because the wrapper forwards
        // every event to this original callback.
        final BluetoothGattCallback app = shadow.getGattCallback();
        // The app's callback sees every event; writes also reach the tracker, after the app
        // heard they were done.
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
                app.onCharacteristicRead(g, ch, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
                app.onCharacteristicWrite(g, ch, status);
                // The tracker gets the characteristic's UUID string and the value it holds when
                // the shadow reports the write. This call comes after the app's own callback has
                // run.
                tracker.onWrite(ch.getUuid().toString(), ch.getValue());
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
                app.onCharacteristicChanged(g, ch);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }
        });
        tracker.attach(new SimulatedTracker.Link() {
            @Override
            public void notify(final String characteristicUuid, final byte[] value) {
                // Posting means a reply made during a write reaches the app only after the current
                // callback returns, on a later looper turn.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any UUID other than FILE or EVENTS, including COMMAND, lands on the
                        // command characteristic.
                        BluetoothGattCharacteristic ch = characteristicUuid.equals(SimulatedTracker.FILE) ? file
                                : characteristicUuid.equals(SimulatedTracker.EVENTS) ? events : command;
                        // The value is set before the callback runs, because the app reads it from
                        // the characteristic. The callback goes straight to the app's callback,
                        // not through the wrapper.
                        ch.setValue(value);
                        app.onCharacteristicChanged(gatt, ch);
                    }
                });
            }

            @Override
            public void disconnect() {
                // The tracker is detached at once. The app hears of the disconnection only when
                // the looper runs the posted task.
                tracker.detach();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        shadow.notifyDisconnection(address);
                    }
                });
            }
        });
        // The connection is reported only after the services, the wrapper and the link are in
        // place, so the app's first event finds everything ready.
        handler.post(new Runnable() {
            @Override
            public void run() {
                shadow.notifyConnection(address);
            }
        });
    }
}

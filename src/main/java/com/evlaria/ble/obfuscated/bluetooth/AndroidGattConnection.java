/*
 * Adapts an Android BluetoothGatt connection to the GattConnection interface: connect starts the
 * link and stores the GattCallback, and the inner BluetoothGattCallback relays each platform event
 * to it after checking the event came from the stored gatt. Reads, writes, service discovery and
 * RSSI requests go straight to the gatt, and they return false or null while no gatt is held.
 * Enabling or disabling notifications takes two steps, setNotification and the later
 * descriptor-write event, which the notifyEnabled and pendingNotifyChange flags link together.
 * connect must run before the other calls, because it creates the gatt and sets the callback that
 * every relay uses.
 */
package com.evlaria.ble.obfuscated.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.evlaria.ble.obfuscated.interfaces.Characteristic;
import com.evlaria.ble.obfuscated.interfaces.Descriptor;
import com.evlaria.ble.obfuscated.interfaces.GattCallback;
import com.evlaria.ble.obfuscated.interfaces.GattConnection;
import com.evlaria.ble.obfuscated.interfaces.Service;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@TargetApi(18)
public class AndroidGattConnection implements GattConnection {
    private Context context;
    private BluetoothDevice device;
    /**
     * Set by connect or by the first connection event, whichever comes first, and cleared only by
     * close; every request method checks it for null.
     */
    private BluetoothGatt gatt;

    // Track a pending notification enable/disable so that the matching
    // client configuration descriptor write is reported as a notification change.
    private boolean notifyEnabled = false;
    /**
     * Set while a disable is in flight, so that a disable (notifyEnabled false) still matches the
     * descriptor-write check in onDescriptorWrite.
     */
    private boolean pendingNotifyChange = false;
    /**
     * Guards the two places that assign gatt.
     */
    private Object lock = new Object();
    /**
     * Stored by connect; every relayed event and every finished notification change is delivered
     * to it.
     */
    private GattCallback callback;

    public AndroidGattConnection(Context ctx, BluetoothDevice mdev) {
        this.context = ctx;
        this.device = mdev;
    }

    @Override
    public boolean setNotification(Characteristic ch, boolean enable) {
        boolean ok = false;
        // Each call sets exactly one flag: enabling sets notifyEnabled and disabling sets
        // pendingNotifyChange, so onDescriptorWrite can tell that a notification write is pending
        // and which state to report.
        notifyEnabled = enable;
        pendingNotifyChange = !enable;
        // The platform call only changes local routing of notifications; the peer itself is
        // switched by writing the client characteristic configuration descriptor below.
        if (gatt != null && gatt.setCharacteristicNotification((BluetoothGattCharacteristic) ch.getNativeCharacteristic(), enable)) {
            //there is a specific descriptor we have to write
            Descriptor desc = ch.getDescriptor("00002902-0000-1000-8000-00805f9b34fb");
            if (desc != null && desc.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                // True here only means the write was queued; completion arrives later in
                // onDescriptorWrite.
                ok = writeDescriptor(desc);
            }
        }
        // Both flags are cleared on any failure, so a later unrelated write of that descriptor is
        // reported as a plain descriptor write.
        if (!ok) {
            notifyEnabled = false;
            pendingNotifyChange = false;
        }
        return ok;
    }

    /**
     * Reports the notification state without the write status, and clears both flags so that the
     * next descriptor write is relayed normally.
     */
    private void finishNotificationWrite(Descriptor desc, boolean enable) {
        notifyEnabled = false;
        pendingNotifyChange = false;
        callback.onNotificationStateChanged(desc.getCharacteristic(), enable);
    }

    @Override
    public void close() {
        if (gatt != null) {
            // After this, every request returns false or null, and events from the old gatt no
            // longer pass the same-connection check.
            gatt.close();
            gatt = null;
        }
    }

    @Override
    public void disconnect() {
        if (gatt != null) {
            // Keeps gatt, so the resulting disconnection event still passes the same-connection
            // check; close is what releases it.
            gatt.disconnect();
        }
    }

    // Simply wrap the command to relay back the response results
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt sgatt, int status, int newState) {
            // On the first round, we have to initialize the gatt, further on only accept same connections
            if (sgatt != null) {
                // connectGatt can deliver this event before connect assigns its result, so the
                // first event adopts its gatt; after that, events from any other gatt are dropped.
                if (gatt == null) {
                    synchronized (lock) {
                        gatt = sgatt;
                    }
                } else if (!gatt.equals(sgatt)) {
                    //else we might have got a callback from another connection
                    return;
                }
                callback.onConnectionStateChange(sgatt.getDevice(), status, newState);
            }
        }

        public void onServicesDiscovered(BluetoothGatt sgatt, int status) {
            if (sgatt != null && sgatt.equals(gatt)) {
                callback.onServicesDiscovered(status);
            }
        }

        public void onCharacteristicRead(BluetoothGatt sgatt, BluetoothGattCharacteristic sch, int status) {
            if (sgatt != null && sgatt.equals(gatt)) {
                callback.onCharacteristicRead(CharacteristicWrapper.wrap(sch), status);
            }
        }

        public void onCharacteristicWrite(BluetoothGatt sgatt, BluetoothGattCharacteristic sch, int status) {
            if (sgatt != null && sgatt.equals(gatt)) {
                callback.onCharacteristicWrite(CharacteristicWrapper.wrap(sch), status);
            }
        }

        public void onCharacteristicChanged(BluetoothGatt sgatt, BluetoothGattCharacteristic sch) {
            if (sgatt != null && sgatt.equals(gatt)) {
                callback.onCharacteristicChanged(CharacteristicWrapper.wrap(sch));
            }
        }

        public void onDescriptorRead(BluetoothGatt sgatt, BluetoothGattDescriptor sdesc, int status) {
            if (sgatt != null && sgatt.equals(gatt)) {
                callback.onDescriptorRead(DescriptorWrapper.wrap(sdesc), status);
            }
        }

        public void onDescriptorWrite(BluetoothGatt sgatt, BluetoothGattDescriptor sdesc, int status) {
            if (sgatt != null && sgatt.equals(gatt)) {
                Descriptor desc = DescriptorWrapper.wrap(sdesc);
                // A write of the client configuration descriptor while a change is pending is
                // reported as a notification change carrying notifyEnabled, e.g. true after
                // setNotification(ch, true) and false after setNotification(ch, false).
                if ((notifyEnabled || pendingNotifyChange) && desc.getUuid().equals("00002902-0000-1000-8000-00805f9b34fb")) {
                    finishNotificationWrite(desc, notifyEnabled);
                } else {
                    callback.onDescriptorWrite(DescriptorWrapper.wrap(sdesc), status);
                }
            }
        }

        public void onReliableWriteCompleted(BluetoothGatt sgatt, int status) {
            if (sgatt != null && !sgatt.equals(gatt)) {
            }
        }

        public void onReadRemoteRssi(BluetoothGatt sgatt, int rssi, int status) {
            if (sgatt != null && sgatt.equals(gatt)) {
                callback.onReadRemoteRssi(rssi, status);
            }
        }
    };

    @Override
    public boolean connect(boolean autoconnect, GattCallback callback) {
        this.callback = callback;
        // Events go to gattCallback, which relies on this.callback having been set on the line
        // above.
        BluetoothGatt mgatt = this.device.connectGatt(context, autoconnect, gattCallback);
        synchronized (lock) {
            this.gatt = mgatt;
        }
        // Only tells whether the connection attempt was started; the result arrives through the callback
        return this.gatt != null;
    }

    @Override
    public BluetoothDevice getDevice() {
        // Returns the stored device only while a gatt is held for that same device; otherwise it
        // returns null.
        return gatt != null && device != null && device.equals(gatt.getDevice()) ? device : null;
    }

    @Override
    public boolean discoverServices() {
        return gatt == null ? false : gatt.discoverServices();
    }

    @Override
    public List<Service> getServices() {
        if (gatt == null) {
            return null;
        }
        List<BluetoothGattService> nservices = gatt.getServices();
        List<Service> services = new ArrayList<Service>();
        // Each native service maps to its cached wrapper, so repeated calls return the same
        // wrapper objects.
        for (BluetoothGattService service : nservices) {
            services.add(ServiceWrapper.wrap(service));
        }
        return services;
    }

    @Override
    public Service getService(String uuid) {
        if (gatt == null) {
            return null;
        }
        // UUID.fromString throws IllegalArgumentException for a malformed uuid string.
        BluetoothGattService service = gatt.getService(UUID.fromString(uuid));
        return service == null ? null : ServiceWrapper.wrap(service);
    }

    @Override
    public boolean readCharacteristic(Characteristic ch) {
        // The characteristic must wrap a BluetoothGattCharacteristic, as CharacteristicWrapper
        // does; the value arrives later in onCharacteristicRead.
        return gatt == null ? false : gatt.readCharacteristic((BluetoothGattCharacteristic) ch.getNativeCharacteristic());
    }

    @Override
    public boolean writeCharacteristic(Characteristic ch) {
        return gatt == null ? false : gatt.writeCharacteristic((BluetoothGattCharacteristic) ch.getNativeCharacteristic());
    }

    public boolean writeDescriptor(Descriptor desc) {
        return gatt == null ? false : gatt.writeDescriptor((BluetoothGattDescriptor) desc.getNativeDescriptor());
    }

    @Override
    public boolean readRemoteRssi() {
        return gatt == null ? false : gatt.readRemoteRssi();
    }
}

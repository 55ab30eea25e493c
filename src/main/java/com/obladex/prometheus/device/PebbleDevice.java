package com.obladex.prometheus.device;

import com.obladex.prometheus.R;
import com.obladex.prometheus.model.Pedometer;

/**
 * A Pebble watch running the tracker app. It uploads its data through the Pebble app, so the
 * phone syncs it over the network rather than over Bluetooth, and it has no settings cards.
 */
public class PebbleDevice extends Device {

    public PebbleDevice() {
        super();
    }

    public PebbleDevice(Pedometer pedometer) {
        super(pedometer);
    }

    @Override
    public int getDeviceText() {
        return R.string.pebble;
    }

    @Override
    public int getImage() {
        return R.drawable.ic_device_pebble;
    }

    @Override
    public int getSelectDeviceIcon() {
        return R.drawable.ic_device_pebble;
    }

    @Override
    public String getDeviceTypeName() {
        return "Pebble";
    }
}

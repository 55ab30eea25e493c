/*
 * Combines the seven SDK callback interfaces into one type, so one object can serve as every
 * BleAdapter callback.
 */
package com.obladex.prometheus.communite.ble;

import com.evlaria.ble.shine.ShineAdapter;
import com.evlaria.ble.shine.ShineProfile;

public interface BleSdkCallback extends ShineAdapter.ShineScanCallback, ShineProfile.ConnectionCallback, ShineProfile.ConfigurationCallback, ShineProfile.StreamingCallback, ShineProfile.SyncCallback, ShineAdapter.ShineRetrieveCallback, ShineProfile.OTACallback {
}

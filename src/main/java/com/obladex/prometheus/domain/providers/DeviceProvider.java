/*
 * get answers from PedometerService's stored devices when some exist and no refresh is forced.
 * Otherwise it asks the server, saves the returned devices through PedometerService and answers
 * with the stored list read back; a missing list or a request error goes to onFailed. The
 * stored-device answer reaches the listener before get returns.
 */
package com.obladex.prometheus.domain.providers;

import com.android.volley.VolleyError;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.device.DevicesRequest;
import com.obladex.prometheus.domain.GetListener;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.service.PedometerService;

import java.util.List;

/**
 * The user's devices. Unless forceUpdate, stored devices answer at once; otherwise the server's
 * list is fetched and the stored devices are synced with it.
 */
public class DeviceProvider {
    private static DeviceProvider sInstance;

    public static synchronized DeviceProvider getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceProvider();
        }
        return sInstance;
    }

    public void get(boolean forceUpdate, final GetListener<List<Pedometer>> listener) {
        final PedometerService pedometerService = PedometerService.getInstance();
        List<Pedometer> devices = pedometerService.getAllDevices();
        // A null or empty stored list fetches from the server even without forceUpdate.
        if (!forceUpdate && devices != null && !devices.isEmpty()) {
            listener.onSuccess(devices);
            return;
        }
        APIClient.DeviceApi.listAllDevices(new RequestListener<DevicesRequest>() {
            @Override
            public void onResponse(DevicesRequest request) {
                if (request.devices == null) {
                    listener.onFailed("No device list in the answer");
                    return;
                }
                pedometerService.saveDevicesFromServer(request.devices);
                // The listener gets the stored list after the save, not the server's list itself.
                listener.onSuccess(pedometerService.getAllDevices());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFailed(error.toString());
            }
        });
    }
}

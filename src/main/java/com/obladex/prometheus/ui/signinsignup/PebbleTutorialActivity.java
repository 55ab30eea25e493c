package com.obladex.prometheus.ui.signinsignup;

import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.getpebble.android.kit.PebbleKit;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.device.PedometerRequest;
import com.obladex.prometheus.common.utils.DialogUtils;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.service.PedometerService;
import com.obladex.prometheus.ui.BaseActionBarActivity;

/**
 * Shows how to sync with the watch app, then adds the connected Pebble (device type 2) to the
 * account as the current device and ends with RESULT_OK. Without a connected watch it asks the
 * user to connect it first.
 */
public class PebbleTutorialActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * The watch reports no serial number to the phone, so the account's Pebble goes by this one.
     */
    private static final String PEBBLE_SERIAL_NUMBER = "Pebble";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pebble_tutorial);
        findViewById(R.id.btn_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!PebbleKit.isWatchConnected(this)) {
            DialogUtils.alert(this, getString(R.string.pebble_not_connected));
            return;
        }
        Pedometer pebble = Pedometer.createLinkedNotCurrentDevice();
        pebble.setSerialNumberString(PEBBLE_SERIAL_NUMBER);
        pebble.setDeviceType(2);
        pebble.setCurrent(true);
        DialogUtils.alertProgress(this, R.string.loading_message, false);
        PedometerService.getInstance().createDeviceToServer(pebble, new RequestListener<PedometerRequest>() {
            @Override
            public void onResponse(PedometerRequest response) {
                DialogUtils.dismissProgress(PebbleTutorialActivity.this);
                PedometerService.getInstance().saveOrUpdateDevice(response.pedometer);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgress(PebbleTutorialActivity.this);
                DialogUtils.alertNetworkError(PebbleTutorialActivity.this);
            }
        });
    }
}

/*
 * Debug menu screen that opens three test activities, switches the app skin and fetches a lap
 * counting license to write to the current device. onCreate inflates the layout, looks up the
 * three navigation buttons and gives them one shared listener, binds a colored circle per skin,
 * then lets ButterKnife attach the license button to getLicense. The license flow runs from
 * getLicense through the license API callback to setLapCountingLicense, which hands the license
 * bytes to CommunicateManager and logs the result code.
 */
package com.obladex.prometheus.ui.debug;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.lapcounting.GetLicenseRequest;
import com.obladex.prometheus.common.utils.ConvertUtils;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.widget.CircleView;
import com.obladex.prometheus.communite.CommunicateManager;
import com.obladex.prometheus.communite.Communicator;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.model.FeatureLicense;
import com.obladex.prometheus.service.DeviceManager;
import com.obladex.prometheus.skin.SkinManager;
import com.obladex.prometheus.ui.BaseActionBarActivity;

public class DebugActivity extends BaseActionBarActivity {

  private static final String LAP_COUNTING_TAG = "LapCountingLicense";

  private Button mBleCommunicatorTestButton;
  private Button mServerCalculationTestButton;
  private Button mPlutoDemoButton;

  /**
   * One listener serves all three buttons by switching on the clicked view's id; any other id
   * matches no case and does nothing.
   */
  private View.OnClickListener onClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      switch (v.getId()) {
        case R.id.bt_communicator:
          gotoBleCommunicatorTestActivity();
          break;
        case R.id.bt_sc_test:
          goToServerCalculationTestActivity();
          break;
        case R.id.bt_pluto_test:
          goToPlutoDemoActivity();
          break;
      }
    }
  };

  /**
   * Colors the circle with the accent color of skinId and applies that skin when tapped; for
   * example, tapping the iwc circle applies skin 15. The cast assumes viewId names a CircleView in
   * this layout.
   */
  private void bindSkin(int viewId, final int skinId) {
    CircleView circleView = (CircleView) findViewById(viewId);
    circleView.setCircleColor(SkinManager.getInstance(this).getSkinAccentColor(skinId));
    circleView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SkinManager.getInstance(DebugActivity.this).applySkin(skinId);
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_debug);
    // setupViews must run before setupEvents, which sets listeners on the fields it fills; in the
    // other order those fields would still be null.
    setupViews();
    setupEvents();
    setupSkins();
    // Binding comes after the manual setup; only the license button is handled through
    // ButterKnife.
    ButterKnife.bind(this);
  }

  private void setupSkins() {
    bindSkin(R.id.default_skin, 0);
    bindSkin(R.id.swarovski, 1);
    bindSkin(R.id.iwc, 15);

    bindSkin(R.id.black, 2);
    bindSkin(R.id.zest, 3);
    bindSkin(R.id.wave, 4);
    bindSkin(R.id.reef, 5);
    bindSkin(R.id.fuchsia, 6);
    bindSkin(R.id.red, 7);
    bindSkin(R.id.champagne, 8);
    bindSkin(R.id.coral, 9);
    bindSkin(R.id.glass, 10);
    bindSkin(R.id.storm, 11);
    bindSkin(R.id.topaz, 12);
    bindSkin(R.id.wine, 13);
    bindSkin(R.id.speedo, 14);
  }

  private void setupViews() {
    mBleCommunicatorTestButton = (Button) findViewById(R.id.bt_communicator);
    mServerCalculationTestButton = (Button) findViewById(R.id.bt_sc_test);
    mPlutoDemoButton = (Button) findViewById(R.id.bt_pluto_test);
  }

  private void setupEvents() {
    mBleCommunicatorTestButton.setOnClickListener(onClickListener);
    mServerCalculationTestButton.setOnClickListener(onClickListener);
    mPlutoDemoButton.setOnClickListener(onClickListener);
  }

  @OnClick(R.id.bt_lap_counting_license)
  void getLicense() {
    Device device = DeviceManager.getInstance().getCurrentDevice();
    String sn = device.getSerialNumber();
    // No request is made without a serial number; the empty case only logs.
    if (TextUtils.isEmpty(sn)) {
      MLog.i(LAP_COUNTING_TAG, "serialNumber is empty");
    } else {
      MLog.i(LAP_COUNTING_TAG, "sn=" + sn);
      // The serial number is sent to the license API; an error response is only logged with its
      // message.
      APIClient.LicenseApi.getLicense(sn, new RequestListener<GetLicenseRequest>() {
        @Override public void onErrorResponse(VolleyError error) {
          MLog.i(LAP_COUNTING_TAG, "error, msg=" + error.getMessage());
        }

        @Override public void onResponse(GetLicenseRequest response) {
          MLog.i(LAP_COUNTING_TAG, "rcv=" + new Gson().toJson(response.features));
          // A null feature list sends nothing; if several entries have item type 1, each license
          // is written to the device in list order.
          if (response.features != null) {
            for (FeatureLicense license : response.features) {
              // Item type 1 is the lap counting license
              if (1 == license.itemType) {
                setLapCountingLicense(license.license);
              }
            }
          }
        }
      });
    }
  }

  private void setLapCountingLicense(String license) {
    Device device = DeviceManager.getInstance().getCurrentDevice();
    // Looks up the current device again rather than reusing the one from getLicense, and sends the
    // license string converted to bytes by ConvertUtils.
    CommunicateManager.getInstance().setLapCountingLicense(device, ConvertUtils.stringToBytes(license), new Communicator.CommunicationResultCallback() {
      @Override
      public void onResult(int code) {
        // A code of 0 is logged as success=true; any other code logs success=false along with the
        // code.
        MLog.i(LAP_COUNTING_TAG, "success=" + (code == 0) + ", code=" + code);
      }
    });
  }

  /**
   * Each of these three helpers starts one test screen with an explicit intent and leaves this
   * activity on the back stack.
   */
  private void gotoBleCommunicatorTestActivity() {
    Intent intent = new Intent(this, BleCommandTestActivity.class);
    startActivity(intent);
  }

  private void goToServerCalculationTestActivity() {
    Intent intent = new Intent(this, DebugServerCalculationActivity.class);
    startActivity(intent);
  }

  private void goToPlutoDemoActivity() {
    Intent intent = new Intent(this, DebugShine2DemoActivity.class);
    startActivity(intent);
  }
}

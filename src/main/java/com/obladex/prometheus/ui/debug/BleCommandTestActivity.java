/*
 * Debug screen for sending single BLE commands to the current device and showing the outcome in a
 * text view. onCreate binds the views, then creates a CommandCommunicator with an inner callback
 * and starts it on the device from DeviceManager. The buttons then call through that communicator,
 * and setMessage is the one place that writes the status text. Each tap first shows what is being
 * sent, and the callback later overwrites that text with SUCCESS or FAIL for play animation, stop
 * animation, get configuration and set connection parameter. onDestroy stops the communicator only
 * if it is still busy.
 */
package com.obladex.prometheus.ui.debug;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evlaria.ble.shine.ShineDevice;
import com.evlaria.ble.shine.ShineProperty;
import com.evlaria.ble.shine.result.SyncResult;
import com.obladex.prometheus.R;
import com.obladex.prometheus.communite.ble.BleCallback;
import com.obladex.prometheus.communite.ble.CommandCommunicator;
import com.obladex.prometheus.service.DeviceManager;

import java.util.Hashtable;
import java.util.List;

public class BleCommandTestActivity extends AppCompatActivity {

  @Bind(R.id.play_animation)
  Button mPlayAnimation;

  @Bind(R.id.stop_animation)
  Button mStopAnimation;

  @Bind(R.id.get_config)
  Button mGetConfig;

  @Bind(R.id.connection_parameters)
  Button mConnectionParameters;

  @Bind(R.id.connection_parameters_value)
  EditText mConnectionParametersInput;
  @Bind(R.id.message)
  TextView mMessage;

  private CommandCommunicator mCommandCommunicator;


  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ble_communicator_test);
    // Binding must come before any button can fire, since each handler writes to mMessage through
    // setMessage.
    ButterKnife.bind(this);
    // The communicator is created and started once per activity instance, and every click handler
    // and onDestroy assume it is non-null.
    mCommandCommunicator = new CommandCommunicator(getApplicationContext(), new CommandCallback());
    mCommandCommunicator.start(DeviceManager.getInstance().getCurrentDevice());
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // stop(0) is called only while the communicator reports busy; an idle communicator is left as
    // it is.
    if (mCommandCommunicator.isBusy()) {
      mCommandCommunicator.stop(0);
    }
  }

  @OnClick(R.id.play_animation)
  public void playAnimation() {
    // The message is set before the command goes out, so it shows even if no result ever arrives.
    setMessage("Playing animation");
    mCommandCommunicator.playAnimation();
  }

  @OnClick(R.id.stop_animation)
  public void stopAnimation() {
    setMessage("Stopping animation");
    mCommandCommunicator.stopAnimation();
  }

  @OnClick(R.id.get_config)
  public void getConfig() {
    setMessage("Getting configuration");
    mCommandCommunicator.getConfig();
  }



  @OnClick(R.id.connection_parameters)
  public void connectionParameters() {
    // The input is trimmed, so a field holding only spaces counts as empty and takes the getting
    // branch.
    String connectionParams = mConnectionParametersInput.getText().toString().trim();
    if (TextUtils.isEmpty(connectionParams)) {
      setMessage("Getting connection parameters");
    } else {
      setMessage("Setting connection parameters");
      // For example, "7.5,0,600" sends (7.5f, 0, 600). Values after the third are ignored. With
      // fewer than three, nothing is sent even though the message says setting. Non-numeric parts
      // send nothing and show an error message. Spaces around each value are ignored, so
      // "7.5, 0, 600" also works.
      String[] values = connectionParams.split(",");
      if (values.length >= 3) {
        try {
          // Float.parseFloat also accepts forms such as "1e1" for the first value, while
          // Integer.parseInt rejects "0.5" or "1e1", so the last two values must be plain whole
          // numbers like "0" or "600".
          mCommandCommunicator.setConnectionParameters(Float.parseFloat(values[0].trim()), Integer.parseInt(values[1].trim()), Integer.parseInt(values[2].trim()));
        } catch (NumberFormatException e) {
          setMessage("Invalid connection parameters");
        }
      }
    }
  }

  /**
   * Sole writer of the status text, called both from click handlers and from the callback, so the
   * latest event's text is what stays on screen.
   */
  private void setMessage(String message) {
    mMessage.setText(message);
  }

  /**
   * Receives every BleCallback event but acts on only four, each turning the success flag into a
   * SUCCESS or FAIL message; all handlers return false.
   */
  private class CommandCallback implements BleCallback {
    @Override public boolean handleOnDeviceScanned(ShineDevice sdkDevice, int rssi) {
      return false;
    }

    @Override public boolean handleOnDeviceConnected() {
      return false;
    }

    @Override public boolean handleOnDeviceDisconnected() {
      return false;
    }

    @Override public boolean handleOnPlayAnimationCompleted(boolean isSuccess) {
      // Example: a failed play command replaces "Playing animation" with "Play animation: FAIL".
      log("Play animation: " + (isSuccess ? "SUCCESS" : "FAIL"));
      return false;
    }

    @Override public boolean handleOnStopAnimationCompleted(boolean isSuccess) {
      log("Stop animation: " + (isSuccess ? "SUCCESS" : "FAIL"));
      return false;
    }

    @Override public boolean handleOnPlayButtonAnimationCompleted(boolean isSuccess) {
      return false;
    }

    @Override public boolean handleOnUnmapAllEventsCompleted(boolean isSuccess) {
      return false;
    }

    @Override public boolean handleOnActivateCompleted(boolean isSuccess) {
      return false;
    }

    @Override public boolean handleOnGettingMappingTypeCompleted(boolean isSuccess, Hashtable<ShineProperty, Object> hashtable) {
      return false;
    }

    @Override
    public boolean handleOnGetConfigurationCompleted(boolean isSuccess, Hashtable<ShineProperty, Object> hashtable) {
      // The returned configuration table is not displayed; only the success flag reaches the
      // screen.
      log("Get configuration: " + (isSuccess ? "SUCCESS" : "FAIL"));
      return false;
    }

    @Override public boolean handleOnSetConfigurationCompleted(boolean isSuccess) {
      return false;
    }

    @Override public boolean handleOnSetConnectionParameterCompleted(boolean isSuccess) {
      log("Set connection parameter: " + (isSuccess ? "SUCCESS" : "FAIL"));
      return false;
    }

    @Override public boolean handleOnEnablingCallTextNotificationCompleted(boolean isSuccess) {
      return false;
    }

    @Override public boolean handleOnSetInactivityNudgeCompleted(boolean isSuccess) {
      return false;
    }

    @Override public boolean handleOnSettingSingleAlarmCompleted(boolean isSuccess) {
      return false;
    }

    @Override public boolean handleOnDisableCallTextNotificationCompleted(boolean isSuccess) {
      return false;
    }

    @Override public boolean handleOnClearAllAlarmsCompleted(boolean isSuccess) {
      return false;
    }

    @Override public boolean handleOnSendCallNotificationCompleted(boolean isSuccess) {
      return false;
    }

    @Override public boolean handleOnSendTextNotificationCompleted(boolean isSuccess) {
      return false;
    }

    @Override public boolean handleOnSendAppNotificationCompleted(boolean isSuccess) {
      return false;
    }

    @Override public boolean handleOnSetFlashButtonModeCompleted(boolean isSuccess) {
      return false;
    }

    @Override public boolean handleOnStartStreamingCompleted(boolean isSuccess) {
      return false;
    }

    @Override public boolean handleOnHeartbeatReceived() {
      return false;
    }

    @Override public boolean handleOnButtonEvent(int event) {
      return false;
    }

    @Override public boolean handleOnStopStreamingCompleted(boolean isSuccess) {
      return false;
    }

    @Override public boolean handleOnDataReadProgressUpdate(float progress) {
      return false;
    }

    @Override public boolean handleOnDataAllRead(List<SyncResult> data) {
      return false;
    }

    @Override public boolean handleOnHardwareLogRead(byte[] hardwareLog) {
      return false;
    }

    @Override public boolean handleOnDataReadCompleted(boolean isSuccess) {
      return false;
    }

    @Override public boolean handleOnOtaCompleted(boolean isSuccess) {
      return false;
    }

    @Override public boolean handleOnOtaProgressUpdate(float progress) {
      return false;
    }

    /**
     * Routes callback output to the on-screen message through the outer activity's setMessage.
     */
    private void log(String message) {
      setMessage(message);
    }
  }
}

/*
 * Applies a button's mode and gesture mapping to a linked device, then makes sure the device is
 * HID-connected. After connecting, the chain runs in order: unmap all events, then set the flash
 * button mode from the button's mode. Devices not identified as Flash by serial number then get a
 * custom HID media mode for the triple-tap gesture, followed by the HID check or connect. Each
 * step moves on only on success, and failures, timeouts and disconnects stop with the codes set in
 * each state. An animation is played after connecting.
 */
package com.obladex.prometheus.link.communicate;

import android.content.Context;

import com.evlaria.ble.setting.custommode.HIDMediaCustomModeSettings;
import com.evlaria.ble.setting.flashlink.CustomModeEnum;
import com.evlaria.ble.setting.flashlink.FlashButtonMode;
import com.evlaria.ble.shine.ShineDevice;
import com.obladex.prometheus.common.utils.CollectionUtils;
import com.obladex.prometheus.communite.CommunicateMode;
import com.obladex.prometheus.communite.ble.BleState;
import com.obladex.prometheus.communite.ble.LinkedCommunicator;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.device.DeviceIdentifyUtils;

import java.util.List;

public class UpdateButtonMappingCommunicator extends LinkedCommunicator<UpdateButtonMappingCommunicator.SetLinkButtonTypeSession>
{

  private static final String TAG = UpdateButtonMappingCommunicator.class.getSimpleName();

  public UpdateButtonMappingCommunicator(Context context)
  {
    super(context);
  }

  @Override
  protected boolean shouldPlayAnimationAfterConnected()
  {
    return true;
  }

  @Override
  protected SetLinkButtonTypeSession createSession(Object... args)
  {
    // args[0] must be the Device and args[1] the link Button model, whose mode and mappings drive
    // the later states.
    return new SetLinkButtonTypeSession(CommunicateMode.SET_LINK_BUTTON_MODE, (Device) args[0],
        (com.obladex.prometheus.link.model.Button) args[1]);
  }

  @Override
  protected BleState getStateAfterConnected()
  {
    return new UnMappingAllEventsState();
  }

  private class UnMappingAllEventsState extends BleState
  {

    @Override
    public boolean onEnter()
    {
      mBleAdapter.unmapAllEvents();
      return true;
    }

    @Override
    public boolean handleOnUnmapAllEventsCompleted(boolean success)
    {
      if (success)
      {
        gotoState(new SetButtonMode());
      } else
      {
        // A failed unmap stops with 441 before any mode is written.
        stop(441);
      }
      return true;
    }

    @Override
    public boolean handleOnDeviceDisconnected()
    {
      stop(601);
      return true;
    }

    @Override
    public boolean handleTimeout()
    {
      stop(451);
      return true;
    }
  }

  /**
   * Behaves like the HID communicator's state of the same name. It waits on the HID callback with
   * no practical timeout and stops with 0 on state 2 or 461 on state 0. On a disconnect it
   * unregisters the callback and stops with 601.
   */
  private class StartHidConnectionState extends BleState{
    @Override
    public boolean onEnter()
    {
      mBleAdapter.startHidConnection(mCurrentSession.getSdkDevice(), new ShineDevice.ShineHIDConnectionCallback()
      {
        @Override
        public void onHIDConnectionStateChanged(ShineDevice shineDevice, int newState)
        {
          // 2 = connected, 0 = disconnected
          if (newState == 2)
          {
            mBleAdapter.unregisterHIDConnectionCallback(mCurrentSession.getSdkDevice());
            stop(0);
          } else if (newState == 0)
          {
            mBleAdapter.unregisterHIDConnectionCallback(mCurrentSession.getSdkDevice());
            stop(461);
          }
        }
      });
      return true;
    }

    @Override
    public boolean handleOnDeviceDisconnected()
    {
      mBleAdapter.unregisterHIDConnectionCallback(mCurrentSession.getSdkDevice());
      stop(601);
      return true;
    }

    @Override
    public int getTimeout()
    {
      return Integer.MAX_VALUE;
    }

    @Override
    public boolean handleTimeout()
    {
      return true;
    }
  }

  private class GetHidConnectionState extends BleState
  {

    @Override
    public boolean onEnter()
    {
      mBleAdapter.getHidConnectedDevices();
      return true;
    }

    @Override
    public boolean handleOnRetrieveConnectedDevices(List<ShineDevice> devices)
    {

      for (ShineDevice shineDevice : devices)
      {
        // A device that is already HID-connected ends here with 0, and otherwise a connection is
        // started.
        if (shineDevice.getSerialNumber().equals(mCurrentSession.device.getSerialNumber()))
        {
          stop(0);
          return true;
        }
      }
      gotoState(new StartHidConnectionState());
      return true;
    }

    @Override
    public boolean handleOnDeviceDisconnected()
    {
      stop(601);
      return true;
    }

    @Override
    public boolean handleTimeout()
    {
      stop(451);
      return true;
    }
  }

  private class SetButtonMode extends BleState
  {
    @Override
    public boolean onEnter()
    {
      // The button's integer mode is translated to the SDK enum before it is sent.
      mBleAdapter.setFlashButtonMode(getFlashButtonMode(mCurrentSession.button.getMode()));
      return true;
    }

    /**
     * Maps known mode numbers to FlashButtonMode. Any unlisted value, such as 4 or 6, keeps the
     * TRACKER default, which is the same result as 5. The values 50 to 53, 100, 200 and 1000 all
     * map to CUSTOM_MODE.
     */
    public FlashButtonMode getFlashButtonMode(int mode){
      FlashButtonMode flashMode = FlashButtonMode.TRACKER;
      switch (mode){
        case 1:
          flashMode = FlashButtonMode.SELFIE;
          break;
        case 2:
          flashMode = FlashButtonMode.MUSIC;
          break;
        case 3:
          flashMode = FlashButtonMode.PRESCO;
          break;
        case 5:
          flashMode = FlashButtonMode.TRACKER;
          break;
        case 7:
          flashMode = FlashButtonMode.BOLT_CONTROL;
          break;
        case 50:
        case 51:
        case 52:
        case 53:
        case 100:
        case 200:
        case 1000:
          flashMode = FlashButtonMode.CUSTOM_MODE;
          break;

      }
      return flashMode;
    }

    @Override
    public boolean handleOnSetFlashButtonModeCompleted(boolean success)
    {
      if (success)
      {
        // Only devices not identified as Flash go on to the mapping write and the HID connection
        // steps.
        if (!DeviceIdentifyUtils.isFlash(mCurrentSession.getDevice().getSerialNumber()))
        {
          gotoState(new SetButtonMapping());
        } else
        { // If it's Evlaria Flash, we won't need to mapping event to action
          stop(0);
        }
      } else
      {
        stop(431);
      }
      return true;
    }

    @Override
    public boolean handleOnDeviceDisconnected()
    {
      stop(601);
      return true;
    }

    @Override
    public boolean handleTimeout()
    {
      // A timeout while writing the mode stops with 439, which differs from the 431 used for a
      // reported failure.
      stop(439);
      return true;
    }
  }

  private class SetButtonMapping extends BleState
  {
    @Override
    public boolean onEnter()
    {
      HIDMediaCustomModeSettings settings = getHidMediaCustomModeSettings(mCurrentSession.button);
      if (settings != null)
      {
        mBleAdapter.setCustomMode(settings);
      } else
      {
        // With no triple-tap mapping there is nothing to write, and this ends with the same 471 as
        // a failed write.
        stop(471);
      }
      return true;
    }

    /**
     * Scans the button's mappings in order and builds settings only for the first one with gesture
     * 3. That entry's action gives the key code, which is paired with the fixed triple-tap event
     * and animation. Returns null when the list is empty or has no gesture 3 entry.
     */
    private HIDMediaCustomModeSettings getHidMediaCustomModeSettings(com.obladex.prometheus.link.model.Button button)
    {
      HIDMediaCustomModeSettings settings = null;
      if (!CollectionUtils.isEmpty(button.getMappings().getData()))
      {
        for (com.obladex.prometheus.link.model.Button.MappingData mapping : button.getMappings().getData())
        {
          if (mapping.getGesture() == 3)
          {
            CustomModeEnum.UserEventNumber userEventNumber = CustomModeEnum.UserEventNumber.PLUTO_TRIPLE_TAP;
            CustomModeEnum.AnimNumber animNumber = CustomModeEnum.AnimNumber.TRIPLE_PRESS_SUCCEEDED;
            CustomModeEnum.KeyCode keyCode = getCustomModeKeyCodeByAction(mapping.getAction());
            settings = new HIDMediaCustomModeSettings(userEventNumber, animNumber, keyCode, true);
            break;
          }
        }
      }
      return settings;
    }

    /**
     * Unlisted actions fall back to MEDIA_VOLUME_UP_OR_SELFIE, the same as 104, 201, 202, 505 and
     * 601. Action 401 returns null, which is then passed on as the key code. For example, action
     * 102 gives MEDIA_NEXT_SONG, while 999 gives the volume-up default.
     */
    public CustomModeEnum.KeyCode getCustomModeKeyCodeByAction(int action){
      CustomModeEnum.KeyCode keyCode = CustomModeEnum.KeyCode.MEDIA_VOLUME_UP_OR_SELFIE;
      switch (action){
        case 104:
        case 201:
        case 202:
        case 505:
        case 601:
          keyCode = CustomModeEnum.KeyCode.MEDIA_VOLUME_UP_OR_SELFIE;
          break;
        case 105:
          keyCode = CustomModeEnum.KeyCode.MEDIA_VOLUME_DOWN;
          break;
        case 401:
          keyCode = null;
          break;
        case 303:
          keyCode = CustomModeEnum.KeyCode.KB_B;
          break;
        case 301:
          keyCode = CustomModeEnum.KeyCode.KB_KEY_RIGHT;
          break;
        case 302:
          keyCode = CustomModeEnum.KeyCode.KB_KEY_LEFT;
          break;
        case 102:
          keyCode = CustomModeEnum.KeyCode.MEDIA_NEXT_SONG;
          break;
        case 101:
          keyCode = CustomModeEnum.KeyCode.MEDIA_PLAY_PAUSE;
          break;
        case 103:
          keyCode = CustomModeEnum.KeyCode.MEDIA_PREVIOUS_SONG;
          break;
      }
      return keyCode;
    }

    @Override
    public boolean handleOnSetButtonCustomMode(boolean success)
    {
      if (success)
      {
        // Once the custom mode is written, the HID check decides whether a new HID connection is
        // needed.
        gotoState(new GetHidConnectionState());
      } else
      {
        stop(471);
      }
      return true;
    }

    @Override
    public boolean handleOnDeviceDisconnected()
    {
      stop(601);
      return true;
    }

    @Override
    public boolean handleTimeout()
    {
      // A timeout here stops with 479, while a reported failure stops with 471.
      stop(479);
      return true;
    }
  }

  static class SetLinkButtonTypeSession extends LinkedSession
  {

    /**
     * device is read by the HID states for serial matching, and button supplies the mode and
     * mappings.
     */
    Device device;
    com.obladex.prometheus.link.model.Button button;

    public SetLinkButtonTypeSession(CommunicateMode mode, Device device,
                                    com.obladex.prometheus.link.model.Button button)
    {
      super(mode);
      this.device = device;
      this.button = button;
    }

  }
}

/*
 * Makes sure the linked device is connected as an HID device. After connecting,
 * GetHidConnectionState asks the adapter for the HID-connected devices. It stops with 0 if one of
 * them has the session device's serial number. Otherwise StartHidConnectionState starts an HID
 * connection and waits for the callback, which stops with 0 on state 2 or 461 on state 0. A
 * disconnect in either state stops with 601, and a timeout while listing stops with 451.
 */
package com.obladex.prometheus.link.communicate;

import android.content.Context;

import com.evlaria.ble.shine.ShineDevice;
import com.obladex.prometheus.communite.CommunicateMode;
import com.obladex.prometheus.communite.ble.BleState;
import com.obladex.prometheus.communite.ble.LinkedCommunicator;
import com.obladex.prometheus.device.Device;

import java.util.List;

public class HidConnectionCommunicator extends LinkedCommunicator<HidConnectionCommunicator.HidConnectionSession>
{

  private static final String TAG = HidConnectionCommunicator.class.getSimpleName();

  public HidConnectionCommunicator(Context context)
  {
    super(context);
  }

  @Override
  protected boolean shouldPlayAnimationAfterConnected()
  {
    return false;
  }

  @Override
  protected HidConnectionSession createSession(Object... args)
  {
    // args[0] must be a Device, and its serial number is what the list of connected devices is
    // matched against.
    return new HidConnectionSession(CommunicateMode.START_HID_CONNECTION, (Device) args[0]);
  }

  @Override
  protected BleState getStateAfterConnected()
  {
    return new GetHidConnectionState();
  }

  private class StartHidConnectionState extends BleState
  {

    @Override
    public boolean onEnter()
    {
      mBleAdapter.startHidConnection(mCurrentSession.getSdkDevice(), new ShineDevice.ShineHIDConnectionCallback()
      {
        // Any newState other than 2 or 0 is ignored, so this state keeps waiting for a later
        // change.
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
            // The callback is unregistered on both exit paths, and on disconnect, before stopping.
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
      // No practical timeout applies while waiting, and handleTimeout is a no-op, so only the
      // callback or a disconnect ends this state.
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
        // The first matching serial ends the scan with 0, while an empty list falls through to
        // starting a connection.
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

  static class HidConnectionSession extends LinkedSession
  {

    Device device;

    public HidConnectionSession(CommunicateMode mode, Device device)
    {
      super(mode);
      this.device = device;
    }

  }

}

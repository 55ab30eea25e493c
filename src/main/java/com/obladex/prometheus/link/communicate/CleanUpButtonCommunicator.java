/*
 * Unlinks a button by clearing its event mappings on the device and then removing the Bluetooth
 * bond. Once the base class has connected, UnMappingAllEventsState asks the adapter to unmap all
 * events. On success RemoveBondState removes the bond if there is one and stops with 0. A failed
 * unmap stops with 441. No animation is played after connecting.
 */
package com.obladex.prometheus.link.communicate;

import android.content.Context;

import com.obladex.prometheus.communite.CommunicateMode;
import com.obladex.prometheus.communite.ble.BleState;
import com.obladex.prometheus.communite.ble.LinkedCommunicator;
import com.obladex.prometheus.device.Device;

public class CleanUpButtonCommunicator extends LinkedCommunicator<CleanUpButtonCommunicator.UnLinkButtonSession>
{

  private static final String TAG = CleanUpButtonCommunicator.class.getSimpleName();

  public CleanUpButtonCommunicator(Context context)
  {
    super(context);
  }

  @Override
  protected boolean shouldPlayAnimationAfterConnected()
  {
    return false;
  }

  @Override
  protected UnLinkButtonSession createSession(Object... args)
  {
    // args[0] must be a Device, so a missing or differently typed argument throws before any
    // session is built.
    return new UnLinkButtonSession(CommunicateMode.CLEAN_LINK_BUTTON_MAPPINGS, (Device) args[0]);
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
        gotoState(new RemoveBondState());
      } else
      {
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

  private class RemoveBondState extends BleState
  {

    @Override
    public boolean onEnter()
    {
      // 12 is the bonded state
      if (12 == mCurrentSession.getSdkDevice().getBondState())
      {
        mCurrentSession.getSdkDevice().removeBond();
      }
      // Stops with 0 whether or not a bond was removed, so a device that is already unbonded still
      // ends as a success.
      stop(0);
      return true;
    }

    @Override
    public boolean handleOnDeviceDisconnected()
    {
      stop(601);
      return true;
    }

    @Override
    public int getTimeout()
    {
      // The timeout is effectively unbounded and handleTimeout does nothing, because onEnter has
      // already called stop.
      return Integer.MAX_VALUE;
    }

    @Override
    public boolean handleTimeout()
    {
      return true;
    }
  }

  static class UnLinkButtonSession extends LinkedSession
  {

    Device device;

    public UnLinkButtonSession(CommunicateMode mode, Device device)
    {
      super(mode);
      this.device = device;
    }

  }

}

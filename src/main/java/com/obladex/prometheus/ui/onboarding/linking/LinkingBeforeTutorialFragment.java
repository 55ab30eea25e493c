/*
 * Runs the linking step shown before the tutorial. onCreate either starts linking the candidate
 * device or, when its linkingStatus is 4, fetches the device list from the server and ends the
 * link with a result code. The view shows a linking text with the normal progress view until the
 * controller reports firmware activity through a LinkFlowListener. From there the fragment moves
 * to LinkingTutorialFragment, either after a 2 s delay or at once when a successful update ends,
 * and unregisters its listener.
 */
package com.obladex.prometheus.ui.onboarding.linking;

import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.device.DevicesRequest;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.service.PedometerService;
import com.obladex.prometheus.ui.onboarding.ProgressBarConfiguration;
import com.obladex.prometheus.ui.onboarding.SetupWizardController;
import com.obladex.prometheus.ui.onboarding.ToolbarConfiguration;
import com.obladex.prometheus.ui.onboarding.tutorial.LinkingTutorialFragment;

public class LinkingBeforeTutorialFragment extends LinkStepFragment {
  /**
   * This is the wait, in milliseconds, before moving to the tutorial after a firmware update is
   * skipped or started.
   */
  private static final int DELAY_IN_MILLIS = 2000;

  private LinkingUiConfiguration mLinkingUiConfiguration;
  private ProgressBarConfiguration mProgressBarConfig;
  private SetupWizardController.LinkFlowListener mLinkFlowListener = new SetupWizardController.LinkFlowListener() {
    @Override
    public void onOtaSkip() {
      // The runnable is posted on the view, so this callback relies on the view existing. The
      // listener is only registered between onViewCreated and onDestroyView.
      getView().postDelayed(mNavigateToTutorialRunnable, DELAY_IN_MILLIS);
    }

    @Override
    public void onOtaStart() {
      refreshUi();
      // The tutorial opens 2 s after the update starts, even while the update keeps running.
      // Navigation removes the listener, so this fragment gets no further progress callbacks.
      getView().postDelayed(mNavigateToTutorialRunnable, DELAY_IN_MILLIS);
    }

    @Override
    public void onOtaEnd(boolean result) {
      // On success the pending delayed navigation is cancelled first, so the tutorial is not
      // pushed twice. On failure nothing happens here, and the runnable posted by onOtaStart still
      // fires.
      if (result) {
        getView().removeCallbacks(mNavigateToTutorialRunnable);
        navigateToTutorial();
      }
    }

    @Override
    public void onOtaProgressUpdate(float progress) {
      mSetupWizardController.requestUpdateProgressBar(mProgressBarConfig);
    }
  };
  private Runnable mNavigateToTutorialRunnable = new Runnable() {
    @Override
    public void run() {
      navigateToTutorial();
    }
  };

  RequestListener<DevicesRequest> mDeviceRequests = new RequestListener<DevicesRequest>() {
    @Override
    public void onErrorResponse(VolleyError volleyError) {
      // A failed request ends linking with code 501. A successful one stores the server devices
      // and ends with 0.
      mSetupWizardController.getLinkClient().stopLink(501);
    }

    @Override
    public void onResponse(DevicesRequest response) {
      PedometerService.getInstance().saveDevicesFromServer(response.devices);
      mSetupWizardController.getLinkClient().stopLink(0);
    }
  };

  public static LinkingBeforeTutorialFragment newInstance() {
    LinkingBeforeTutorialFragment fragment = new LinkingBeforeTutorialFragment();
    return fragment;
  }

  @Override
  public void setSetupWizardController(SetupWizardController controller) {
    super.setSetupWizardController(controller);

    // Only the value is overridden; it is read from getOtaProgress each time the controller
    // redraws the bar.
    mProgressBarConfig = new ProgressBarConfiguration(getSetupWizardContext()) {
      @Override
      public int getProgress() {
        return mSetupWizardController.getOtaProgress();
      }
    };
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Device device = mSetupWizardController.getDevice();
    mLinkingUiConfiguration = device.getLinkingUiConfiguration();

    // A candidate with linkingStatus 4 is not linked again. The server list is fetched instead,
    // and mDeviceRequests closes the link from its callbacks.
    if (mSetupWizardController.getCandidateDevice().linkingStatus == 4) {
      APIClient.DeviceApi.listAllDevices(mDeviceRequests);
    } else {
      // Start linking
      mSetupWizardController.getLinkClient().startLink(mSetupWizardController.getCandidateDevice().sdkDevice);

      UserEventManager.sharedInstance().logEvent("m_evlaria_event_new_device_link_try",
          "device", device.getDeviceTypeName());
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    setImagesCenterInside(mLinkingUiConfiguration.shouldBigIconAndAnimationCenterInside());
    setBigIcon(mLinkingUiConfiguration.getDeviceBigIcon());
    int deviceNameId = mLinkingUiConfiguration.getDeviceName();
    String deviceName;
    // A positive id from the configuration wins; otherwise the device's own text is used.
    if (deviceNameId > 0) {
      deviceName = getString(deviceNameId);
    } else {
      deviceName = getDeviceText();
    }
    setStepDescription(String.format(getString(R.string.your_device_is_linking), deviceName));
    setNormalProgressVisible(true);

    mSetupWizardController.addLinkFlowListener(mLinkFlowListener);
  }

  private void refreshUi() {
    int deviceNameId = mLinkingUiConfiguration.getDeviceName();
    String deviceName;
    if (deviceNameId > 0) {
      deviceName = getString(deviceNameId);
    } else {
      deviceName = getDeviceText();
    }
    // The format string takes the device name in two places, and both are filled with the same
    // name.
    setStepDescription(String.format(getString(R.string.device_need_to_update), deviceName, deviceName));
    // Hides the normal progress once an update has started; from then on the bar is driven by
    // onOtaProgressUpdate.
    setNormalProgressVisible(false);
  }

  private String getDeviceText() {
    return getString(mSetupWizardController.getDevice().getDeviceText());
  }

  private void navigateToTutorial() {
    LinkingTutorialFragment fragment = LinkingTutorialFragment.newInstance();
    mSetupWizardController.navigateTo(fragment, null, true);
    // Removing the listener here, not only in onDestroyView, stops OTA callbacks right after the
    // switch.
    mSetupWizardController.removeLinkFlowListener(mLinkFlowListener);
  }

  @Override
  public ToolbarConfiguration getToolbarConfiguration() {
    // A new configuration is built on each call, with no navigation and no next action.
    return new ToolbarConfiguration(getSetupWizardContext()) {
      @Override
      public String getTitle() {
        String title = getSetupWizardContext().getString(R.string.device_setup, getDeviceText());
        return title;
      }

      @Override
      public boolean hasNavigation() {
        return false;
      }

      @Override
      public boolean hasNext() {
        return false;
      }
    };
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    mSetupWizardController.removeLinkFlowListener(mLinkFlowListener);
  }
}

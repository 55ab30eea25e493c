/*
 * Shows the final linking step after the tutorial. Either the device is still updating firmware,
 * with a syncing animation and no button, or it is ready, with a time animation, a finish text and
 * a button that leaves setup. The controller must be set before onCreate: setSetupWizardController
 * builds the toolbar and progress-bar configurations, and onCreate reads the device from the
 * controller. While the view exists a LinkFlowListener is registered. Firmware progress pushes the
 * progress-bar configuration back to the controller, and a successful link result refreshes the
 * toolbar and the body.
 */
package com.obladex.prometheus.ui.onboarding.linking;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.device.DeviceIdentifyUtils;
import com.obladex.prometheus.ui.onboarding.ProgressBarConfiguration;
import com.obladex.prometheus.ui.onboarding.SetupWizardController;
import com.obladex.prometheus.ui.onboarding.ToolbarConfiguration;

public class LinkingAfterTutorialFragment extends LinkStepFragment {
  private LinkingUiConfiguration mLinkingUiConfiguration;
  private Device mDevice;
  private ToolbarConfiguration mToolbarConfig;
  private ProgressBarConfiguration mProgressBarConfig;
  private SetupWizardController.LinkFlowListener mLinkFlowListener = new SetupWizardController.LinkFlowListener() {

    @Override
    public void onOtaProgressUpdate(float progress) {
      // The configuration pulls the current value from getOtaProgress when the controller redraws,
      // so requesting an update is enough.
      mSetupWizardController.requestUpdateProgressBar(mProgressBarConfig);
    }

    @Override
    public void onLinkResult(int error) {
      // Only error 0 changes the screen; any other result leaves the current state shown.
      if (error == 0) {
        mSetupWizardController.requestUpdateToolbar(mToolbarConfig);
        refreshUi();
      }
    }
  };

  public static LinkingAfterTutorialFragment newInstance() {
    LinkingAfterTutorialFragment fragment = new LinkingAfterTutorialFragment();
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mDevice = mSetupWizardController.getDevice();
    mLinkingUiConfiguration = mDevice.getLinkingUiConfiguration();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    setImagesCenterInside(mLinkingUiConfiguration.shouldBigIconAndAnimationCenterInside());

    refreshUi();

    mSetupWizardController.addLinkFlowListener(mLinkFlowListener);
  }

  @Override
  public void setSetupWizardController(SetupWizardController controller) {
    super.setSetupWizardController(controller);

    mToolbarConfig = new ToolbarConfiguration(getSetupWizardContext()) {
      @Override
      public String getTitle() {
        // This is evaluated each time the toolbar is redrawn, so the title flips to the completion
        // text once isReadyToGo turns true.
        if (mSetupWizardController.isReadyToGo()) {
          return getSetupWizardContext().getString(R.string.ota_complete_title);
        } else {
          String title;
          Resources res = getSetupWizardContext().getResources();
          int deviceTextRes = mSetupWizardController.getDevice().getDeviceText();
          // Devices whose serial number passes this check get a generic firmware-update title. All
          // others get their device text put into the format string.
          if (DeviceIdentifyUtils.isSwarovskiShine(getSetupWizardController().getDevice().getSerialNumber())) {
            title = res.getString(R.string.updating_firmware);
          } else {
            title = res.getString(R.string.device_is_updating_format, res.getString(deviceTextRes));
          }
          return title;
        }
      }

      @Override
      public boolean hasNext() {
        return false;
      }
    };

    mProgressBarConfig = new ProgressBarConfiguration(getSetupWizardContext()) {
      @Override
      public boolean hasProgressBar() {
        // The bar is always shown here, unlike in LinkingBeforeTutorialFragment, which only
        // overrides the progress value.
        return true;
      }

      @Override
      public int getProgress() {
        return mSetupWizardController.getOtaProgress();
      }
    };
  }

  @Override
  public ToolbarConfiguration getToolbarConfiguration() {
    return mToolbarConfig;
  }

  @Override
  public ProgressBarConfiguration getProgressBarConfiguration() {
    return mProgressBarConfig;
  }

  private void refreshUi() {
    setBigIcon(mLinkingUiConfiguration.getDeviceBigIcon());

    // A 0 from the configuration, the base-class default, means no override, so the device's own
    // text is used. FlashLinkingUiConfiguration, for example, leaves it at 0.
    int deviceNameRes = mLinkingUiConfiguration.getDeviceName();
    if (deviceNameRes == 0) {
      deviceNameRes = mDevice.getDeviceText();
    }
    if (mSetupWizardController.isReadyToGo()) {
      attemptToPlayAnimation(mLinkingUiConfiguration.getTimeProgressAnimationFrames());
      int descRes = mLinkingUiConfiguration.getLinkingFinishDescription();
      // Configurations that return a positive finish id, as IwcLinkingUiConfiguration does, get
      // that text. The rest get device_ready_info formatted with the device name.
      if (descRes > 0) {
        setStepDescription(getString(descRes));
      } else {
        setStepDescription(String.format(getString(R.string.device_ready_info), getString(deviceNameRes)));
      }
      setSuccessButton(true, getString(R.string.let_us_go));

      // The event is logged on every refresh that finds the device ready, including the one run
      // from onViewCreated.
      UserEventManager.sharedInstance().logEvent("m_evlaria_event_new_device_link_success",
          "device", mDevice.getDeviceTypeName());
    } else {
      attemptToPlayAnimation(mLinkingUiConfiguration.getSyncingAnimationFrames());
      setStepDescription(String.format(getString(R.string.device_still_updating_info), getString(deviceNameRes)));
      // The null text is never read, because the hidden branch of setSuccessButton ignores it.
      setSuccessButton(false, null);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Paired with the add in onViewCreated, so a destroyed view receives no further refreshUi
    // calls.
    mSetupWizardController.removeLinkFlowListener(mLinkFlowListener);
  }
}

/*
 * Supplies the drawable ids, string ids and frame-asset name lists that the linking and tutorial
 * screens read for this device type, overriding the defaults of LinkingUiConfiguration. Each frame
 * list is built on demand by generateAssetNames from an asset folder prefix and a frame count. The
 * int arrays are created anew on every call.
 */
package com.obladex.prometheus.ui.onboarding.linking;

import com.obladex.prometheus.R;

public class FlashLinkingUiConfiguration extends LinkingUiConfiguration {

  @Override
  public int getDeviceBigIcon() {
    return R.drawable.animation_bg_flash;
  }

  @Override
  public int getPrimaryScanningDescription() {
    return R.string.wake_up_flash_text;
  }

  @Override
  public int getSecondaryScanningDescription() {
    return R.string.wake_up_flash_again_text;
  }

  @Override
  public String[] getWakeUpAnimationFrames() {
    return generateAssetNames("sequence/flash_wakeup/", 131);
  }

  @Override
  public int getTutorialPagesCount() {
    return 6;
  }

  /**
   * There are six backgrounds for three titled pages: each page has a plain photo followed by its
   * _blur variant. That matches the count of 6 from getTutorialPagesCount, while titles and
   * descriptions hold three entries.
   */
  @Override
  public int[] getTutorialBackgrounds() {
    return new int[] {
        R.drawable.photo_onboarding_misfitlink,
        R.drawable.photo_onboarding_misfitlink_blur,
        R.drawable.photo_onboarding_sleep,
        R.drawable.photo_onboarding_sleep_blur,
        R.drawable.photo_onboarding_activitytagging,
        R.drawable.photo_onboarding_activitytagging_blur
    };
  }

  @Override
  public int[] getTutorialTitles() {
    return new int[] {
        R.string.control_your_world,
        R.string.wake_up_refreshed,
        R.string.tag_your_activities
    };
  }

  @Override
  public int[] getTutorialDescriptions() {
    return new int[] {
        R.string.tutorial_description_flash_link,
        R.string.tutorial_description_flash_sleep,
        R.string.tutorial_description_flash_tagging
    };
  }

  @Override
  public int[] getTutorialAnimationBackgrounds() {
    return new int[] {
        R.drawable.ic_tutorial_control_your_world,
        R.drawable.ic_tutorial_animation_background,
        R.drawable.ic_tutorial_animation_background
    };
  }

  @Override
  public String[][] getTutorialAnimationFrames() {
   // Slot 0 stays null, so the first tutorial page has no frame sequence and relies on its
   // animation background alone. Slots 1 and 2 hold 160 and 105 frames.
   String[][] frames = new String[3][];
    frames[0] = null;
    frames[1] = generateAssetNames("sequence/flash_sleep/", 160);
    frames[2] = generateAssetNames("sequence/flash_tagging/", 105);
    return frames;
  }

  @Override
  public String[] getSyncingAnimationFrames() {
    // LinkingAfterTutorialFragment plays these while the device is still updating. At the 33 ms
    // frame delay in LinkStepFragment, 150 frames take about 4.95 s per pass.
    return generateAssetNames("sequence/flash_sync/", 150);
  }

  @Override
  public String[] getTimeProgressAnimationFrames() {
    // These are played once the device is ready; 45 frames at 33 ms come to about 1.5 s.
    return generateAssetNames("sequence/flash_time/", 45);
  }
}

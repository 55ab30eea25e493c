package com.obladex.prometheus.ui.onboarding.linking;

import com.obladex.prometheus.R;

/**
 * Swarovski variant of the Shine linking setup that replaces the name, icon, primary scanning
 * text, tutorial content and finish text. The syncing and time-progress frames are inherited from
 * ShineLinkingUiConfiguration, and any other getter, such as the secondary scanning text, comes
 * from further up the hierarchy.
 */
public class SwarovskiLinkingUiConfiguration extends ShineLinkingUiConfiguration {
  @Override
  public int getDeviceName() {
    return R.string.linking_device_name_swarovski;
  }

  @Override
  public int getDeviceBigIcon() {
    return R.drawable.animation_bg_swarovski;
  }

  @Override
  public int getPrimaryScanningDescription() {
    return R.string.scanning_description_swarovski;
  }

  @Override
  public int getTutorialPagesCount() {
    // Six pages with six backgrounds, against three titles, three descriptions, three animation
    // backgrounds and three frame slots.
    return 6;
  }

  @Override
  public int[] getTutorialBackgrounds() {
    int[] backgrounds = new int[]{
        R.drawable.photo_onboarding_sleep,
        R.drawable.photo_onboarding_sleep_blur,
        R.drawable.photo_onboarding_phone,
        R.drawable.photo_onboarding_phone_blur,
        R.drawable.photo_onboarding_misfitlink,
        R.drawable.photo_onboarding_misfitlink_blur
    };

    return backgrounds;
  }

  @Override
  public int[] getTutorialTitles() {
    int[] titles = new int[]{
        R.string.wake_up_refreshed,
        R.string.get_your_notifications,
        R.string.control_your_world
    };

    return titles;
  }

  @Override
  public int[] getTutorialDescriptions() {
    int[] descriptions = new int[]{
        R.string.tutorial_description_swarovski_spa,
        R.string.tutorial_description_swarovski_notification_spa,
        R.string.tutorial_description_swarovski_link_spa
    };

    return descriptions;
  }

  @Override
  public int[] getTutorialAnimationBackgrounds() {
    return new int[]{R.drawable.ic_tutorial_animation_background, R.drawable.ic_tutorial_animation_background, R.drawable.ic_tutorial_control_your_world};
  }

  @Override
  public String[][] getTutorialAnimationFrames() {
    // Only the middle slot has frames, 67 from swarovski_notifications; the first and last are
    // null, and the last slot's animation background is the control-your-world icon instead of the
    // plain one.
    String[][] frames = new String[][]{
        null,
        generateAssetNames("sequence/swarovski_notifications/", 67),
        null
    };

    return frames;
  }

  @Override
  public int getLinkingFinishDescription() {
    return R.string.linking_finish_description_swarovski_spa;
  }
}

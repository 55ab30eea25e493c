/*
 * Supplies the linking icon, tutorial content and animation frame lists for this device type, on
 * top of LinkingUiConfiguration. It declares four tutorial pages with four backgrounds, two
 * titles, two descriptions and two animation backgrounds. SwarovskiLinkingUiConfiguration extends
 * it and reuses its syncing and time-progress frames.
 */
package com.obladex.prometheus.ui.onboarding.linking;

import com.obladex.prometheus.R;

public class ShineLinkingUiConfiguration extends LinkingUiConfiguration {
  @Override
  public int getDeviceBigIcon() {
    return R.drawable.animation_bg_shine;
  }

  @Override
  public int getTutorialPagesCount() {
    return 4;
  }

  @Override
  public int[] getTutorialBackgrounds() {
    int[] backgrounds = new int[]{
        R.drawable.photo_onboarding_sleep,
        R.drawable.photo_onboarding_sleep_blur,
        R.drawable.photo_onboarding_activitytagging,
        R.drawable.photo_onboarding_activitytagging_blur
    };

    return backgrounds;
  }

  @Override
  public int[] getTutorialTitles() {
    int[] titles = new int[]{
        R.string.wake_up_refreshed,
        R.string.tag_your_activities
    };

    return titles;
  }

  @Override
  public int[] getTutorialDescriptions() {
    int[] descriptions = new int[]{
        R.string.tutorial_description_shine_sleep,
        R.string.tutorial_description_shine_tagging
    };

    return descriptions;
  }

  @Override
  public int[] getTutorialAnimationBackgrounds() {
    return new int[]{R.drawable.ic_tutorial_animation_background, R.drawable.ic_tutorial_animation_background};
  }

  @Override
  public String[][] getTutorialAnimationFrames() {
    // Three slots with null in the first and third, so only the second carries frames, 20 of them
    // from the shine_tagging folder.
    String[][] frames = new String[][]{
        null,
        generateAssetNames("sequence/shine_tagging/", 20),
        null
    };

    return frames;
  }

  @Override
  public String[] getSyncingAnimationFrames() {
    // Inherited unchanged by SwarovskiLinkingUiConfiguration, as are the time-progress frames
    // below.
    return generateAssetNames("sequence/shine_sync/", 156);
  }

  @Override
  public String[] getTimeProgressAnimationFrames() {
    return generateAssetNames("sequence/shine_time/", 54);
  }
}

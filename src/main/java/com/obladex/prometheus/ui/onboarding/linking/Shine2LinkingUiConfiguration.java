/*
 * Supplies the icon, scanning texts, tutorial content and animation frame lists for this device
 * type's linking screens, overriding LinkingUiConfiguration. Each animation is given as an asset
 * folder and a frame count passed to the inherited generateAssetNames. The tutorial data declares
 * six pages and six backgrounds, with three entries in each of titles, descriptions, animation
 * backgrounds and frame sets.
 */
package com.obladex.prometheus.ui.onboarding.linking;

import com.obladex.prometheus.R;

public class Shine2LinkingUiConfiguration extends LinkingUiConfiguration {

  @Override
  public int getDeviceBigIcon() {
    return R.drawable.animation_bg_shine2;
  }

  @Override
  public int getSecondaryScanningDescription() {
    return R.string.wake_up_pluto_again_text;
  }

  @Override
  public int getPrimaryScanningDescription() {
    return R.string.wake_up_pluto_text;
  }

  @Override
  public String[] getWakeUpAnimationFrames() {
    // 330 frames, the longest sequence here; the syncing and time animations use 190 and 105.
    return generateAssetNames("sequence/shine2_wakeup/", 330);
  }

  @Override
  public int getTutorialPagesCount() {
    return 6;
  }

  @Override
  public int[] getTutorialBackgrounds() {
    // Plain and blurred photos alternate, giving three pairs, the same count as the titles below.
    int[] backgrounds = new int[]{
        R.drawable.photo_onboarding_sleep,
        R.drawable.photo_onboarding_sleep_blur,
        R.drawable.photo_onboarding_misfitmove,
        R.drawable.photo_onboarding_misfitmove_blur,
        R.drawable.photo_onboarding_phone,
        R.drawable.photo_onboarding_phone_blur
    };

    return backgrounds;
  }

  @Override
  public int[] getTutorialTitles() {
    int[] titles = new int[]{
        R.string.wake_up_refreshed,
        R.string.move_more,
        R.string.get_your_calls,
    };

    return titles;
  }

  @Override
  public int[] getTutorialDescriptions() {
    int[] descriptions = new int[]{
        R.string.tutorial_description_shine2_sleep,
        R.string.tutorial_description_shine2_move,
        R.string.tutorial_description_shine2_notification
    };

    return descriptions;
  }

  @Override
  public int[] getTutorialAnimationBackgrounds() {
    return new int[]{R.drawable.ic_tutorial_alarm, R.drawable.ic_tutorial_animation_background,
        R.drawable.ic_tutorial_animation_background};
  }
  @Override
  public String[][] getTutorialAnimationFrames() {
    // Three frame sets, the same count as titles, descriptions and animation backgrounds; unlike
    // the other configurations, every entry is non-null.
    String[][] frames = new String[][]{
        generateAssetNames("sequence/shine2_sleep/", 161),
        generateAssetNames("sequence/shine2_move/", 180),
        generateAssetNames("sequence/shine2_call/", 66),
    };

    return frames;
  }

  @Override
  public String[] getSyncingAnimationFrames() {
    return generateAssetNames("sequence/shine2_sync/", 190);
  }

  @Override
  public String[] getTimeProgressAnimationFrames() {
    return generateAssetNames("sequence/shine2_time/", 105);
  }
}

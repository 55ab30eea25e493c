/*
 * Gives this device type its linking and tutorial resources, with the big icon and animation
 * scaled CENTER_INSIDE. It leaves the syncing, time-progress and wake-up frame lists at the base
 * default of null, so attemptToPlayAnimation starts no frame animation for it. The secondary
 * scanning text stays at the base default of 0.
 */
package com.obladex.prometheus.ui.onboarding.linking;

import com.obladex.prometheus.R;

public class IwcLinkingUiConfiguration extends LinkingUiConfiguration {

  @Override
  public int getDeviceBigIcon() {
    return R.drawable.animation_bg_iwc;
  }

  @Override
  public boolean shouldBigIconAndAnimationCenterInside() {
    return true;
  }

  @Override
  public int getPrimaryScanningDescription() {
    return R.string.wake_up_iwc_text;
  }

  @Override
  public int getTutorialPagesCount() {
    return 6;
  }

  @Override
  public int[] getTutorialBackgrounds() {
    return new int[] {
        R.drawable.photo_onboarding_iwc_gforce,
        R.drawable.photo_onboarding_iwc_gforce_blur,
        R.drawable.photo_onboarding_sleep,
        R.drawable.photo_onboarding_sleep_blur,
        R.drawable.photo_onboarding_misfitlink,
        R.drawable.photo_onboarding_misfitlink_blur
    };
  }

  @Override
  public int[] getTutorialTitles() {
    return new int[] {
        R.string.tutorial_title_iwc_gforce,
        R.string.tutorial_title_iwc_sleep,
        R.string.control_your_world
    };
  }

  @Override
  public int[] getTutorialDescriptions() {
    return new int[] {
        R.string.tutorial_description_iwc_gforce,
        R.string.tutorial_description_iwc_sleep,
        R.string.tutorial_description_iwc_link
    };
  }

  @Override
  public int[] getTutorialAnimationBackgrounds() {
    return new int[] {
        R.drawable.ic_tutorial_anim_bg_iwc,
        R.drawable.ic_tutorial_anim_bg_iwc,
        R.drawable.ic_tutorial_anim_bg_iwc
    };
  }

  /**
   * All three rows are null, so no tutorial page has a frame sequence; only the animation
   * backgrounds are given.
   */
  @Override
  public String[][] getTutorialAnimationFrames() {
    return new String[3][];
  }

  /**
   * Being a positive id, this replaces the formatted device_ready_info text in
   * LinkingAfterTutorialFragment.
   */
  @Override
  public int getLinkingFinishDescription() {
    return R.string.linking_finish_description_iwc;
  }
}

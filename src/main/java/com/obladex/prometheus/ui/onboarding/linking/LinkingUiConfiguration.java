/*
 * Base for per-device linking screen settings. Resource getters default to 0 and frame-list
 * getters to null. The tutorial getters are abstract, so each device type must supply them. The
 * linking fragments read 0 as "use the fallback text" and null frames as "play nothing".
 */
package com.obladex.prometheus.ui.onboarding.linking;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.obladex.prometheus.common.utils.FrameAnimationUtil;

public abstract class LinkingUiConfiguration {

  public int getDeviceName() {
    return 0;
  }

  /**
   * This throws unless overridden. Both linking fragments call it, so any configuration they
   * receive needs its own icon.
   */
  @DrawableRes
  public int getDeviceBigIcon() {
    throw new IllegalArgumentException("Not supported.");
  }

  public boolean shouldBigIconAndAnimationCenterInside() {
    return false;
  }

  @StringRes
  public int getPrimaryScanningDescription() {
    return 0;
  }

  @StringRes
  public int getSecondaryScanningDescription() {
    return 0;
  }

  public String[] getWakeUpAnimationFrames() {
    return null;
  }

  public abstract int getTutorialPagesCount();

  public abstract int[] getTutorialBackgrounds();

  public abstract int[] getTutorialTitles();

  public abstract int[] getTutorialDescriptions();

  public abstract int[] getTutorialAnimationBackgrounds();

  public abstract String[][] getTutorialAnimationFrames();

  public String[] getSyncingAnimationFrames() {
    return null;
  }

  public String[] getTimeProgressAnimationFrames() {
    return null;
  }

  public int getLinkingFinishDescription() {
    return 0;
  }

  /**
   * Subclasses build their frame lists through this from an asset folder prefix and a frame count,
   * by way of FrameAnimationUtil.
   */
  protected static String[] generateAssetNames(String prefix, int frameCount) {
    return FrameAnimationUtil.getAssetNames(prefix, frameCount);
  }
}

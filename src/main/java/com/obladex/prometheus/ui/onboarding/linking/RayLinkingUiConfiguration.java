/*
 * Supplies the Ray device's resources for the linking and onboarding screens: its big icon,
 * scanning text, tutorial images and texts, and the frame-name arrays for the wake-up, tutorial,
 * sync and activity animations. Each frame array comes from generateAssetNames, given an asset
 * folder prefix and a frame count. The tutorial backgrounds have eight entries, matching
 * getTutorialPagesCount. The titles, descriptions, animation backgrounds and animation frames have
 * four entries each and line up by index.
 */
package com.obladex.prometheus.ui.onboarding.linking;

import com.obladex.prometheus.R;

public class RayLinkingUiConfiguration extends LinkingUiConfiguration {
    @Override
    public int getDeviceBigIcon() {
        return R.drawable.animation_bg_ray;
    }

    @Override
    public boolean shouldBigIconAndAnimationCenterInside() {
        return true;
    }

    @Override
    public int getPrimaryScanningDescription() {
        return R.string.wake_up_ray_text;
    }

    @Override
    public String[] getWakeUpAnimationFrames() {
        // The wake-up sequence uses 235 frames from this folder, far more than the 31 or 32 used
        // by each tutorial sequence.
        return generateAssetNames("sequence/ray_wakeup/", 235);
    }

    @Override
    public int getTutorialPagesCount() {
        return 8;
    }
    
    @Override
    public int[] getTutorialBackgrounds() {
        // Entries come in pairs, a photo followed by its blurred variant, which gives eight
        // entries for four topics, the same as getTutorialPagesCount.
        return new int[] {
            R.drawable.photo_onboarding_sleep,
            R.drawable.photo_onboarding_sleep_blur,
            R.drawable.photo_onboarding_misfitmove,
            R.drawable.photo_onboarding_misfitmove_blur,
            R.drawable.photo_onboarding_phone,
            R.drawable.photo_onboarding_phone_blur,
            R.drawable.photo_onboarding_misfitlink,
            R.drawable.photo_onboarding_misfitlink_blur
        };
    }

    @Override
    public int[] getTutorialTitles() {
        // Index i here lines up with index i of the descriptions, the animation backgrounds and
        // the animation frames.
        return new int[] {
            R.string.wake_up_refreshed,
            R.string.move_more,
            R.string.get_your_notifications,
            R.string.control_your_world
        };
    }

    @Override
    public int[] getTutorialDescriptions() {
        return new int[] {
            R.string.tutorial_description_ray_sleep,
            R.string.tutorial_description_ray_move,
            R.string.tutorial_description_ray_notification,
            R.string.tutorial_description_ray_link
        };
    }

    @Override
    public int[] getTutorialAnimationBackgrounds() {
        // The first three pages share one animation background, and the fourth has its own static
        // image.
        return new int[] {
            R.drawable.ic_tutorial_anim_bg_ray,
            R.drawable.ic_tutorial_anim_bg_ray,
            R.drawable.ic_tutorial_anim_bg_ray,
            R.drawable.ic_tutorial_control_your_world_ray
        };
    }

    @Override
    public String[][] getTutorialAnimationFrames() {
        // Index 3 is null, so the fourth page has no frame sequence and only its static background
        // from getTutorialAnimationBackgrounds.
        return new String[][] {
            generateAssetNames("sequence/ray_sleep/", 32),
            generateAssetNames("sequence/ray_move/", 31),
            generateAssetNames("sequence/ray_notifications/", 32),
            null
        };
    }

    @Override
    public String[] getSyncingAnimationFrames() {
        return generateAssetNames("sequence/ray_sync/", 32);
    }

    @Override
    public String[] getTimeProgressAnimationFrames() {
        return generateAssetNames("sequence/ray_activity/", 111);
    }
}

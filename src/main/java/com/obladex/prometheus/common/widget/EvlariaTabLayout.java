/*
 * TabLayout whose selected-tab indicator and tab text colors switch between a regular and an
 * inverse pair. The choice depends on which tab is selected and on state the caller pushes in.
 * updateTabStyle picks the pair for a position, and changeTabStyle resolves it through the current
 * skin and remembers the resource ids. onSkinChanged reapplies those ids, so a skin switch keeps
 * the same pair. The zoom flags and session type take effect only on the next updateTabStyle call.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elvishew.okskin.OkSkin;
import com.elvishew.okskin.Skin;
import com.elvishew.okskin.skinaware.SkinAware;
import com.obladex.prometheus.R;
import com.obladex.prometheus.database.SocialProfileService;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.skin.SkinManager;

public class EvlariaTabLayout extends TabLayout implements SkinAware {

    public EvlariaTabLayout(Context context) {
        super(context);
    }

    public EvlariaTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvlariaTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Color resource ids last applied; they stay zero until changeTabStyle first runs, which
     * onSkinChanged checks.
     */
    private int mLastTabBackgroundId;
    private int mLastTabTextColorId;
    private int mHomeSessionType;
    private boolean isProfileZoomReaveled;
    private boolean isHomeZoomReaveled;

    /**
     * The onboarding config and the current profile handle are read before the switch for every
     * position. A current profile must therefore exist even though only position 3 uses them.
     * Positions other than 0 to 3 leave the colors unchanged.
     */
    public void updateTabStyle(int position){
        int onboardingConfig = SocialProfileService.getDefault().getOnboardingConfig();
        String handle = ProfileService.getInstance().getCurrentProfile().getHandle();

        switch (position){
            case 0:
                SkinManager skinManager = SkinManager.getInstance(getContext());
                boolean isHomeBackgroundLight = skinManager.isHomeBackgroundLight(skinManager.getCurrentSkin());

                // a light home background with session type 0, or a revealed home zoom, uses the regular colors
                if ((isHomeBackgroundLight && (mHomeSessionType == 0)) || isHomeZoomReaveled) {
                    changeTabStyle(R.color.tabIndicatorColor, R.color.tab_text_color_accent);
                } else {
                    changeTabStyle(R.color.tabIndicatorColorInverse, R.color.tab_text_color_accent_inverse);
                }
                break;
            case 1:
            case 2:
                changeTabStyle(R.color.tabIndicatorColor, R.color.tab_text_color_accent);
                break;
            case 3:
                // Profile tab: inverse colors only when onboarding counts as complete, a handle
                // exists and the profile zoom is not revealed.
                boolean isOnboardingComplished = checkOnboarding(onboardingConfig);

                if (isOnboardingComplished && (handle != null)) {
                    if (isProfileZoomReaveled) {
                        changeTabStyle(R.color.tabIndicatorColor, R.color.tab_text_color_accent);
                    } else {
                        changeTabStyle(R.color.tabIndicatorColorInverse, R.color.tab_text_color_accent_inverse);
                    }
                } else {
                    changeTabStyle(R.color.tabIndicatorColor, R.color.tab_text_color_accent);
                }
                break;
        }
    }

    /**
     * Configs 0 and 2 count as complete; 1 and any other value do not.
     */
    private boolean checkOnboarding(int onboardingConfig){
        boolean isCompleted = false;
        switch (onboardingConfig) {
            case 0:
                isCompleted = true;
                break;
            case 1:
                isCompleted = false;
                break;
            case 2:
                isCompleted = true;
                break;
        }
        return isCompleted;
    }

    private void changeTabStyle(@ColorRes int indicatorColorId, @ColorRes int textColorId){
        mLastTabBackgroundId = indicatorColorId;
        mLastTabTextColorId = textColorId;

        setSelectedTabIndicatorColor(OkSkin.getColorOrFallback(getContext(), indicatorColorId));

        setTabTextColors(OkSkin.getColorStateListOrFallback(getContext(), textColorId));
    }

    @Override
    public void setTabTextColors(@Nullable ColorStateList textColor) {
        for (int i = 0; i < getTabCount(); i++) {
            TabLayout.Tab tab = getTabAt(i);
            TextView tv = (TextView) tab.getCustomView().findViewById(android.R.id.text1);
            tv.setTextColor(textColor);
        }
    }

    public void setProfileZoomReaveled(boolean isZoomReaveled){
        isProfileZoomReaveled = isZoomReaveled;
    }

    public void setHomeZoomReaveled(boolean isZoomReaveled){
        isHomeZoomReaveled = isZoomReaveled;
    }

    public void setHomeSessionType(int sessionType) {
        mHomeSessionType = sessionType;
    }

    @Override
    public void onSkinChanged(Skin skin) {
        // Skipped before any style has been applied, since 0 is not a valid resource id.
        if (mLastTabBackgroundId != 0) {
            changeTabStyle(mLastTabBackgroundId, mLastTabTextColorId);
        }
    }
}

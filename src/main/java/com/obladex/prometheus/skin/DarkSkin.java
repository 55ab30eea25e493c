/*
 * Dark skin in which two static tables drive the BaseSkin hooks. RES_LINK points some colors at
 * another color before mapping, and RES_MAP swaps a color or drawable id for a dark counterpart
 * that is loaded directly from the app resources. Ids found in neither table fall through to
 * BaseSkin, so color_activity and tabIndicatorColor still link to colorAccent. A few ids are
 * special-cased in getDrawable and getColor before any table lookup. IwcSkin extends this class
 * and puts its own map in front of this one.
 */
package com.obladex.prometheus.skin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.SparseIntArray;

import com.elvishew.okskin.exception.ColorNotFoundException;
import com.elvishew.okskin.exception.DrawableNotFoundException;
import com.obladex.prometheus.R;

public class DarkSkin extends BaseSkin {

    /**
     * Keys and values are resource ids. SparseIntArray.get returns 0 for an absent key, and the
     * lookups below treat that as no entry.
     */
    private static final SparseIntArray RES_LINK = new SparseIntArray();
    private static SparseIntArray RES_MAP = new SparseIntArray();
    static {
        // Linked ids are mapped afterwards, so this one resolves through cardForegroundColor to
        // cardForegroundColorDark.
        RES_LINK.put(R.color.session_card_activity_content_background,
                R.color.cardForegroundColor);
        // colorAccent has no RES_MAP entry, so after linking this color is handed to InAppSkin as
        // colorAccent.
        RES_LINK.put(R.color.session_card_activity_number_value_text,
                R.color.colorAccent);
        RES_LINK.put(R.color.notable_card_activity_background,
                R.color.cardForegroundColor);

        RES_MAP.put(R.color.home_reveal, R.color.home_reveal_dark);
        RES_MAP.put(R.color.profile_reveal, R.color.profile_reveal_dark);
        RES_MAP.put(R.color.toolbarTitleColor, R.color.toolbarTitleColorDark);
        RES_MAP.put(R.color.toolbarTitleColorInverse, R.color.toolbarTitleColorInverseDark);
        RES_MAP.put(R.color.toolbarNavigationColor, R.color.toolbarNavigationColorDark);
        RES_MAP.put(R.color.toolbarNavigationColorInverse, R.color.toolbarNavigationColorInverseDark);
        RES_MAP.put(R.color.wearing_position_item_text, R.color.wearing_position_item_text_dark);

        RES_MAP.put(R.color.windowBackgroundColor, R.color.windowBackgroundColorDark);
        RES_MAP.put(R.color.cardForegroundColor, R.color.cardForegroundColorDark);
        RES_MAP.put(R.color.colorAccentInverse, R.color.colorAccentInverseDark);
        RES_MAP.put(R.color.buttonColorAccent, R.color.buttonColorAccentDark);

        RES_MAP.put(R.color.colorSwitchThumbNormal, R.color.colorSwitchThumbNormalDark);
        RES_MAP.put(R.color.colorDivider, R.color.colorDividerDark);
        RES_MAP.put(R.color.primaryText, R.color.primaryTextDark);
        RES_MAP.put(R.color.secondaryText, R.color.secondaryTextDark);
        RES_MAP.put(R.color.primary_text, R.color.primary_text_dark);

        RES_MAP.put(R.color.remaining_card_background_tint, R.color.remaining_card_background_tint_dark);

        RES_MAP.put(R.color.session_card_number_unit_text, R.color.session_card_number_unit_text_dark);

        RES_MAP.put(R.color.social_leaderboard_progress, R.color.social_leaderboard_progress_dark);

        RES_MAP.put(R.color.home_title, R.color.home_title_zoomed);
        RES_MAP.put(R.color.social_title, R.color.social_title_dark);
        RES_MAP.put(R.color.social_top_bar, R.color.social_top_bar_dark);
        RES_MAP.put(R.color.device_title, R.color.device_title_dark);
        RES_MAP.put(R.color.device_top_bar, R.color.device_top_bar_dark);
        RES_MAP.put(R.color.profile_title, R.color.profile_title_zoomed);

        RES_MAP.put(R.color.menuIcon, R.color.menuIconDark);

        // Drawable ids share this table with color ids. Each key is a distinct resource id, and
        // the value is the resource actually loaded.
        RES_MAP.put(R.drawable.ic_home_spinner_dark, R.drawable.ic_home_spinner);
        RES_MAP.put(R.drawable.ic_menu_today, R.drawable.ic_menu_day_light);
        RES_MAP.put(R.drawable.ic_menu_week_dark, R.drawable.ic_menu_week_light);
        RES_MAP.put(R.drawable.ic_menu_month_dark, R.drawable.ic_menu_month_light);
        RES_MAP.put(R.drawable.ic_menu_yesterday, R.drawable.ic_menu_yesterday_light);
        RES_MAP.put(R.drawable.ic_menu_worldfeed, R.drawable.ic_menu_worldfeed_light);
        RES_MAP.put(R.drawable.ic_social_spinner, R.drawable.ic_social_spinner_light);

        RES_MAP.put(R.drawable.ic_add_device, R.drawable.ic_add_device_dark);

        // As RES_MAP entries, these backgrounds are loaded from the app resources as-is and never
        // reach InAppSkin.
        RES_MAP.put(R.color.summaryActivityBgColor, R.color.cardForegroundColorDark);
        RES_MAP.put(R.color.summaryNormalBgColor, R.color.cardForegroundColorDark);

        RES_MAP.put(R.color.activityTabTriangleColor, R.color.cardForegroundColorDark);
    }

    public DarkSkin(Context context, String skinName) {
        super(context, skinName);
    }

    @Override
    public Drawable getDrawable(@DrawableRes int drawableResId) throws DrawableNotFoundException {
        // Checked before the map, so these two drawables bypass RES_MAP and InAppSkin.
        if (drawableResId == R.drawable.profile_background || drawableResId == R.drawable.home_background) {
            return ContextCompat.getDrawable(getContext(), R.drawable.story_background_dark);
        }
        return super.getDrawable(drawableResId);
    }

    @Override
    public int getColor(@ColorRes int colorResId) throws ColorNotFoundException {
        if (colorResId == R.color.plusIconColorAccent) {
            // The plus icon is drawn in black on the dark skin
            return ContextCompat.getColor(getContext(), R.color.black);
        }
        // Every other color goes through BaseSkin's link-then-map lookup.
        return super.getColor(colorResId);
    }

    @Override
    protected int getLinkedResId(int resId) {
        // A RES_LINK hit is returned without also consulting BaseSkin's links.
        int linkedResId = RES_LINK.get(resId);
        if (linkedResId == 0) {
            linkedResId = super.getLinkedResId(resId);
        }
        return linkedResId;
    }

    @Override
    protected int getMappedResId(int resId) {
        // IwcSkin calls this through super after its own map, so this table is the second level
        // and BaseSkin's zero is the last.
        int mappedResId = RES_MAP.get(resId);
        if (mappedResId == 0) {
            mappedResId = super.getMappedResId(resId);
        }
        return mappedResId;
    }
}

/*
 * Variant of the dark skin that swaps three circle progress drawables, gives the home screen a
 * plain black background and paints the sleep and weight card backgrounds with the skin's card
 * foreground color. Its own RES_MAP is searched first, then DarkSkin's map.
 */
package com.obladex.prometheus.skin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.util.SparseIntArray;

import com.elvishew.okskin.exception.ColorNotFoundException;
import com.elvishew.okskin.exception.DrawableNotFoundException;
import com.obladex.prometheus.R;

public class IwcSkin extends DarkSkin {

    /**
     * Separate from DarkSkin's private RES_MAP of the same name, and each class consults only its
     * own table.
     */
    private static SparseIntArray RES_MAP = new SparseIntArray();
    static {
        RES_MAP.put(R.drawable.circle_progress_activity_background,
                R.drawable.circle_progress_activity_background_skin_iwc);
        RES_MAP.put(R.drawable.circle_progress_sleep_background,
                R.drawable.circle_progress_sleep_background_skin_iwc);
        RES_MAP.put(R.drawable.circle_progress,
                R.drawable.circle_progress_skin_iwc);
    }

    public IwcSkin(Context context, String skinName) {
        super(context, skinName);
    }

    @Override
    public Drawable getDrawable(@DrawableRes int drawableResId) throws DrawableNotFoundException {
        // Only home_background changes here, so profile_background still gets DarkSkin's
        // story_background_dark.
        if (drawableResId == R.drawable.home_background) {
            // Use solid color background as default wallpaper for iwc
            return new ColorDrawable(Color.BLACK);
        }
        return super.getDrawable(drawableResId);
    }

    @Override
    public int getColor(@ColorRes int colorResId) throws ColorNotFoundException {
        // cardForegroundColor is resolved through this skin's own getColor, so DarkSkin's map
        // turns it into cardForegroundColorDark.
        if (colorResId == R.color.session_card_sleep_content_background
                || colorResId == R.color.session_card_weight_content_background) {
            // Sleep and weight cards use the card foreground color
            return getColorOrFallback(R.color.cardForegroundColor);
        }
        return super.getColor(colorResId);
    }

    @Override
    protected int getMappedResId(int resId) {
        // This table holds only drawables, so color lookups always fall through to DarkSkin.
        int mappedResId = RES_MAP.get(resId);
        if (mappedResId == 0) {
            mappedResId = super.getMappedResId(resId);
        }
        return mappedResId;
    }
}

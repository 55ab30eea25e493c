package com.obladex.prometheus.ui;

import android.content.Context;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.ThemeUtils;

public class HomeScreenDimensionUtils {
    // Calculate top bar height by adding action bar size & extra height of 48dp.
    public static int getTopBarHeight(Context context) {
        int currentHeight;
        currentHeight = ThemeUtils.getThemeAttrDimension(context, R.attr.actionBarSize);
        // Converts 48dp to pixels, e.g. 48 × 2.0 = 96 px. At density 1.33 the 63.84 is truncated
        // to 63.
        currentHeight += (int) (48 * context.getResources().getDisplayMetrics().density);
        return currentHeight;
    }
}

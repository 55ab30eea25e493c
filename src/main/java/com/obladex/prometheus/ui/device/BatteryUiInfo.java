/*
 * Maps a battery level to the icon, label and label color for showing it. The constructor picks a
 * band by checking the upper limits from lowest to highest, and the first band whose limit is at
 * least the level wins. Results go into public resource-id fields that callers read directly.
 */
package com.obladex.prometheus.ui.device;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.obladex.prometheus.R;

public class BatteryUiInfo {
    /**
     * Levels at or below this value count as unknown and take the same full-battery icon, text and
     * color as levels above 94.
     */
    private static final int BATTERY_UNKNOWN = -1;
    private static final int BATTERY_UPPER_LIMIT_10 = 10;
    private static final int BATTERY_UPPER_LIMIT_25 = 25;
    private static final int BATTERY_UPPER_LIMIT_39 = 39;
    private static final int BATTERY_UPPER_LIMIT_59 = 59;
    private static final int BATTERY_UPPER_LIMIT_79 = 79;
    private static final int BATTERY_UPPER_LIMIT_94 = 94;

    @DrawableRes
    public int icon;
    @StringRes
    public int text;
    @ColorRes
    public int textColor;

    /**
     * Bands are inclusive at the top. For example, 25 gives the 25 icon with very-low text in red,
     * 26 gives the 39 icon with low text in yellow, and 95 or more gives the full band. Levels
     * from 0 to 25 all show red very-low text.
     */
    public BatteryUiInfo(int batteryLevel) {
        if (batteryLevel <= BATTERY_UNKNOWN) {
            icon = R.drawable.ic_battery_100;
            text = R.string.battery_full;
            textColor = R.color.battery_green;
        } else if (batteryLevel <= BATTERY_UPPER_LIMIT_10) {
            icon = R.drawable.ic_battery_10;
            text = R.string.battery_very_low;
            textColor = R.color.battery_red;
        } else if (batteryLevel <= BATTERY_UPPER_LIMIT_25) {
            icon = R.drawable.ic_battery_25;
            text = R.string.battery_very_low;
            textColor = R.color.battery_red;
        } else if (batteryLevel <= BATTERY_UPPER_LIMIT_39) {
            icon = R.drawable.ic_battery_39;
            text = R.string.battery_low;
            textColor = R.color.battery_yellow;
        } else if (batteryLevel <= BATTERY_UPPER_LIMIT_59) {
            icon = R.drawable.ic_battery_59;
            text = R.string.battery_medium;
            textColor = R.color.battery_green;
        } else if (batteryLevel <= BATTERY_UPPER_LIMIT_79) {
            icon = R.drawable.ic_battery_79;
            text = R.string.battery_high;
            textColor = R.color.battery_green;
        } else if (batteryLevel <= BATTERY_UPPER_LIMIT_94) {
            icon = R.drawable.ic_battery_94;
            text = R.string.battery_high;
            textColor = R.color.battery_green;
        } else {
            icon = R.drawable.ic_battery_100;
            text = R.string.battery_full;
            textColor = R.color.battery_green;
        }
    }
}

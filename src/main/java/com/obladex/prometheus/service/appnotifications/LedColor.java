/*
 * Defines the integer codes for LED colors: six assignable colors 1 to 6, UNKNOWN 0, and separate
 * defaults 100 and 101 used for calls and texts. Codes convert either to the byte value for the
 * LED or to a display ARGB color read from resources, with a half-transparent variant for disabled
 * items. LedColorValue is checked only by annotation tools at build time; at run time an unlisted
 * value just throws in the conversion methods.
 */
package com.obladex.prometheus.service.appnotifications;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.v4.content.ContextCompat;

import com.obladex.prometheus.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LedColor {

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({UNKNOWN, BLUE, YELLOW, ORANGE, PURPLE, GREEN, PINK, CALL_DEFAULT, TEXT_DEFAULT})
    public @interface LedColorValue {}

    public static final int UNKNOWN = 0;
    public static final int BLUE = 1;
    public static final int YELLOW = 2;
    public static final int ORANGE = 3;
    public static final int PURPLE = 4;
    public static final int GREEN = 5;
    public static final int PINK = 6;
    public static final int CALL_DEFAULT = 100;
    public static final int TEXT_DEFAULT = 101;

    /**
     * Only these six can be picked for apps; UNKNOWN and the two defaults are excluded, so
     * isValidColor returns false for them.
     */
    private static final List<Integer> ALL_ASSIGNABLE_COLORS = Arrays.asList(BLUE, YELLOW, ORANGE, PURPLE, GREEN, PINK);

    private static final int DISABLE_COLOR_ALPHA = 126;

    public static boolean isValidColor(int ledColor) {
        return ALL_ASSIGNABLE_COLORS.contains(ledColor);
    }

    /**
     * Each assignable code maps to one less than itself, so BLUE 1 becomes 0 and PINK 6 becomes 5.
     * UNKNOWN and both defaults throw.
     */
    public static byte getLedByte(@LedColorValue int ledColor) {
        switch (ledColor) {
            case BLUE:      return 0;
            case YELLOW:    return 1;
            case ORANGE:    return 2;
            case PURPLE:    return 3;
            case GREEN:     return 4;
            case PINK:      return 5;
            default:
                throw new IllegalArgumentException("Illegal led color: " + ledColor);
        }
    }

    /**
     * Unlike getLedByte, the call and text defaults have display colors here; UNKNOWN still
     * throws.
     */
    public static int getArgbColor(Context context, @LedColorValue int ledColor) {
        switch (ledColor) {
            case BLUE:
                return ContextCompat.getColor(context, R.color.led_blue);
            case YELLOW:
                return ContextCompat.getColor(context, R.color.led_yellow);
            case ORANGE:
                return ContextCompat.getColor(context, R.color.led_orange);
            case PURPLE:
                return ContextCompat.getColor(context, R.color.led_purple);
            case GREEN:
                return ContextCompat.getColor(context, R.color.led_green);
            case PINK:
                return ContextCompat.getColor(context, R.color.led_pink);
            case CALL_DEFAULT:
                return ContextCompat.getColor(context, R.color.led_call_default);
            case TEXT_DEFAULT:
                return ContextCompat.getColor(context, R.color.led_text_default);
            default:
                throw new IllegalArgumentException("Invalid LED color: " + ledColor);
        }
    }

    public static int getDisabledArgbColor(Context context, @LedColorValue int ledColor) {
        int originArgbColor = getArgbColor(context, ledColor);
        // 126 shifted into the top byte gives 0x7E000000, about half opacity.
        int alpha = DISABLE_COLOR_ALPHA << 24;
        // Keeps the red, green and blue bytes and replaces alpha: 0xFF123456 becomes 0x7E123456.
        return alpha | (0x00FFFFFF & originArgbColor);
    }

    public static List<Integer> getAllAssignableColors() {
        // Returns a new modifiable list each time, since the Arrays.asList list is shared and
        // fixed-size.
        return new ArrayList<>(ALL_ASSIGNABLE_COLORS);
    }
}

/*
 * Integer codes for the actions a button gesture can trigger, grouped in blocks of a hundred per
 * category as the range comments mark, plus NONE as 0. A static map gives title string resources
 * for a few codes. A source-retained IntDef lets lint check int parameters against the listed
 * codes.
 */
package com.obladex.prometheus.link.enums;

import android.support.annotation.IntDef;

import com.obladex.prometheus.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ButtonAction {
    public static final int NONE = 0;
    // HID: M100~M199
    public static final int MUSIC_PLAY_PAUSE = 101;
    public static final int MUSIC_NEXT_SONG = 102;
    public static final int MUSIC_PREVIOUS_SONG = 103;
    public static final int MUSIC_VOLUME_UP = 104;
    public static final int MUSIC_VOLUME_DOWN = 105;
    /**
     * Returned by Button.getDeviceSupportedActions; it holds the three music codes and
     * SELFIE_TAKE_ONE (201), written as literals.
     */
    public static int[] HID_ACTIONS = new int[]{101, 102, 103, 201};
    // S200~S299
    public static final int SELFIE_TAKE_ONE = 201;
    public static final int SELFIE_TAKE_BURST = 202;
    // P300~P399
    public static final int PRESO_NEXT = 301;
    public static final int PRESO_PREVIOUS = 302;
    public static final int PRESO_BLACKOUT = 303;
    // T400~T499
    public static final int TRACKER_TIME_PROGRESS = 401;
    public static final int TRACKER_ACTIVITY_TAGGING = 402;
    // A500~A599
    public static final int APP_BOLT = 501;
    public static final int APP_IF = 502;
    public static final int APP_YO = 503;
    public static final int APP_HARMONY = 504;
    public static final int APP_RING_MY_PHONE = 505;
    public static final int APP_OPEN_APP = 506;
    // B600~B699
    public static final int BOLT_CHANGE_BRIGHTNESS = 601;
    public static final int BOLT_TURN_OFF = 602;
    // P1000~P1099
    public static final int PANIC_SEND_MESSAGE = 1001;
    public static final int PANIC_MAKE_CALL = 1002;
    public static final int PANIC_SHARE_LOCATION = 1003;

    /**
     * Built once in the static block below and wrapped as unmodifiable, so callers cannot add or
     * remove titles.
     */
    public static final Map<Integer, Integer> HID_TEXT_MAPPING;

    /**
     * Only MUSIC_PLAY_PAUSE, MUSIC_NEXT_SONG, MUSIC_PREVIOUS_SONG and SELFIE_TAKE_ONE have
     * entries; the Integer result is unboxed, so any other code throws NullPointerException.
     */
    public static int getActionTitleTxtResId(int action) {
        return HID_TEXT_MAPPING.get(action);
    }

    static {
        Map<Integer, Integer> aMap = new HashMap<Integer, Integer>();
        aMap.put(MUSIC_PLAY_PAUSE, R.string.music_play_and_pause);
        aMap.put(MUSIC_NEXT_SONG, R.string.music_next);
        aMap.put(MUSIC_PREVIOUS_SONG, R.string.music_back);
        aMap.put(SELFIE_TAKE_ONE, R.string.selfie);
        HID_TEXT_MAPPING = Collections.unmodifiableMap(aMap);
    }

    /**
     * Exists only at compile time for lint; NONE, TRACKER_TIME_PROGRESS, BOLT_CHANGE_BRIGHTNESS
     * and the three panic codes are not listed.
     */
    @IntDef({MUSIC_PLAY_PAUSE, MUSIC_NEXT_SONG, MUSIC_PREVIOUS_SONG, MUSIC_VOLUME_UP, MUSIC_VOLUME_DOWN,
            SELFIE_TAKE_ONE, SELFIE_TAKE_BURST,
            PRESO_NEXT, PRESO_PREVIOUS, PRESO_BLACKOUT,
            TRACKER_ACTIVITY_TAGGING,
            APP_BOLT, APP_IF, APP_YO, APP_HARMONY, APP_RING_MY_PHONE, APP_OPEN_APP,
            BOLT_TURN_OFF
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ButtonActionValue {
    }
}

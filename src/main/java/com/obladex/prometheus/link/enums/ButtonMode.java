/*
 * Integer codes for a button's mode, the value stored in Button's "mode" field. The second-version
 * variants are the first-version code plus ten: SELFIE 1 to 11, MUSIC 2 to 12, PRESENTATION 3 to
 * 13, and BOLT_CONTROL 7 to 17. A source-retained IntDef lists the codes allowed where it is
 * applied.
 */
package com.obladex.prometheus.link.enums;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ButtonMode {
    public static final int NONE = 0;
    public static final int SELFIE = 1;
    public static final int MUSIC = 2;
    public static final int PRESENTATION = 3;
    public static final int FIND_MY_PHONE = 4;
    public static final int ACTIVITY = 5;
    public static final int APPS = 6;
    public static final int BOLT_CONTROL = 7;

    public static final int MUSIC_V2 = 12;
    public static final int SELFIE_V2 = 11;
    public static final int PRESENTATION_V2 = 13;
    public static final int BOLT_CONTROL_V2 = 17;

    /**
     * Button.getButtonModeBySerialNumber picks one of these four from the serial number.
     */
    public static final int PLUTO_TRACKER = 50;
    public static final int SILVRETTA_TRACKER = 51;
    public static final int BMW_TRACKER = 52;
    public static final int SWAROVSKI_TRACKER = 53;

    public static final int PANIC = 200;
    public static final int ACTIVITY_TAGGING = 300;
    public static final int CUSTOM = 100;
    public static final int THIRD_PARTY_APP = 1000;

    /**
     * APPS (6) is not in this list.
     */
    @IntDef({NONE, SELFIE, MUSIC, PRESENTATION, FIND_MY_PHONE, ACTIVITY,
            ACTIVITY_TAGGING,
            MUSIC_V2, SELFIE_V2, PRESENTATION_V2,
            BOLT_CONTROL, BOLT_CONTROL_V2,
            PANIC, CUSTOM,
            THIRD_PARTY_APP,
            PLUTO_TRACKER, SILVRETTA_TRACKER, BMW_TRACKER, SWAROVSKI_TRACKER
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ButtonModeValue {
    }
}

/*
 * Integer codes for press patterns, as stored in a MappingData's "gesture" field; the shown model
 * and controller only read or write TRIPLE_PRESS (3).
 */
package com.obladex.prometheus.link.enums;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Gesture {
    public static final int NONE = 0;
    public static final int SINGLE_PRESS = 1;
    public static final int DOUBLE_PRESS = 2;
    public static final int TRIPLE_PRESS = 3;
    public static final int LONG_PRESS = 4;
    public static final int DOUBLE_LONG_PRESS = 5;
    public static final int QUADRUPLE_PRESS = 6;

    /**
     * NONE is left out, so 0, which is also what an unset int gesture field holds, is not an
     * allowed annotated value.
     */
    @IntDef({SINGLE_PRESS, DOUBLE_PRESS, TRIPLE_PRESS, LONG_PRESS, DOUBLE_LONG_PRESS, QUADRUPLE_PRESS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface GestureValue {
    }
}

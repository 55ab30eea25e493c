/*
 * Integer session-kind codes, plus a source-only marker annotation for parameters holding them.
 */
package com.obladex.prometheus.common.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SessionType {
    public static final int ACTIVITY = 0;
    public static final int SLEEP = 1;
    public static final int WEIGHT = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SessionTypeValue {

    }
}

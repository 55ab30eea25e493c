/*
 * Builds log tags from a class's simple name behind a fixed prefix, for example
 * "ShineSDK:LogUtils".
 */
package com.evlaria.ble.util;

public class LogUtils {
    private static final String PREFIX = "ShineSDK:";

    public static String makeTag(Class<?> cls) {
        return PREFIX + cls.getSimpleName();
    }

    public static String getTag(Class<?> cls) {
        return makeTag(cls);
    }
}

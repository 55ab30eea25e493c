/*
 * Small numeric helpers: decimal rounding through BigDecimal, clamping a float into a range, and
 * writing bytes as hex text.
 */
package com.obladex.prometheus.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtils {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static double round(double value, int scale, RoundingMode mode) {
        // BigDecimal.valueOf goes through the double's shortest decimal string, so 2.675 at scale
        // 2 with HALF_UP gives 2.68.
        return BigDecimal.valueOf(value).setScale(scale, mode).doubleValue();
    }

    /**
     * The value rounded to scale decimals and written with exactly that many, e.g. 2.25 with 1
     * and HALF_UP gives "2.3".
     */
    public static String roundStr(double value, int scale, RoundingMode mode) {
        return BigDecimal.valueOf(value).setScale(scale, mode).toPlainString();
    }

    public static float clamp(float value, float min, float max) {
        // When min is greater than max the result is always min.
        return Math.max(min, Math.min(max, value));
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        // Two uppercase characters per byte, high nibble first; the mask after the shift drops
        // sign bits, so the byte -1 gives "FF".
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0F];
            chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0F];
        }
        return new String(chars);
    }
}

package com.obladex.prometheus.common.utils;

public class ConvertUtils {

    /**
     * Bytes written as hex digits, two per byte ("0A1b..."), back to bytes; an odd last digit is
     * dropped.
     */
    public static byte[] stringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}

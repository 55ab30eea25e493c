package com.evlaria.ble.util;

/**
 * Conversions between Java's signed types and the unsigned fields of the tracker's messages.
 */
public class Convertor {
    public static byte unsignedByteFromShort(short value) {
        return (byte) (value & 0xFF);
    }

    public static short unsignedByteToShort(byte value) {
        return (short) (value & 0xFF);
    }

    public static int unsignedIntFromLong(long value) {
        return (int) (value & 0xFFFFFFFFL);
    }

    public static byte byteFromBoolean(boolean value) {
        return value ? (byte) 1 : (byte) 0;
    }

    /**
     * Hex digits, two per byte, e.g. {1, -1} gives "01ff". Null gives "".
     */
    public static String bytesToString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                builder.append(String.format("%02x", b & 0xFF));
            }
        }
        return builder.toString();
    }
}

/*
 * Holds single-letter colour codes, stored as their ASCII values, for four device families, with
 * one nested class each.
 */
package com.obladex.prometheus.common.enums;

/**
 * The same number means different colours in different families: 71 is TOPAZ for Shine, LIGHT_BLUE
 * for Flash, CarbonBlack for Ray and GUNMETAL for Shine2. A code is therefore only meaningful
 * alongside its family.
 */
public class DeviceColor {
    public static class ShineColor {
        public static final int BLACK = 66; //'B'
        public static final int GREY = 65; //'A'
        public static final int TOPAZ = 71; //'G'
        public static final int CHAMPAGNE = 72; //'H'
        public static final int RED = 70; //'F'
        public static final int STORM = 74; //'J'
        public static final int CORAL = 75; //'K'
        public static final int SEA_GLASS = 76; //'L'
        public static final int WINE = 77; //'M'
    }

    public static class FlashColor {
        public static final int BLACK = 65; //'A'
        public static final int WHITE = 66; //'B'
        public static final int RED = 67; //'C'
        public static final int TEAL = 68; //'D'
        public static final int PINK = 69; //'E'
        public static final int GREEN = 70; //'F'
        public static final int LIGHT_BLUE = 71; //'G'
    }


    public static class RayColor {
        public static final int CarbonBlack = 71; //'G'
        public static final int ROSE_GOLD = 82; //'R'
    }

    /**
     * Uses the same two codes as RayColor, 71 and 82.
     */
    public static class Shine2Color {
        public static final int GUNMETAL = 71; //'G'
        public static final int ROSE_GOLD = 82; //'R'
    }
}

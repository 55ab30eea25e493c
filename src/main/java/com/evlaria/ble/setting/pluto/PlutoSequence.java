/*
 * Typed wrappers around a short sequence number. The four subclasses keep LED, vibe, sound and
 * colour values apart at call sites.
 */
package com.evlaria.ble.setting.pluto;

/**
 * Numbered patterns the tracker plays: LED blinks, vibrations, sounds and LED colours.
 */
public abstract class PlutoSequence {
    private short mValue;

    protected PlutoSequence(short value) {
        mValue = value;
    }

    /**
     * ShineProfile sends this value as one byte, so only its low eight bits reach the tracker.
     */
    public short getValue() {
        return mValue;
    }

    public static class LED extends PlutoSequence {
        public LED(short value) {
            super(value);
        }
    }

    public static class Vibe extends PlutoSequence {
        public Vibe(short value) {
            super(value);
        }
    }

    public static class Sound extends PlutoSequence {
        public Sound(short value) {
            super(value);
        }
    }

    public static class Color extends PlutoSequence {
        public Color(short value) {
            super(value);
        }
    }
}

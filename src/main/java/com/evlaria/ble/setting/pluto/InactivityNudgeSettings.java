/*
 * Immutable holder of one nudge configuration. ShineProfile.setInactivityNudge packs it into ten
 * little-endian bytes in field order, with the enabled flag sent as 1 or 0.
 */
package com.evlaria.ble.setting.pluto;

/**
 * Whether and how the tracker nudges an idle wearer: the daily window and the idle minutes
 * between nudges.
 */
public class InactivityNudgeSettings {
    public final boolean mEnabled;
    public final PlutoSequence.LED mLED;
    public final PlutoSequence.Vibe mVibe;
    public final PlutoSequence.Sound mSound;
    /**
     * Hours and minutes are kept as shorts but sent as one byte each, so only their low eight bits
     * reach the tracker.
     */
    public final short mStartHour;
    public final short mStartMinute;
    public final short mEndHour;
    public final short mEndMinute;
    public final short mRepeatIntervalInMinute;

    public InactivityNudgeSettings(boolean enabled, PlutoSequence.LED led, PlutoSequence.Vibe vibe, PlutoSequence.Sound sound,
                                   short startHour, short startMinute, short endHour, short endMinute, short repeatIntervalInMinute) {
        mEnabled = enabled;
        mLED = led;
        mVibe = vibe;
        mSound = sound;
        mStartHour = startHour;
        mStartMinute = startMinute;
        mEndHour = endHour;
        mEndMinute = endMinute;
        mRepeatIntervalInMinute = repeatIntervalInMinute;
    }
}

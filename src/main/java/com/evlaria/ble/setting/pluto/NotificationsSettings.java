/*
 * Immutable holder of the call and text sequences and a daily window.
 * ShineProfile.setCallTextNotifications sends a leading 1, then the six sequence values as bytes,
 * then the start and end hour and minute.
 */
package com.evlaria.ble.setting.pluto;

/**
 * How calls and texts are shown, and the daily window (hours and minutes) in which they are.
 */
public class NotificationsSettings {
    public final PlutoSequence.LED mCallLED;
    public final PlutoSequence.Vibe mCallVibe;
    public final PlutoSequence.Sound mCallSound;
    public final PlutoSequence.LED mTextLED;
    public final PlutoSequence.Vibe mTextVibe;
    public final PlutoSequence.Sound mTextSound;
    /**
     * Each window field is cast from short to a single byte when sent, so only its low eight bits
     * count. An end before the start is passed on as given.
     */
    public final short mStartHour;
    public final short mStartMinute;
    public final short mEndHour;
    public final short mEndMinute;

    public NotificationsSettings(PlutoSequence.LED callLED, PlutoSequence.Vibe callVibe, PlutoSequence.Sound callSound,
                                 PlutoSequence.LED textLED, PlutoSequence.Vibe textVibe, PlutoSequence.Sound textSound,
                                 short startHour, short startMinute, short endHour, short endMinute) {
        mCallLED = callLED;
        mCallVibe = callVibe;
        mCallSound = callSound;
        mTextLED = textLED;
        mTextVibe = textVibe;
        mTextSound = textSound;
        mStartHour = startHour;
        mStartMinute = startMinute;
        mEndHour = endHour;
        mEndMinute = endMinute;
    }
}

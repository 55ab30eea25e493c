/*
 * The settings entries a device model can offer; each Device subclass reports its subset through
 * supportSettingsElement.
 */
package com.obladex.prometheus.device;

public enum SettingsElement {
    BATTERY,
    WEARING_POSITION,
    ACTIVITY_TAGGING,
    SLEEP_TAGGING,
    SWIMMING,
    LAP_COUNTING,
    COUNTDOWN_TIMER,
    G_FORCE,
    BUTTON,
    MOVE,
    ALARM,
    NOTIFICATION,
    APP_NOTIFICATIONS,
    CLOCK,
    SERIAL_NUMBER,
    SHOW_DEVICE
}

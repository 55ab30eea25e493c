package com.obladex.prometheus.common.event;

/**
 * Asks the home screen to show the profile tab.
 */
public class NaviToProfileEvent {
}

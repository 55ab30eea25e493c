package com.obladex.prometheus.common.event;

/**
 * Posted when the user finished setting up the profile for the first time.
 */
public class FirstSetupEvent {
}

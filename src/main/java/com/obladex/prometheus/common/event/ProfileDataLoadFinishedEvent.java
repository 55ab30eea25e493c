package com.obladex.prometheus.common.event;

/**
 * Posted when the profile screen's requests have all answered.
 */
public class ProfileDataLoadFinishedEvent {
}

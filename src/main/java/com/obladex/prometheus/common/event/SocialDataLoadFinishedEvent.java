package com.obladex.prometheus.common.event;

/**
 * Posted when the social requests have all answered.
 */
public class SocialDataLoadFinishedEvent {
}

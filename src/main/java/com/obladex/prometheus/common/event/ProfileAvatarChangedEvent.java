package com.obladex.prometheus.common.event;

/**
 * Posted when the user's avatar was uploaded.
 */
public class ProfileAvatarChangedEvent {
}

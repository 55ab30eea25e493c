package com.obladex.prometheus.common.event;

/**
 * Posted when a friend was added or removed.
 */
public class FriendListChangeEvent {
}

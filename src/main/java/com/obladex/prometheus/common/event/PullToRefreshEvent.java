package com.obladex.prometheus.common.event;

/**
 * Asks the social screens to reload their data from the server.
 */
public class PullToRefreshEvent {
}

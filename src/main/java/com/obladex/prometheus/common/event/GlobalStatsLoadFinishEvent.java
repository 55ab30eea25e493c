package com.obladex.prometheus.common.event;

/**
 * Posted when loading the global stats ended, whether or not new ones arrived.
 */
public class GlobalStatsLoadFinishEvent {
}

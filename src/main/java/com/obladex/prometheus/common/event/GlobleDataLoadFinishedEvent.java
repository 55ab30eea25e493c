package com.obladex.prometheus.common.event;

/**
 * Posted when the startup requests of DataLoader have all answered.
 */
public class GlobleDataLoadFinishedEvent {
}

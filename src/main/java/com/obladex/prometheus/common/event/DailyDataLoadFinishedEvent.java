package com.obladex.prometheus.common.event;

/**
 * Posted when the latest days were loaded into the home data and the pager dates rebuilt.
 */
public class DailyDataLoadFinishedEvent {
}

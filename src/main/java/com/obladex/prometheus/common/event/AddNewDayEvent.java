package com.obladex.prometheus.common.event;

/**
 * Posted at midnight, after the current day values were moved to the new day.
 */
public class AddNewDayEvent {
}

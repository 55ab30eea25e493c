package com.obladex.prometheus.common.event;

/**
 * Posted when social data was stored, so screens reload it from the database.
 */
public class SearchLocalEvent {
}

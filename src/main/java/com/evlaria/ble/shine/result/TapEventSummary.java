package com.evlaria.ble.shine.result;

/**
 * A tap event as the end of a sync reports it.
 */
public class TapEventSummary extends TapEvent {
}

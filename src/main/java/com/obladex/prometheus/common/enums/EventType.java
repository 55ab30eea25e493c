/*
 * Holds the event code for reaching a goal.
 */
package com.obladex.prometheus.common.enums;

public class EventType {
    public static final int HIT_GOAL = 2;
}

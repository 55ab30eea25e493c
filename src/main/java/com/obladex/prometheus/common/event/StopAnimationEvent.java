package com.obladex.prometheus.common.event;

/**
 * Asks the social screens to stop their refresh animation.
 */
public class StopAnimationEvent {
}

package com.obladex.prometheus.common.pushnotification;

/**
 * Thrown when leaving the push channel of a user that was never subscribed.
 */
public class SubscribeNullChannelException extends Exception {

    public SubscribeNullChannelException(String message) {
        super(message);
    }
}

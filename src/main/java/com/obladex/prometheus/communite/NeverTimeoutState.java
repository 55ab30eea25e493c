package com.obladex.prometheus.communite;

/**
 * A state that waits for the user or the server without a time limit.
 */
public abstract class NeverTimeoutState extends State {

    @Override
    public int getTimeout() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean handleTimeout() {
        return true;
    }
}

package com.obladex.prometheus.communite;

/**
 * One step of a communicator session. A state may retry a failed step up to getMaxRetries times
 * before it gives up through onFatal.
 */
public abstract class State {
    private static final int DEFAULT_TIMEOUT = 10 * 1000;

    private int mRetries;

    public abstract boolean onEnter();

    public void onExit() {
    }

    public int getTimeout() {
        return DEFAULT_TIMEOUT;
    }

    public boolean handleTimeout() {
        return false;
    }

    public boolean handleDelay() {
        return false;
    }

    protected int getMaxRetries() {
        return 0;
    }

    protected void onRetry() {
    }

    protected void onFatal(int failureCode) {
    }

    protected void retryOrFatal(int failureCode) {
        if (mRetries < getMaxRetries()) {
            mRetries++;
            onRetry();
        } else {
            onFatal(failureCode);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}

package com.obladex.prometheus.domain;

import com.squareup.otto.Bus;

/**
 * One user action on the stored data. execute returns at once: run does the work on the
 * JobExecutor and onResult reports it, usually by posting the use case's event on the bus.
 */
public abstract class UseCase {
    protected final Bus mBus;

    protected UseCase(Bus bus) {
        mBus = bus;
    }

    public void execute() {
        JobExecutor.getDefault().execute(new Runnable() {
            @Override
            public void run() {
                onResult(UseCase.this.run());
            }
        });
    }

    /**
     * The work, off the main thread. True when it succeeded.
     */
    protected abstract boolean run();

    protected abstract void onResult(boolean success);
}

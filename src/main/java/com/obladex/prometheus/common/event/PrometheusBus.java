package com.obladex.prometheus.common.event;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * An Otto bus whose subscribers always run on the main thread: events posted from another thread
 * are handed to the main looper.
 */
public class PrometheusBus extends Bus {

    public static final PrometheusBus main = new PrometheusBus("main");

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public PrometheusBus(String identifier) {
        super(ThreadEnforcer.ANY, identifier);
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    PrometheusBus.super.post(event);
                }
            });
        }
    }
}

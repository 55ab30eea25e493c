package com.obladex.prometheus.common;

import com.obladex.prometheus.common.event.PrometheusBus;
import com.squareup.otto.Bus;

/**
 * The bus of the screens' own events (edits saved, profile set up, avatar changed).
 */
public class BusProvider {

    private static final Bus sUIBus = new PrometheusBus("ui");

    public static Bus getUIBusInstance() {
        return sUIBus;
    }
}

/*
 * Bus event reporting whether adding an entered weight reading succeeded.
 */
package com.obladex.prometheus.domain.tagsession;

import com.obladex.prometheus.domain.Event;

public class TagWeightSessionEvent extends Event {
    public TagWeightSessionEvent(boolean success) {
        super(success);
    }
}

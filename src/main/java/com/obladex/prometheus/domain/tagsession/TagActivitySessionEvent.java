/*
 * Bus event reporting whether adding a hand-tagged activity session succeeded.
 */
package com.obladex.prometheus.domain.tagsession;

import com.obladex.prometheus.domain.Event;

public class TagActivitySessionEvent extends Event {
    public TagActivitySessionEvent(boolean success) {
        super(success);
    }
}

/*
 * Bus event reporting whether adding a hand-entered sleep session succeeded.
 */
package com.obladex.prometheus.domain.tagsession;

import com.obladex.prometheus.domain.Event;

public class TagSleepSessionEvent extends Event {
    public TagSleepSessionEvent(boolean success) {
        super(success);
    }
}

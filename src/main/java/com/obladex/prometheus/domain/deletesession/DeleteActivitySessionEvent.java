/*
 * Posted by DeleteActivitySessionUseCaseImpl; isSuccess tells whether the deletion was stored.
 */
package com.obladex.prometheus.domain.deletesession;

import com.obladex.prometheus.domain.Event;

public class DeleteActivitySessionEvent extends Event {
    public DeleteActivitySessionEvent(boolean success) {
        super(success);
    }
}

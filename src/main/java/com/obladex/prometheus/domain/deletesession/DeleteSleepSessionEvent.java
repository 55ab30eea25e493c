/*
 * Posted by DeleteSleepSessionUseCaseImpl; isSuccess tells whether both saves succeeded.
 */
package com.obladex.prometheus.domain.deletesession;

import com.obladex.prometheus.domain.Event;

public class DeleteSleepSessionEvent extends Event {
    public DeleteSleepSessionEvent(boolean success) {
        super(success);
    }
}

/*
 * Bus event reporting whether saving an edited sleep session succeeded.
 */
package com.obladex.prometheus.domain.savesession;

import com.obladex.prometheus.domain.Event;

public class SaveSleepSessionEvent extends Event {
    public SaveSleepSessionEvent(boolean success) {
        super(success);
    }
}

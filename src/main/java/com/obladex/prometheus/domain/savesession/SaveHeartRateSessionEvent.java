/*
 * Bus event reporting whether saving a heart rate session succeeded.
 */
package com.obladex.prometheus.domain.savesession;

import com.obladex.prometheus.domain.Event;

public class SaveHeartRateSessionEvent extends Event {
    public SaveHeartRateSessionEvent(boolean success) {
        super(success);
    }
}

/*
 * Bus event reporting whether saving an edited weight session succeeded.
 */
package com.obladex.prometheus.domain.savesession;

import com.obladex.prometheus.domain.Event;

public class SaveWeightSessionEvent extends Event {
    public SaveWeightSessionEvent(boolean success) {
        super(success);
    }
}

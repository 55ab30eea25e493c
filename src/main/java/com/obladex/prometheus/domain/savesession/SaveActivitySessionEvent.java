/*
 * Bus event reporting whether saving an edited activity session succeeded.
 */
package com.obladex.prometheus.domain.savesession;

import com.obladex.prometheus.domain.Event;

public class SaveActivitySessionEvent extends Event {
    public SaveActivitySessionEvent(boolean success) {
        super(success);
    }
}

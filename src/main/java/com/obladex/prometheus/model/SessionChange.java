package com.obladex.prometheus.model;

import java.io.Serializable;

/**
 * One entry of a timeline session's typeChanges list.
 */
public class SessionChange implements Serializable {
}

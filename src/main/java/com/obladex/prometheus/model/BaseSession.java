/*
 * Abstract stored record whose subclasses supply the editable start and end times and the timezone
 * offset as ints.
 */
package com.obladex.prometheus.model;

public abstract class BaseSession extends com.obladex.prometheus.database.Requestable {
    public abstract int getEditingStartTime();
    public abstract int getEditingEndTime();
    public abstract int getTimezoneOffset();

    public abstract void setEditingStartTime(int timestamp);
    public abstract void setEditingEndTime(int timestamp);
}

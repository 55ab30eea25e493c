package com.obladex.prometheus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.obladex.prometheus.database.Requestable;

/**
 * Models the server versions: updatedAt (seconds) is sent back with each change.
 */
public abstract class RequestableWithUpdate extends Requestable {
    @Expose
    @SerializedName("updatedAt")
    @DatabaseField
    protected long updatedAt;

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
}

package com.obladex.prometheus.database;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Base of every stored model: the generated row id, and the local and server ids that the app and
 * the server exchange. Subclasses that keep lists as JSON text fill the text in buildJson before a
 * save and rebuild the lists in buildObj after a load.
 */
public abstract class Requestable implements Serializable {
    @DatabaseField(generatedId = true)
    protected int id;

    @Expose
    @SerializedName("localId")
    @DatabaseField
    protected String localId;

    @Expose
    @SerializedName("serverId")
    @DatabaseField
    protected String serverId;

    public int getId() {
        return id;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void buildObj() {
    }

    public void buildJson() {
    }
}

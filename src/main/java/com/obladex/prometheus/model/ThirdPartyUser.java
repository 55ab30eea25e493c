/*
 * Gson model pairing an integer source with that source's user id string, serialized as source and
 * source_user_id; its getters and setters perform no checks.
 */
package com.obladex.prometheus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ThirdPartyUser implements Serializable {
    @Expose
    @SerializedName("source")
    private int source;
    @Expose
    @SerializedName("source_user_id")
    private String sourceUserId;

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getSourceUserId() {
        return sourceUserId;
    }

    public void setSourceUserId(String sourceUserId) {
        this.sourceUserId = sourceUserId;
    }
}

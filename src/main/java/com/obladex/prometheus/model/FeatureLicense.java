/*
 * Plain Gson holder for one license entry, read from the itemType, itemId, license and state keys,
 * with no database table.
 */
package com.obladex.prometheus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FeatureLicense {

    @Expose
    @SerializedName("itemType")
    public int itemType;

    @Expose
    @SerializedName("itemId")
    public String itemId;

    @Expose
    @SerializedName("license")
    public String license;

    @Expose
    @SerializedName("state")
    public int state;
}

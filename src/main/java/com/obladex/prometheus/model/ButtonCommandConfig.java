/*
 * Holds one button action setting as a row in the buttoncommandconfig table and as JSON, with
 * plain getters and setters over its three public fields.
 */
package com.obladex.prometheus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.LinkedHashMap;

@DatabaseTable(tableName = "buttoncommandconfig")
public class ButtonCommandConfig implements Serializable{

	private static final long serialVersionUID = 2347790846180727128L;
	/**
	 * The Java field is enable, but the JSON key is enabled.
	 */
	@DatabaseField
    @Expose
    @SerializedName("enabled")
    public boolean enable;
    
    @DatabaseField
    @Expose
    @SerializedName("actionType")
    public Integer actionType;
    
    /**
     * ORMLite saves this map as Java-serialized bytes, so every value put in it must itself be
     * Serializable for the write to succeed; LinkedHashMap keeps insertion order.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @Expose
    @SerializedName("actionSetting")
    public LinkedHashMap<String, Object> actionSetting;
    
    public void setEnable(boolean bEnable) {
        enable = bEnable;
    }

    public boolean getEnable() {
        return enable;
    }
    
    public void setActionType(Integer aType) {
        actionType = aType;
    }

    public Integer getActionType() {
        return actionType;
    }
    
    public void setActionSettings(LinkedHashMap<String, Object> aSettings) {
        actionSetting = aSettings;
    }

    public LinkedHashMap<String, Object> getActionSettings() {
        return actionSetting;
    }
}

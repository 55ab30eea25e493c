/*
 * Abstract base that adds three persisted columns to Requestable subclasses: a timestamp and the
 * two flags isExportedToGoogleFit and isUploadedToCloud. Both flags stay false until their setters
 * mark them.
 */
package com.obladex.prometheus.model;

import com.j256.ormlite.field.DatabaseField;
import com.obladex.prometheus.database.Requestable;

public abstract class ExportableRequest extends Requestable{

    @DatabaseField
    public long timestamp;

    @DatabaseField
    public boolean isExportedToGoogleFit;

    @DatabaseField
    public boolean isUploadedToCloud;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isExportedToGoogleFit(){
        return isExportedToGoogleFit;
    }

    public void setExportedToGoogleFit(boolean exportedToGoogleFit){
        isExportedToGoogleFit = exportedToGoogleFit;
    }

    public boolean isUploadedToCloud(){
        return isUploadedToCloud;
    }

    public void setUploadedToCloud(boolean uploadedToCloud){
        isUploadedToCloud = uploadedToCloud;
    }
}

/*
 * Queued upload stored in the data_request table as a data type code, the JSON body text and a
 * timestamp, with a lookup from type code to upload path.
 */
package com.obladex.prometheus.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obladex.prometheus.database.Requestable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@DatabaseTable(tableName = "data_request")
public class DataRequestModel extends Requestable {
    /**
     * Type codes 1 to 6 are stored in dataType and feed getUploadUrlPhrase, where code 4 has no
     * path.
     */
    public static final int DATA_TYPE_ACTIVITY = 1;
    public static final int DATA_TYPE_SLEEP = 2;
    public static final int DATA_TYPE_GRAPH = 3;
    public static final int DATA_TYPE_SYNC_LOG = 4;
    public static final int DATA_TYPE_DRIVE = 5;
    public static final int DATA_TYPE_WEIGHT = 6;

    /**
     * Source-only marker for int parameters that carry these codes; it leaves nothing at run time
     * and adds no check by itself.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DataType {}


    @DatabaseField
    public int dataType;

    @DatabaseField
    public String requestBody;

    @DatabaseField
    public long timestamp;

    /**
     * Uses the argument, not the dataType field. The sync log has no upload path and returns "".
     */
    public String getUploadUrlPhrase(@DataType int dataType) {
        String urlPhrase = "";
        switch (dataType) {
            case DataRequestModel.DATA_TYPE_ACTIVITY:
                urlPhrase = "fitness/activity/insert";
                break;
            case DataRequestModel.DATA_TYPE_SLEEP:
                urlPhrase = "fitness/sleep/insert";
                break;
            case DataRequestModel.DATA_TYPE_GRAPH:
                urlPhrase = "fitness/graph/insert";
                break;
            case DataRequestModel.DATA_TYPE_WEIGHT:
                urlPhrase = "fitness/weight/insert";
                break;
            case DataRequestModel.DATA_TYPE_DRIVE:
                urlPhrase = "fitness/drive/insert";
                break;
            // Any code outside the five listed cases, such as 0 or 7, also lands here and yields
            // the empty phrase.
            default:
                break;
        }
        return urlPhrase;
    }
}

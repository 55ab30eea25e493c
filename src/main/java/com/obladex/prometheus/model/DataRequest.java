/*
 * Turns a saved DataRequestModel into a SyncDataRequest that uploads its JSON body to the insert
 * path for its data type.
 */
package com.obladex.prometheus.model;

import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.core.promise.SyncDataRequest;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class DataRequest extends SyncDataRequest<DataRequest> {
    public DataRequest(int index, JSONObject body, String phrase, Properties properties,
                       RequestListener<DataRequest> listener) {
        super(index, body, phrase, properties, listener);
    }

    public static DataRequest buildInsertDataRequest(DataRequestModel dataRequestModel,
                                                     RequestListener<DataRequest> listener) {
        // If requestBody is not valid JSON, the error is only printed and the request is still
        // built with a null body.
        JSONObject body = null;
        try {
            body = new JSONObject(dataRequestModel.requestBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String urlPhrase = dataRequestModel.getUploadUrlPhrase(dataRequestModel.dataType);
        // The model's timestamp, narrowed from long to int, becomes the request index; no
        // properties are passed.
        return new DataRequest((int) dataRequestModel.timestamp, body, urlPhrase, null, listener);
    }
}

package com.obladex.prometheus.api.core.promise;

import com.obladex.prometheus.api.core.PrometheusJsonObjectRequest;
import com.obladex.prometheus.api.core.RequestListener;

import java.util.Properties;

import org.json.JSONObject;

/**
 * Uploads one stored piece of synced data. index tells the stored rows apart (it is their
 * timestamp).
 */
public abstract class SyncDataRequest<T> extends PrometheusJsonObjectRequest<T> {

    public final int index;

    public SyncDataRequest(int index, JSONObject body, String phrase, Properties properties, RequestListener<T> listener) {
        super(body, phrase, properties, listener);
        this.index = index;
    }
}

/*
 * Builds a request for one page of the world feed, with a "before" parameter only when a timestamp
 * is given. buildResult then copies the events list from the parsed response object onto this
 * request.
 */
package com.obladex.prometheus.api.request.social;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obladex.prometheus.api.core.PrometheusJsonObjectRequest;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.model.WorldFeedItem;

import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

/**
 * GET of one page of the feed, newest first: the latest events, or those older than a timestamp.
 */
public class DownloadWorldFeedRequest extends PrometheusJsonObjectRequest<DownloadWorldFeedRequest> {

    /**
     * Gson fills this from the response's "events" key.
     */
    @Expose
    @SerializedName("events")
    public List<WorldFeedItem> events;

    /**
     * Private, so requests are made only through buildRequest.
     */
    private DownloadWorldFeedRequest(JSONObject requestBody, String urlPhrase, Properties parametersForGet, RequestListener<DownloadWorldFeedRequest> listener) {
        super(requestBody, urlPhrase, parametersForGet, listener);
    }

    /**
     * @param beforeTimestamp seconds, or null for the latest page
     */
    public static DownloadWorldFeedRequest buildRequest(Long beforeTimestamp, RequestListener<DownloadWorldFeedRequest> listener) {
        Properties params = new Properties();
        if (beforeTimestamp != null) {
            // A timestamp of 1500000000 goes out as before=1500000000. With null, the parameters
            // object is still passed, but it is empty rather than null.
            params.put("before", String.valueOf(beforeTimestamp));
        }
        return new DownloadWorldFeedRequest(null, "social/feed/world", params, listener);
    }

    @Override
    protected void buildResult(Object o) {
        // The argument is an instance of this same class. Its list replaces this one as it is, so
        // it stays null when the response had no "events" key.
        events = ((DownloadWorldFeedRequest) o).events;
    }
}

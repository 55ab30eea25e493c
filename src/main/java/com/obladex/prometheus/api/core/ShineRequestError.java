package com.obladex.prometheus.api.core;

import com.android.volley.VolleyError;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.model.MetaMessage;

import java.nio.charset.StandardCharsets;

/**
 * A failed request. When the server answered, metaMessage and errorMessage hold the "meta" and
 * "error" parts of its body; both stay null for a network failure.
 */
public class ShineRequestError extends VolleyError {

    public MetaMessage metaMessage;

    public ErrorMessage errorMessage;

    public String customData;

    public ShineRequestError(VolleyError error, String customData) {
        super(error.networkResponse);
        initCause(error);
        this.customData = customData;
        if (networkResponse != null && networkResponse.data != null && networkResponse.data.length > 0) {
            try {
                Body body = PrometheusUtils.gson.fromJson(new String(networkResponse.data, StandardCharsets.UTF_8), Body.class);
                if (body != null) {
                    metaMessage = body.meta;
                    errorMessage = body.error;
                }
            } catch (JsonParseException e) {
                // Not a JSON answer (a proxy page, say): treated like no answer.
            }
        }
    }

    private static class Body {
        @Expose
        @SerializedName("meta")
        MetaMessage meta;

        @Expose
        @SerializedName("error")
        ErrorMessage error;
    }

    /**
     * The "error" part: a code and message like the meta part, and a status.
     */
    public static class ErrorMessage extends MetaMessage {
        @Expose
        @SerializedName("status")
        private int status;

        public int getStatus() {
            return status;
        }
    }
}

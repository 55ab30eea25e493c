/*
 * Base for JSON calls to the link API, built on Volley's JsonRequest. The constructor chooses GET
 * or POST from whether a body is given, builds the URL from the configured server plus a path and
 * query parameters, and sets the retry and cache policy. When a response arrives, the JSON is
 * parsed into a fresh instance of the concrete subclass, its meta is copied over, and buildResult
 * lets the subclass copy its own fields. The request object itself is then delivered as the
 * result, which is why each subclass is its own type parameter.
 */
package com.obladex.prometheus.link.api.request;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obladex.prometheus.api.core.PrometheusApi;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.core.ShineRequestError;
import com.obladex.prometheus.app.PrometheusBuild;
import com.obladex.prometheus.common.Strap;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.link.LinkConfig;
import com.obladex.prometheus.model.MetaMessage;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.json.JSONObject;

public abstract class BaseLinkRequest<T> extends JsonRequest<T> {

    private static final int DEFAULT_MAX_RETRIES = 2;
    private static final int DEFAULT_TIMEOUT_FOR_POST_REQUEST_IN_MS = 7500;

    /**
     * Filled from the response's "meta" object in parseNetworkResponse, and stays null until a
     * non-empty body is parsed.
     */
    @Expose
    @SerializedName("meta")
    public MetaMessage metaMessage;

    private final String TAG = getClass().getSimpleName();

    /**
     * A null jsonBody makes a GET with no body; otherwise the request is a POST carrying the
     * body's string form. A null listener is replaced with one that ignores both success and
     * error.
     */
    public BaseLinkRequest(JSONObject jsonBody, String urlPhrase, Properties parametersForGet, RequestListener<T> l) {
        super(jsonBody == null ? Method.GET : Method.POST, buildUrl(urlPhrase, parametersForGet),
                jsonBody == null ? null : jsonBody.toString(), l == null ? BaseLinkRequest.<T>generateEmptyListener() : l,
                l == null ? BaseLinkRequest.<T>generateEmptyListener() : l);
        // buildUrl runs a second time here just to log the same URL.
        MLog.d(TAG, "uri is " + buildUrl(urlPhrase, parametersForGet));
        if (jsonBody != null) {
            MLog.d(TAG, "Json body: " + jsonBody.toString());
        }
        setup();
    }

    private void setup() {
        // A backoff multiplier of 0 keeps the timeout the same on each retry; for example, a POST
        // gets 7500 ms and no retries, while a GET gets Volley's default timeout and 2 retries.
        setRetryPolicy(new DefaultRetryPolicy(getRequestTimeout(), getMaxRetries(), (float) 0.0));
        // Only GET responses may be cached.
        setShouldCache(getMethod() == Method.GET);
    }


    protected int getRequestTimeout() {
        return getMethod() == Method.GET ? DefaultRetryPolicy.DEFAULT_TIMEOUT_MS
                : DEFAULT_TIMEOUT_FOR_POST_REQUEST_IN_MS;
    }

    protected int getMaxRetries() {
        return shouldRetry() ? DEFAULT_MAX_RETRIES : 0;
    }

    protected boolean shouldRetry() {
        return (getMethod() == Method.GET);
    }

    /**
     * Adds this request to the shared queue and always returns true, which says nothing about
     * whether the call succeeds.
     */
    public boolean execute() {
        PrometheusApi.getInstance().getRequestQueue().add(this);
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            MLog.d(TAG, "statusCode: " + response.statusCode + " responseBody: " + jsonString);
            if (!TextUtils.isEmpty(jsonString)) {
                // Gson builds a new object of the runtime subclass, so fields declared in, say,
                // GetButtonRequest are filled from the body.
                BaseLinkRequest<T> result = PrometheusUtils.gson.fromJson(jsonString, getClass());
                metaMessage = result.metaMessage;
                buildResult(result);
            }
            // An empty body still counts as success and delivers this request with its fields
            // unchanged.
            return (Response<T>) Response.success(this,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return (Response<T>) Response.error(new ParseError(response));
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The map from super is discarded; only the map built here is sent.
        super.getHeaders();
        Strap item = Strap.make().kv("Accept", "application/json")
                .kv("Content-Type", "application/json")
                .kv("API_KEY", LinkConfig.linkApiKey)
                .kv("User-Agent", PrometheusBuild.USER_AGENT_INFO)
                .kv("call_id", String.valueOf(new Random().nextInt()))
                .kv("auth_token", PrometheusApi.getInstance().getAuthorization());
        // Only header names are logged; values include credentials
        MLog.d(TAG, String.format("HEADER:%s", item.keySet().toString()));
        return item;
    }

    /**
     * Hook for subclasses to copy parsed fields from result, an instance of their own class, onto
     * this request; by default it does nothing.
     */
    protected void buildResult(Object result) {
    }

    @Override
    public void deliverError(VolleyError error) {
        MLog.d(TAG, "deliverError: " + Log.getStackTraceString(error));
        // Wraps Volley's error in ShineRequestError so that subclasses overriding the other
        // overload see a single error type.
        deliverError(new ShineRequestError(error, null));
    }

    @SuppressWarnings("unchecked")
    protected void deliverError(ShineRequestError shineRequestError) {
        super.deliverError(shineRequestError);
    }

    public static String buildUrl(String pathUrl, Properties parametersForGet) {
        // pathUrl is appended to the configured server as plain text, and the paths used here have
        // no leading slash, so the server value has to supply the separator.
        Uri.Builder builder = Uri.parse(LinkConfig.linkApiServer + pathUrl).buildUpon();

        if (parametersForGet == null) {
            return builder.toString();
        }

        // Each property becomes an encoded query parameter, e.g. serial_number=ABC gives server +
        // path + "?serial_number=ABC"; Properties has no fixed order, so with several entries
        // their order may vary.
        for (Map.Entry<Object, Object> entry : parametersForGet.entrySet())
            builder.appendQueryParameter(entry.getKey().toString(), entry.getValue().toString());

        Uri uri = builder.build();
        return uri.toString();
    }

    /**
     * Used when no listener is given, so Volley always has non-null callbacks.
     */
    private static <T> RequestListener<T> generateEmptyListener() {
        return new RequestListener<T>() {

            @Override
            public void onResponse(T response) {
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
    }
}

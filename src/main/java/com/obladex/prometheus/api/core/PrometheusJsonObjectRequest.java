/*
 * Base for Volley JSON requests sent to the configured API server. A subclass passes an optional
 * JSON body, a path and query properties, and the constructor chooses POST when a body exists and
 * GET otherwise, then sets timeout, retries and caching to match. execute() tags the request and
 * adds it to the shared queue from PrometheusApi, and getHeaders adds the JSON, key, locale and
 * token headers. On a response, Gson parses the body into a fresh instance of the runtime
 * subclass, its meta block is copied here, the parsed object goes to buildResult, and this request
 * object is delivered as the result. Failures reach the listener wrapped in ShineRequestError
 * together with customData.
 */
package com.obladex.prometheus.api.core;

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
import com.obladex.prometheus.app.PrometheusBuild;
import com.obladex.prometheus.app.PrometheusConfig;
import com.obladex.prometheus.common.Strap;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.model.MetaMessage;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.json.JSONObject;

/**
 * The listener receives this request object cast to T, so T should be a type the concrete subclass
 * satisfies.
 */
public abstract class PrometheusJsonObjectRequest<T> extends JsonRequest<T> {
    /**
     * Uses the runtime subclass name, so log lines name the concrete request.
     */
    private final String TAG = getClass().getSimpleName();

    private static final int DEFAULT_TIMEOUT_FOR_POST_REQUEST_IN_MS = 7500;

    private static final int DEFAULT_MAX_RETRIES = 2;

    /**
     * Held apart from the verb given to super so setMethod can change it later; getMethod reports
     * this field.
     */
    private int mMethod;
    /**
     * Read from PrometheusApi once, at construction; later changes there are not seen unless
     * setAuthToken is called.
     */
    private String mAuthToken;
    private String mTokenMethod;

    /**
     * Filled from the response's "meta" key by parseNetworkResponse; stays null until a non-empty
     * body is parsed.
     */
    @Expose
    @SerializedName("meta")
    public MetaMessage metaMessage;

    /**
     * Creates a GET request, or a POST request when a body is given.
     * @param listener Listener to receive the response and the error response
     */
    public PrometheusJsonObjectRequest(JSONObject requestBody, String urlPhrase, Properties parametersForGet, RequestListener<T> listener) {
        // A null body gives a GET with no body. A null listener is swapped for a no-op one, and
        // the same object fills both the success and the error slot.
        super(requestBody == null ? Method.GET : Method.POST, buildUrl(urlPhrase, parametersForGet), requestBody == null ? null : requestBody.toString(), listener == null ? PrometheusJsonObjectRequest.<T>generateEmptyListener() : listener, listener == null ? PrometheusJsonObjectRequest.<T>generateEmptyListener() : listener);

        MLog.d(TAG, "uri is " + buildUrl(urlPhrase, parametersForGet));
        if (requestBody != null) {
            MLog.d(TAG, "Json body: " + requestBody.toString());
        }

        // Assigned after super() because fields can't be set before it; setup() must come after so
        // the policy and cache flag follow this method.
        mMethod = (requestBody != null) ? Method.POST : Method.GET;
        mAuthToken = PrometheusApi.getInstance().getAuthorization();
        mTokenMethod = AuthTokenMethod.BEARER;

        setup();
    }

    private void setup() {
        // A backoff multiplier of 0 keeps the same timeout on each retry; a GET gets 2500 ms per
        // attempt and 2 retries, so three attempts in all.
        setRetryPolicy(new DefaultRetryPolicy(getRequestTimeout(), getMaxRetries(), 0));
        setShouldCache(mMethod == Method.GET);
    }

    protected int getRequestTimeout() {
        return (mMethod == Method.GET) ? 2500 : DEFAULT_TIMEOUT_FOR_POST_REQUEST_IN_MS;
    }

    /**
     * Keeps the current retry count. A later setMethod rebuilds the policy through setup() and
     * drops this timeout, so call this after setMethod.
     */
    public void setRequestTimeout(int requestTimeoutInMs) {
        setRetryPolicy(new DefaultRetryPolicy(requestTimeoutInMs, getMaxRetries(), 0));
    }

    protected int getMaxRetries() {
        return shouldRetry() ? DEFAULT_MAX_RETRIES : 0;
    }

    /**
     * Volley reads the verb here, so a change made by setMethod takes effect even though super was
     * built with the first method.
     */
    @Override
    public int getMethod() {
        return mMethod;
    }

    /**
     * If you want to use a "post" request as "get", you can specify the method here.
     * @param method set one of {@link com.android.volley.Request.Method} to specify
     * the method.
     */
    protected void setMethod(int method) {
        // Re-running setup() brings timeout, retries and caching in line with the new method.
        mMethod = method;
        setup();
    }

    /**
     * Only GET requests are retried by default.
     */
    protected boolean shouldRetry() {
        return mMethod == Method.GET;
    }

    public boolean execute() {
        // Every instance of one subclass gets the same tag, so cancelling by that tag cancels all
        // pending requests of that kind.
        setTag(getRequestTag());
        getRequestQueue().add(this);
        return true;
    }

    private String getRequestTag() {
        return getClass().getSimpleName();
    }

    /**
     * Overridable so a subclass can use another queue.
     */
    protected RequestQueue getRequestQueue() {
        return PrometheusApi.getInstance().getRequestQueue();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // An unknown charset name from the headers throws UnsupportedEncodingException, which
            // becomes a ParseError below.
            String responseBody = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            MLog.d(TAG, String.format("statusCode:%d, responseBody:%s", response.statusCode, responseBody));

            if (!TextUtils.isEmpty(responseBody)) {
                // Gson builds a separate instance of the runtime subclass. Only its meta block is
                // copied onto this request; the whole instance goes to buildResult so the subclass
                // can take its own fields. With an empty body neither step runs and metaMessage
                // keeps its earlier value.
                PrometheusJsonObjectRequest responseObj = PrometheusUtils.gson.fromJson(responseBody, getClass());
                metaMessage = responseObj.metaMessage;

                buildResult(responseObj);
            }

            // the request itself is the parsed result
            return (Response) Response.success(this, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(response));
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        super.getHeaders();

        // Headers are built anew on each call, so call_id is a new random int every time.
        Strap item = Strap.make()
                .kv("Accept", "application/json")
                .kv("Content-Type", "application/json")
                .kv("API_KEY", PrometheusConfig.apiKey)
                .kv("locale", PrometheusConfig.language)
                .kv("platform", "android")
                .kv("device_type", "all")
                .kv("User-Agent", PrometheusBuild.USER_AGENT_INFO)
                .kv("call_id", String.valueOf(new Random().nextInt()));
        // Sent only for a non-empty token, as "<method> <token>", e.g. "Bearer abc".
        if (!TextUtils.isEmpty(getAuthToken())) {
            item.kv("Authorization", getTokenMethod() + " " + getAuthToken());
        }
        // The log uses a copy with the key and token removed; the returned map still holds both.
        Map<String, String> loggedHeaders = new HashMap<>(item);
        loggedHeaders.remove("API_KEY");
        loggedHeaders.remove("Authorization");
        MLog.d(TAG, String.format("HEADER:%s", loggedHeaders.toString()));

        return item;
    }

    private String getTokenMethod() {
        return mTokenMethod;
    }

    //put the build result in the child class
    protected void buildResult(Object finalResult) {
    }

    /**
     * Takes one of the AuthTokenMethod values, which becomes the prefix of the Authorization
     * header.
     */
    protected void setTokenMethod(@TokenMethodType String tokenMethod) {
        this.mTokenMethod = tokenMethod;
    }

    private String getAuthToken() {
        return mAuthToken;
    }

    /**
     * A null or empty token leaves the Authorization header out of later header builds.
     */
    protected void setAuthToken(String authToken) {
        this.mAuthToken = authToken;
    }

    /**
     * Handed to the error listener inside ShineRequestError next to the Volley error.
     */
    public String customData;

    @Override
    public void deliverError(VolleyError error) {
        // Volley's failure entry point: the error is wrapped with customData and passed to the
        // ShineRequestError overload, which a subclass can override to act before the listener
        // sees it.
        MLog.d(TAG, "deliverError: " + Log.getStackTraceString(error));
        deliverError(new ShineRequestError(error, customData));
    }

    protected void deliverError(ShineRequestError shineRequestError) {
        super.deliverError(shineRequestError);
    }

    public static String buildUrl(String pathUrl, Properties paramProperties) {
        // Copying into a new Properties leaves the caller's object untouched and lets null mean no
        // query.
        Properties serverParams = new Properties();
        if (paramProperties != null) {
            serverParams.putAll(paramProperties);
        }

        // The path is joined to the server base as raw text; "/users" with {page=2} yields
        // apiServer + "/users?page=2". Query order follows the Properties hash order, not
        // insertion order.
        Uri.Builder uriBuilder = Uri.parse(PrometheusConfig.apiServer + pathUrl).buildUpon();
        for (Map.Entry<Object, Object> p : serverParams.entrySet()) {
            // Keys and values go through toString() and are encoded by appendQueryParameter.
            uriBuilder.appendQueryParameter(p.getKey().toString(), p.getValue().toString());
        }

        String url = uriBuilder.build().toString();
        return url;
    }

    /**
     * Returns a new listener that discards both results and errors.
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

    /**
     * Success means a parsed meta block whose code is exactly 1000.
     */
    public boolean requestIsOK() {
        return (metaMessage != null && metaMessage.getCode() == 1000);
    }

    /**
     * Gives the meta code, or 500 when no meta block was parsed, e.g. after an empty body.
     */
    public int returnRespResult() {
        return metaMessage != null ? metaMessage.getCode() : 500;
    }

    /**
     * Prefixes for the Authorization header, passed to setTokenMethod.
     */
    public static class AuthTokenMethod {
        public static final String BASIC = "Basic";
        public static final String BEARER = "Bearer";
        public static final String NONE = "";
    }

    /**
     * Kept only in source; it marks setTokenMethod's parameter and has no run-time effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TokenMethodType {
    }
}

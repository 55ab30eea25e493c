/*
 * Base for Volley JSON requests whose URLs are rooted at PrometheusConfig.apiServerV1. A subclass
 * gives an optional JSON body, a path and query properties; a body makes the request a POST, no
 * body a GET, and the timeout, retry count and caching follow that choice. execute() tags the
 * request and queues it on the shared PrometheusApi queue, and getHeaders supplies JSON, key,
 * locale and token headers. A response body is parsed by Gson into a new instance of the runtime
 * subclass, whose meta block is copied here before buildResult receives it, and the request itself
 * is delivered as the result. Failures are wrapped in ShineRequestError along with customData.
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
 * Because the listener gets this request object cast to T, T should be a type the concrete
 * subclass satisfies.
 */
public abstract class PrometheusV1JsonObjectRequest<T> extends JsonRequest<T> {
    /**
     * Built from the runtime class, so logs show the concrete request name.
     */
    private final String TAG = getClass().getSimpleName();

    private static final int DEFAULT_TIMEOUT_FOR_POST_REQUEST_IN_MS = 7500;

    private static final int DEFAULT_MAX_RETRIES = 2;

    /**
     * Separate from the verb passed to super so setMethod can alter it; getMethod returns this
     * field.
     */
    private int mMethod;
    /**
     * Taken from PrometheusApi once when the request is built; later changes there are ignored
     * unless setAuthToken is used.
     */
    private String mAuthToken;
    private String mTokenMethod;

    /**
     * Set from the "meta" key in parseNetworkResponse; null until a non-empty body has been
     * parsed.
     */
    @Expose
    @SerializedName("meta")
    public MetaMessage metaMessage;

    /**
     * Creates a GET request, or a POST request when a body is given.
     * @param listener Listener to receive the response and the error response
     */
    public PrometheusV1JsonObjectRequest(JSONObject requestBody, String urlPhrase, Properties parametersForGet, RequestListener<T> listener) {
        // No body means GET without a body. When listener is null a no-op listener takes its
        // place, and one object serves as both the success and the error listener.
        super(requestBody == null ? Method.GET : Method.POST, buildUrl(urlPhrase, parametersForGet), requestBody == null ? null : requestBody.toString(), listener == null ? PrometheusV1JsonObjectRequest.<T>generateEmptyListener() : listener, listener == null ? PrometheusV1JsonObjectRequest.<T>generateEmptyListener() : listener);

        MLog.d(TAG, "uri is " + buildUrl(urlPhrase, parametersForGet));
        if (requestBody != null) {
            MLog.d(TAG, "Json body: " + requestBody.toString());
        }

        // Can only be assigned after super(); setup() runs next so the retry policy and cache flag
        // match this method.
        mMethod = (requestBody != null) ? Method.POST : Method.GET;
        mAuthToken = PrometheusApi.getInstance().getAuthorization();
        mTokenMethod = AuthTokenMethod.BEARER;

        setup();
    }

    private void setup() {
        // Backoff multiplier 0 keeps each retry at the same timeout; a GET waits 2500 ms per
        // attempt with 2 retries, three attempts in total.
        setRetryPolicy(new DefaultRetryPolicy(getRequestTimeout(), getMaxRetries(), 0));
        setShouldCache(mMethod == Method.GET);
    }

    protected int getRequestTimeout() {
        return (mMethod == Method.GET) ? 2500 : DEFAULT_TIMEOUT_FOR_POST_REQUEST_IN_MS;
    }

    /**
     * Keeps the current retry count. setMethod rebuilds the policy through setup() and discards
     * this value, so call this afterwards.
     */
    public void setRequestTimeout(int requestTimeoutInMs) {
        setRetryPolicy(new DefaultRetryPolicy(requestTimeoutInMs, getMaxRetries(), 0));
    }

    protected int getMaxRetries() {
        return shouldRetry() ? DEFAULT_MAX_RETRIES : 0;
    }

    /**
     * Volley takes the verb from here, so setMethod's change applies even though super received
     * the original method.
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
        // setup() is re-run so timeout, retries and caching match the new method.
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
        // The tag is the subclass name, shared by all its instances, so cancelling by tag stops
        // every pending request of that kind.
        setTag(getRequestTag());
        getRequestQueue().add(this);
        return true;
    }

    private String getRequestTag() {
        return getClass().getSimpleName();
    }

    /**
     * Overridable so a subclass can send through another queue.
     */
    protected RequestQueue getRequestQueue() {
        return PrometheusApi.getInstance().getRequestQueue();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // An unknown charset named in the headers raises UnsupportedEncodingException, mapped
            // to a ParseError below.
            String responseBody = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            MLog.d(TAG, String.format("statusCode:%d, responseBody:%s", response.statusCode, responseBody));

            if (!TextUtils.isEmpty(responseBody)) {
                // Gson creates a separate instance of the runtime subclass; this request only
                // takes its meta block, and buildResult gets the full instance so the subclass can
                // copy its own fields. An empty body skips both, leaving metaMessage unchanged.
                PrometheusV1JsonObjectRequest responseObj = PrometheusUtils.gson.fromJson(responseBody, getClass());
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

        // The map is rebuilt on every call, giving a fresh random call_id each time.
        Strap item = Strap.make()
                .kv("Accept", "application/json")
                .kv("Content-Type", "application/json")
                .kv("API_KEY", PrometheusConfig.apiKey)
                .kv("locale", PrometheusConfig.language)
                .kv("platform", "android")
                .kv("device_type", "all")
                .kv("User-Agent", PrometheusBuild.USER_AGENT_INFO)
                .kv("call_id", String.valueOf(new Random().nextInt()));
        // Added only when a token is present, formatted "<method> <token>", e.g. "Bearer abc".
        if (!TextUtils.isEmpty(getAuthToken())) {
            item.kv("Authorization", getTokenMethod() + " " + getAuthToken());
        }
        // The log gets a copy without the key and token; the map returned to Volley keeps them.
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
     * Expects an AuthTokenMethod value, used as the Authorization header prefix.
     */
    protected void setTokenMethod(@TokenMethodType String tokenMethod) {
        this.mTokenMethod = tokenMethod;
    }

    private String getAuthToken() {
        return mAuthToken;
    }

    /**
     * With null or empty, later header builds omit the Authorization header.
     */
    protected void setAuthToken(String authToken) {
        this.mAuthToken = authToken;
    }

    /**
     * Passed to the error listener inside ShineRequestError together with the Volley error.
     */
    public String customData;

    @Override
    public void deliverError(VolleyError error) {
        // Volley calls this on failure; the error is wrapped with customData and sent to the
        // ShineRequestError overload, which subclasses can override to act before the listener
        // runs.
        MLog.d(TAG, "deliverError: " + Log.getStackTraceString(error));
        deliverError(new ShineRequestError(error, customData));
    }

    protected void deliverError(ShineRequestError shineRequestError) {
        super.deliverError(shineRequestError);
    }

    public static String buildUrl(String pathUrl, Properties paramProperties) {
        // A new Properties keeps the caller's object unchanged and treats null as no query.
        Properties serverParams = new Properties();
        if (paramProperties != null) {
            serverParams.putAll(paramProperties);
        }

        // The path is concatenated to the V1 base as raw text; "/items" with {id=7} gives
        // apiServerV1 + "/items?id=7". Parameter order follows the Properties hash order, not
        // insertion order.
        Uri.Builder uriBuilder = Uri.parse(PrometheusConfig.apiServerV1 + pathUrl).buildUpon();
        for (Map.Entry<Object, Object> p : serverParams.entrySet()) {
            // Each key and value is converted with toString() and encoded by appendQueryParameter.
            uriBuilder.appendQueryParameter(p.getKey().toString(), p.getValue().toString());
        }

        String url = uriBuilder.build().toString();
        return url;
    }

    /**
     * Builds a new listener that ignores results and errors.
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
     * True only when a meta block was parsed and its code equals 1000.
     */
    public boolean requestIsOK() {
        return (metaMessage != null && metaMessage.getCode() == 1000);
    }

    /**
     * Returns the meta code, or 500 when no meta block exists, e.g. after an empty body.
     */
    public int returnRespResult() {
        return metaMessage != null ? metaMessage.getCode() : 500;
    }

    /**
     * Authorization header prefixes accepted by setTokenMethod.
     */
    public static class AuthTokenMethod {
        public static final String BASIC = "Basic";
        public static final String BEARER = "Bearer";
        public static final String NONE = "";
    }

    /**
     * Source-retention marker for setTokenMethod's parameter with no effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TokenMethodType {
    }
}

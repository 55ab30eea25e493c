package com.obladex.prometheus.api.core;

import android.content.Context;
import android.text.TextUtils;

import com.obladex.prometheus.app.PrometheusApplication;
import com.obladex.prometheus.model.User;

/**
 * Holds the request queue and the signed-in user's token, which every request reads when it is
 * built.
 */
public class PrometheusApi {

    private static PrometheusApi sInstance;

    private final RequestQueue mRequestQueue;

    private String mAuthorization;

    private PrometheusApi(Context context) {
        mRequestQueue = new RequestQueue(context);
    }

    public static synchronized PrometheusApi getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PrometheusApi(context.getApplicationContext());
        }
        return sInstance;
    }

    public static PrometheusApi getInstance() {
        return getInstance(PrometheusApplication.getContext());
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public String getAuthorization() {
        return mAuthorization;
    }

    public void setAuthorization(String authorization) {
        mAuthorization = authorization;
    }

    /**
     * Takes the token saved by an earlier run when none is set: the stored authorization, or else
     * the first (v0) authToken column of older installs.
     */
    public void ensureV0Token() {
        if (!TextUtils.isEmpty(mAuthorization)) {
            return;
        }
        User user = User.getCurrentUser();
        if (user != null) {
            mAuthorization = TextUtils.isEmpty(user.getAuthorization()) ? user.getAuthToken() : user.getAuthorization();
        }
    }
}

package com.obladex.prometheus.api.core;

import com.android.volley.Response;

/**
 * Receives a request's outcome: the request itself on success, a ShineRequestError on failure.
 */
public interface RequestListener<T> extends Response.Listener<T>, Response.ErrorListener {
}

package com.obladex.prometheus.domain;

/**
 * Answer of a get: the data, or the reason it could not be had.
 */
public interface GetListener<T> {
    void onSuccess(T data);

    void onFailed(String errStr);
}

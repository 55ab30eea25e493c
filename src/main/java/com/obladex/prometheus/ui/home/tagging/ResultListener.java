package com.obladex.prometheus.ui.home.tagging;

/**
 * Told once whether a commit, delete or server request succeeded.
 */
public interface ResultListener {

    void onSuccess();

    void onFailed();

}

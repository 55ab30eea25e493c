package com.obladex.prometheus.api.core;

import android.content.Context;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The app's one Volley queue, caching GET answers in the app's cache dir. It runs from creation.
 */
public class RequestQueue extends com.android.volley.RequestQueue {

    RequestQueue(Context context) {
        super(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
        start();
    }
}

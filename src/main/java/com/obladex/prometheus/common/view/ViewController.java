/*
 * Holds a Context and the View built by the subclass's onCreateView. getView returns null until
 * createView runs, which RecycledPagerAdapter calls once for each new controller.
 */
package com.obladex.prometheus.common.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewController {

    private View mView;
    private Context mContext;

    public ViewController(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public View getView() {
        return mView;
    }

    public final void createView(ViewGroup container) {
        mView = onCreateView(container);
    }

    protected abstract View onCreateView(ViewGroup container);

}

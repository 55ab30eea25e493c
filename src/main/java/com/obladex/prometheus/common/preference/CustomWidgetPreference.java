/*
 * Base for preferences built in code that show a custom widget layout. The constructor installs
 * that layout. setValue stores an untyped value and forces a rebind. Each bind runs the framework
 * binding first and then hands the row view to the subclass hook. Every created row view is passed
 * to OkSkin for skinning.
 */
package com.obladex.prometheus.common.preference;

import android.content.Context;
import android.preference.Preference;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;

import com.elvishew.okskin.OkSkin;

public abstract class CustomWidgetPreference extends
        Preference {
    private Object mValue;

    public CustomWidgetPreference(Context context,
            @LayoutRes int widgetLayout) {
        super(context);
        setWidgetLayoutResource(widgetLayout);
    }

    public void setValue(Object value) {
        mValue = value;
        // notifyChanged makes the list rebind, so onBindCustomView sees the new value.
        notifyChanged();
    }

    public Object getValue() {
        return mValue;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        onBindCustomView(view);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        OkSkin.onPreferenceViewCreated(view);
        return view;
    }

    protected abstract void onBindCustomView(View view);
}

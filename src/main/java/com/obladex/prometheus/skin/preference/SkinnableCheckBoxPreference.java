/*
 * Wraps the platform checkbox preference so the row view it builds is handed to OkSkin for
 * skinning, and so the title can wrap onto more than one line.
 */
package com.obladex.prometheus.skin.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvishew.okskin.OkSkin;

public class SkinnableCheckBoxPreference extends CheckBoxPreference {
    public SkinnableCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SkinnableCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinnableCheckBoxPreference(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        // The row is registered with the skin library right after the parent inflates it, each
        // time the framework creates a new row view.
        OkSkin.onPreferenceViewCreated(view);

        TextView title = (TextView)view.findViewById(android.R.id.title);
        // The row layout must contain android.R.id.title, because the lookup result is used
        // without a null check.
        title.setSingleLine(false);
        return view;
    }
}

/*
 * Plain preference whose freshly inflated row is registered with OkSkin so skins can restyle it,
 * and whose title is allowed to wrap instead of staying on one line.
 */
package com.obladex.prometheus.skin.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvishew.okskin.OkSkin;

public class SkinnablePreference extends Preference {
    public SkinnablePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SkinnablePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinnablePreference(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        // The view is registered immediately after the parent builds it, before it is returned to
        // the list.
        OkSkin.onPreferenceViewCreated(view);

        TextView title = (TextView)view.findViewById(android.R.id.title);
        // Relies on the row layout having android.R.id.title, since the found view is not checked
        // for null.
        title.setSingleLine(false);
        return view;
    }
}

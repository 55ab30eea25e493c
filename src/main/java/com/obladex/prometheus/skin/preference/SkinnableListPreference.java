package com.obladex.prometheus.skin.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvishew.okskin.OkSkin;

public class SkinnableListPreference extends ListPreference {
    public SkinnableListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinnableListPreference(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        // Hand the inflated view to OkSkin before returning it, so the row takes part in skinning.
        OkSkin.onPreferenceViewCreated(view);

        // Let long titles wrap.
        TextView title = (TextView) view.findViewById(android.R.id.title);
        title.setSingleLine(false);
        return view;
    }
}

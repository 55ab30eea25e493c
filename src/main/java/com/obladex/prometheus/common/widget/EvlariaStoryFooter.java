/*
 * Footer row for a story card that shows a source icon, a source label and a prefix label, all
 * inflated from one layout into this LinearLayout. Callers fill it through the setters, either
 * with a drawable plus literal text or with resource ids.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obladex.prometheus.R;

public class EvlariaStoryFooter extends LinearLayout {

    private ImageView sourceIcon;
    private TextView sourceTv;
    private TextView prefixTv;

    public EvlariaStoryFooter(Context context) {
        super(context);
        init(context, null);
    }

    public EvlariaStoryFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, Object o) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the inflated children its own, so the findViewById calls
        // below find them.
        inflater.inflate(R.layout.misfitx_story_card_footer, this, true);

        // Asks for full width and content height and lays the children out as a left-aligned
        // horizontal row.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.LEFT);

        sourceIcon = (ImageView)findViewById(R.id.story_card_footer_icon);
        sourceTv = (TextView)findViewById(R.id.story_card_footer_tv);
        prefixTv = (TextView)findViewById(R.id.story_card_footer_prefix_tv);

    }

    public void setValues(@DrawableRes int icon, String source){
        sourceIcon.setImageResource(icon);
        sourceTv.setText(source);
    }

    /**
     * Resolves the string resource before setting it, unlike setValues, which takes literal text.
     */
    public void setPrefix(@StringRes int prefix){
        prefixTv.setText(getResources().getString(prefix));
    }

    public void setSourceIcon(@DrawableRes int icon){
        sourceIcon.setImageResource(icon);
    }

    public void setSourceText(@StringRes int text){
        sourceTv.setText(getResources().getString(text));
    }

}

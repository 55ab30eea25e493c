/*
 * Inflates a setup toolbar with its own title and Next text views, and forwards Next clicks to a
 * single listener that can be replaced. Both setTitle overloads write to the custom title view
 * instead of the Toolbar's built-in title.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obladex.prometheus.R;

public class EvlariaSetupToolbar extends Toolbar{

    private TextView mTitle;
    private TextView mNext;

    private OnNextClickListener mOnNextClickListener;

    public EvlariaSetupToolbar(Context context) {
        super(context);
        init(context);
    }

    public EvlariaSetupToolbar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.toolbar_setup, this, true);

        mTitle = (TextView) findViewById(R.id.toolbar_setup_title);
        mNext = (TextView) findViewById(R.id.toolbar_setup_next);
        mNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no listener is set, a click does nothing.
                if(mOnNextClickListener!=null){
                    mOnNextClickListener.onNextClick();
                }
            }
        });
    }

    /**
     * This String overload is chosen only for String arguments, so any other CharSequence still
     * goes to Toolbar's own setTitle.
     */
    public void setTitle(String title){
        mTitle.setText(title);
    }

    @Override
    public void setTitle(int resId){
        mTitle.setText(resId);
    }

    /**
     * This replaces any earlier listener, and passing null turns Next clicks off.
     */
    public void setOnNextClickListener(OnNextClickListener listener){
        mOnNextClickListener = listener;
    }

    public void showNextButton(){
        mNext.setVisibility(VISIBLE);
    }

    public void setNextButtonColor(int color){
        mNext.setTextColor(color);
    }

    public void hideNextButton(){
        // GONE removes the button's space as well, unlike INVISIBLE.
        mNext.setVisibility(GONE);
    }


    /**
     * Interface definition for a callback to be invoked
     * when "Next" button in toolbar is selected.
     */
    public interface OnNextClickListener{
        void onNextClick();
    }
}

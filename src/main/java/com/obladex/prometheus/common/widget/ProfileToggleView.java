/*
 * Shows a titled switch row where a tap anywhere on the row flips the state, updates the switch
 * and notifies a listener. setChecked changes the state without notifying, and check-once mode
 * keeps the row on once it is checked.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvishew.okskin.widget.AppCompatSwitch;
import com.obladex.prometheus.R;

public class ProfileToggleView extends LinearLayout implements View.OnClickListener {
    private LinearLayout container;
    private AppCompatSwitch toggleButton;
    private TextView toggleTitle;
    private View line;
    /**
     * Source of truth; the switch only mirrors it through refresh.
     */
    private boolean isChecked = false;
    private boolean isCheckOnce = false;
    private boolean isShowBottomLine = false;

    protected OnProfileToggleViewChangeListener listener;


    public ProfileToggleView(Context context) {
        super(context);
        init(context, null);
    }

    public ProfileToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    public ProfileToggleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ProfileToggleView);
        // Two-argument inflate attaches the layout to this row, so setupView can find its
        // children.
        LayoutInflater.from(context).inflate(R.layout.widget_toggle_profile_view, this);
        setupView(a);
        a.recycle();
        // The row itself, not the switch, receives the clicks.
        setOnClickListener(this);
    }

    public void setupView(TypedArray a) {
        container = (LinearLayout) findViewById(R.id.toggle_info);
        toggleButton = (AppCompatSwitch) findViewById(R.id.toggle_button);
        toggleTitle = (TextView) findViewById(R.id.toggle_title);
        line = findViewById(R.id.button_line);
        // Index 0 of the styleable is the title; without attrs it is null and the title shows
        // empty.
        String title = a.getString(0);
        toggleTitle.setText(title);
        refresh();
    }


    /**
     * Does not notify the listener; only taps do.
     */
    public void setChecked(boolean check) {
        this.isChecked = check;
        refresh();
    }

    public void showButtonLine(boolean showIt) {
        line.setVisibility(showIt ? VISIBLE : GONE);
    }

    private void refresh() {
        if (isChecked) {
            toggleButton.setChecked(true);
        } else {
            toggleButton.setChecked(false);
        }
    }


    protected void postChangedEvent(boolean isChecked) {
        if (listener != null) {
            listener.onCheckedChange(this, isChecked);
        }
    }

    public void setOnToggleViewChangeListener(OnProfileToggleViewChangeListener listener) {
        this.listener = listener;
    }

    public void setCheckOnce(boolean isCheckOnce) {
        this.isCheckOnce = isCheckOnce;
    }

    @Override
    public void onClick(View v) {
        // With check-once set, a checked row ignores taps, so tapping can turn it on but never
        // off; e.g. checked and checkOnce both true leaves state and listener untouched.
        if (!(isChecked && isCheckOnce)) {
            isChecked = !isChecked;
            refresh();
            // Fires after the switch is updated, passing the new state.
            postChangedEvent(isChecked);

        }
    }


    public interface OnProfileToggleViewChangeListener {
        void onCheckedChange(ProfileToggleView toggleView, boolean isChecked);
    }

}

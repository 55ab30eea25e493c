/*
 * A checkable row that inflates a layout with a title, an optional summary, an image used as the
 * check mark and a divider line, and styles them from the ToggleView XML attributes. Each click on
 * the row flips the checked state, swaps the image between the checked and unchecked drawables
 * through refresh, and then reports the new state to the listener. setCheckOnce makes the checked
 * state stick against clicks, while setChecked changes the state from code without notifying the
 * listener.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obladex.prometheus.R;

public class ToggleView extends LinearLayout implements View.OnClickListener {
    private LinearLayout container;
    private ImageView toggleButton;
    private TextView toggleTitle;
    private TextView toggleSummary;
    private View line;

    private Drawable uncheck, check;//打勾与不打勾的图标

    protected OnToggleViewChangeListener listener;
    private boolean isChecked = false;
    /**
     * When true, a click on a view that is already checked does nothing, so the user can check it
     * but not uncheck it; setChecked still works.
     */
    private boolean isCheckOnce = false;

    public ToggleView(Context context) {
        super(context);
        init(context, null);
    }

    public ToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ToggleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ToggleView);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is attached to this view, so the findViewById calls in setupView can find its
        // children; before inflation they would return null.
        inflater.inflate(R.layout.widget_toggle_view, this);
        setupView(typedArray);
        // Recycled only after setupView has read every attribute, because the array must not be
        // used once recycled.
        typedArray.recycle();
        setOnClickListener(this);
    }

    public void setupView(TypedArray typeArray) {
        container = (LinearLayout) findViewById(R.id.toggle_info);
        toggleButton = (ImageView) findViewById(R.id.toggle_button);
        toggleTitle = (TextView) findViewById(R.id.toggle_title);
        toggleSummary = (TextView) findViewById(R.id.toggle_summary);
        line = findViewById(R.id.button_line);

        // Indexes are positions in the ToggleView styleable array, read by position rather than by
        // named constant.
        String title = typeArray.getString(0);
        toggleTitle.setText(title);
        // The size is read in pixels, and when it is unset 17sp is converted to pixels with the
        // current display metrics, so both branches pass a px value.
        toggleTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, typeArray.getDimension(4,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, getResources().getDisplayMetrics())));
        boolean showLine = typeArray.getBoolean(6, true);
        showButtonLine(showLine);

        String summary = typeArray.getString(1);
        // A missing summary attribute hides the summary with GONE, so it takes no space.
        if (summary == null) {
            toggleSummary.setVisibility(View.GONE);
        } else {
            toggleSummary.setText(summary);
        }
        check = typeArray.getDrawable(2);
        uncheck = typeArray.getDrawable(3);

        // Applies the initial unchecked state so the image shows the uncheck drawable; a null
        // drawable leaves the image empty.
        refresh();
    }

    /**
     * Changes the state without calling postChangedEvent, so listeners are not told of changes
     * made from code.
     */
    public void setChecked(boolean check) {
        isChecked = check;
        refresh();
    }

    public void showButtonLine(boolean show) {
        line.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void refresh() {
        Drawable drawable;
        if (isChecked)
            drawable = check;
        else
            drawable = uncheck;
        toggleButton.setImageDrawable(drawable);
    }

    protected void postChangedEvent(boolean isChecked) {
        if (null != listener) {
            listener.onCheckedChange(this, isChecked);
        }
    }

    public void setOnToggleViewChangeListener(OnToggleViewChangeListener listener) {
        this.listener = listener;
    }

    public void setCheckOnce(boolean isCheckOnce) {
        this.isCheckOnce = isCheckOnce;
    }

    public void setToggleSummary(@StringRes int summaryResId) {
        // Ids of zero or less hide the summary with INVISIBLE, which keeps its space, unlike the
        // GONE used when the XML summary is absent.
        if (summaryResId <= 0) {
            toggleSummary.setVisibility(View.INVISIBLE);
        } else {
            toggleSummary.setVisibility(View.VISIBLE);
            toggleSummary.setText(summaryResId);
        }
    }

    public void setToggleTitle(@StringRes int titleResId) {
        toggleTitle.setText(titleResId);
    }

    public interface OnToggleViewChangeListener {
        void onCheckedChange(ToggleView toggleView, boolean isChecked);
    }

    @Override
    public void onClick(View v) {
        // Once the view is checked with isCheckOnce set, the click is swallowed, with no refresh
        // and no event.
        if (isChecked && isCheckOnce)
            return;
        isChecked = !isChecked;
        refresh();
        // The listener is called after the image is updated and receives the new state.
        postChangedEvent(isChecked);
    }

    public TextView getToggleTitleTextView() {
        return this.toggleTitle;
    }
}

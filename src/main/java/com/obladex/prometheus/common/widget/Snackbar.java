/*
 * Builds the bar in code as a horizontal row: a weighted message view and an action view that
 * stays hidden until actionLabel is called. show adds it to the bottom of the activity's content
 * frame, reports its measured height, and posts a timer that calls dismiss. Timeout, action tap
 * and list scroll all end in dismiss. The mShowing flag makes only the first of these run, so the
 * view is removed and onDismiss fires once per show.
 */
package com.obladex.prometheus.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obladex.prometheus.common.enums.SnackbarType;
import com.obladex.prometheus.common.userevent.ActionClickListener;
import com.obladex.prometheus.common.userevent.EventListener;

/**
 * A short message bar at the bottom of an activity with an optional action, set up in a chain:
 * Snackbar.with(context).text(...).actionLabel(...).show(activity). It goes away after its
 * duration, when dismissed, or when the list it is attached to scrolls.
 */
public class Snackbar extends LinearLayout {

    /**
     * Preset lengths in milliseconds; duration(SnackbarDuration) copies the value into mDuration.
     */
    public enum SnackbarDuration {
        LENGTH_SHORT(2000),
        LENGTH_LONG(3500);

        private final long mMillis;

        SnackbarDuration(long millis) {
            mMillis = millis;
        }
    }

    private final TextView mTextView;
    private final TextView mActionView;
    private long mDuration = SnackbarDuration.LENGTH_SHORT.mMillis;
    private boolean mDismissOnActionClicked = true;
    private ActionClickListener mActionListener;
    private EventListener mEventListener;
    /**
     * True from show until the first dismiss. It lets dismiss ignore the later triggers.
     */
    private boolean mShowing;

    /**
     * Kept as a field so dismiss can remove this same instance from the view's queue.
     */
    private final Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private Snackbar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFF323232);
        // Converts through dp, so at density 2.0 this is 32 px.
        int padding = dp(16);
        setPadding(padding, dp(12), padding, dp(12));
        mTextView = new TextView(context);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Single line by default; type() replaces the line limit later.
        mTextView.setMaxLines(SnackbarType.SINGLE_LINE.getMaxLines());
        mTextView.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 makes the message fill whatever the action view leaves over.
        addView(mTextView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mActionView = new TextView(context);
        mActionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mActionView.setPadding(padding, 0, 0, 0);
        mActionView.setVisibility(GONE);
        mActionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionListener != null) {
                    mActionListener.onActionClicked();
                }
                // The action listener runs before the bar is removed. With
                // dismissOnActionClicked(false), the bar stays until the timer or a scroll.
                if (mDismissOnActionClicked) {
                    dismiss();
                }
            }
        });
        addView(mActionView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        // The cast truncates: 12 at density 1.33 gives 15.96, which becomes 15 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public static Snackbar with(Context context) {
        return new Snackbar(context);
    }

    public Snackbar text(CharSequence text) {
        mTextView.setText(text);
        return this;
    }

    public Snackbar text(int textResId) {
        return text(getContext().getText(textResId));
    }

    public Snackbar type(SnackbarType type) {
        mTextView.setMaxLines(type.getMaxLines());
        return this;
    }

    public Snackbar actionLabel(CharSequence label) {
        mActionView.setText(label);
        mActionView.setVisibility(VISIBLE);
        return this;
    }

    public Snackbar actionLabel(int labelResId) {
        return actionLabel(getContext().getText(labelResId));
    }

    public Snackbar actionColor(int color) {
        mActionView.setTextColor(color);
        return this;
    }

    public Snackbar actionListener(ActionClickListener listener) {
        mActionListener = listener;
        return this;
    }

    public Snackbar dismissOnActionClicked(boolean dismiss) {
        mDismissOnActionClicked = dismiss;
        return this;
    }

    public Snackbar eventListener(EventListener listener) {
        mEventListener = listener;
        return this;
    }

    public Snackbar duration(SnackbarDuration duration) {
        mDuration = duration.mMillis;
        return this;
    }

    /**
     * How long the bar stays, in milliseconds.
     */
    public Snackbar duration(long millis) {
        mDuration = millis;
        return this;
    }

    /**
     * Goes away as soon as the list scrolls.
     */
    public Snackbar attachToAbsListView(AbsListView listView) {
        // The list holds one scroll listener, so this one takes the place of any set before. Every
        // scroll-state change dismisses, including the change back to idle.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                dismiss();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        return this;
    }

    /**
     * The action's label, for callers that handle its taps themselves.
     */
    public TextView getUndoTextView() {
        return mActionView;
    }

    public void show(Activity activity) {
        // The content view is a FrameLayout, which is why FrameLayout.LayoutParams with bottom
        // gravity places the bar.
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // Adding a view that still has a parent throws, so one instance can only be shown again
        // after dismiss has removed it.
        root.addView(this, params);
        mShowing = true;
        if (mEventListener != null) {
            // Not laid out yet, so the height is measured at the root's width.
            measure(MeasureSpec.makeMeasureSpec(root.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mEventListener.onShow(getMeasuredHeight());
        }
        // The timer starts after the view is attached. dismiss cancels it, so a bar dismissed
        // early is not dismissed again later.
        postDelayed(mDismissRunnable, mDuration);
    }

    public void dismiss() {
        if (!mShowing) {
            return;
        }
        mShowing = false;
        // Cancels the pending timeout in case dismissal came from an action tap or a scroll.
        removeCallbacks(mDismissRunnable);
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (mEventListener != null) {
            // getHeight is the size from the last layout pass, which removing the view does not
            // reset. It is 0 if the bar was dismissed before any layout.
            mEventListener.onDismiss(getHeight());
        }
    }
}

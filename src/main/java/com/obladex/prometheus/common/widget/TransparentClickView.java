/*
 * A view that sends its clicks to registered observers according to where the touch went down.
 * onTouchEvent records the ACTION_DOWN point in window coordinates. When click handling is
 * enabled, onClick finds the most recently registered observer whose window area contains that
 * point and passes it the point relative to that area. The view's own playSoundEffect is silenced,
 * and onClick plays the click sound through the superclass only when an observer is hit.
 */
package com.obladex.prometheus.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class TransparentClickView extends View implements View.OnClickListener {
    private static final String TAG = "TransparentClickView";
    private static final boolean DEBUG = false;

    /**
     * Registration order matters: onClick searches from the end, so later observers win where
     * areas overlap. Duplicates are kept out with contains, which uses equals.
     */
    private List<ClickObserver> mClickObservers = new ArrayList<>();
    private int mDownXInWindow;
    private int mDownYInWindow;
    private int[] mTempLocationInWindow = new int[2];
    private Rect mTempAreaInWindow = new Rect();

    public TransparentClickView(Context context) {
        super(context);
        init();
    }

    public TransparentClickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TransparentClickView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TransparentClickView(Context context, AttributeSet attrs, int defStyleAttr,
                                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {

    }

    public void registerClickObserver(ClickObserver clickObserver) {
        if (!mClickObservers.contains(clickObserver)) {
            mClickObservers.add(clickObserver);
        }
    }

    public void unregisterClickObserver(ClickObserver clickObserver) {
        if (mClickObservers.contains(clickObserver)) {
            mClickObservers.remove(clickObserver);
        }
    }

    public void registerClickObservers(List<? extends ClickObserver> clickObservers) {
        for (ClickObserver clickObserver : clickObservers) {
            registerClickObserver(clickObserver);
        }
    }

    public void unregisterClickObservers() {
        mClickObservers.clear();
    }

    public List<ClickObserver> getClickObservers() {
        // Returns a copy, so changes a caller makes to it do not change the registered set.
        List<ClickObserver> result = new ArrayList<>(mClickObservers.size());
        result.addAll(mClickObservers);
        return result;
    }

    /**
     * Nothing is dispatched until this is called with true, since onClick is reached only through
     * this listener.
     */
    public void setTransparentClickEnabled(boolean enabled) {
        if (enabled) {
            TransparentClickView.this.setOnClickListener(this);
        } else {
            TransparentClickView.this.setOnClickListener(null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            getLocationInWindow(mTempLocationInWindow);
            // Example: a view at window (100, 200) touched at local (10, 5) stores (110, 205).
            mDownXInWindow = mTempLocationInWindow[0] + (int) event.getX();
            mDownYInWindow = mTempLocationInWindow[1] + (int) event.getY();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        // Iterates over a copy so an observer may register or unregister observers from inside its
        // own onClick.
        List<ClickObserver> clickObservers = new ArrayList<>(mClickObservers.size());
        clickObservers.addAll(mClickObservers);
        boolean soundEffectPlayed = false;
        for (int index = clickObservers.size() - 1; index >= 0; ) {
            ClickObserver clickObserver = clickObservers.get(index);
            clickObserver.getObserveArea(mTempAreaInWindow);
            if (pointInArea(mDownXInWindow, mDownYInWindow, mTempAreaInWindow)) {
                if (!soundEffectPlayed) {
                    super.playSoundEffect(SoundEffectConstants.CLICK);
                }
                // With the stored point (110, 205) and an area whose left is 100 and top is 150,
                // the observer receives (10, 55).
                clickObserver.onClick(mDownXInWindow - mTempAreaInWindow.left,
                        mDownYInWindow - mTempAreaInWindow.top);
                // Only the first matching observer is notified.
                break;
            }
            index--;
        }
    }

    @Override
    public void playSoundEffect(int soundConstant) {
        // Intentionally silent
    }

    /**
     * Bounds are inclusive on all four sides, so a point on the right or bottom edge counts as
     * inside, unlike Rect.contains.
     */
    private boolean pointInArea(float x, float y, Rect rect) {
        return x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom;
    }

    public interface ClickObserver {
        /**
         * @param outArea receives the observed area in window coordinates.
         */
        void getObserveArea(Rect outArea);

        void onClick(int x, int y);
    }
}

/*
 * Routes taps on registered views through TransparentClickView overlays. The helper keeps one
 * shared list of per-view observers and a list of the overlays that are active. Each overlay is
 * given the whole observer list when it is added. Every observer registered or unregistered later
 * is pushed to or pulled from each active overlay. An observer reports its view's rectangle in
 * window coordinates and forwards clicks to its listener along with the view and the coordinates.
 */
package com.obladex.prometheus.ui.home;

import android.graphics.Rect;
import android.view.View;

import com.obladex.prometheus.common.widget.TransparentClickView;

import java.util.ArrayList;
import java.util.List;

public class TransparentClickHelper {
    private static TransparentClickHelper sTransparentClickHelper;

    public interface OnViewClickListener {
        void onClick(View view, int x, int y);
    }

    private class ViewClickObserver implements TransparentClickView.ClickObserver {
        private View mView;
        private OnViewClickListener mClickListener;
        /**
         * A reused buffer for getLocationInWindow, so area queries allocate no new array.
         */
        private int[] mTempLocationInWindow = new int[2];

        ViewClickObserver(View view, OnViewClickListener clickListener) {
            mView = view;
            mClickListener = clickListener;
        }

        @Override
        public void getObserveArea(Rect area) {
            // A view that is not shown reports a zero-size rectangle at the origin.
            if (!mView.isShown()) {
                area.set(0, 0, 0, 0);
            } else {
                mView.getLocationInWindow(mTempLocationInWindow);
                // For example, a view at window position (40, 100) with size 200x50 gives left 40,
                // top 100, right 240, bottom 150.
                area.set(mTempLocationInWindow[0], mTempLocationInWindow[1]
                        , mTempLocationInWindow[0] + mView.getWidth()
                        , mTempLocationInWindow[1] + mView.getHeight());
            }
        }

        @Override
        public void onClick(int x, int y) {
            mClickListener.onClick(mView, x, y);
        }

        @Override
        public String toString() {
            return "ViewClickObserver[view=" + mView;
        }
    }

    public static TransparentClickHelper getInstance() {
        if (sTransparentClickHelper == null) {
            sTransparentClickHelper = new TransparentClickHelper();
        }
        return sTransparentClickHelper;
    }

    private List<TransparentClickView> mActiveTransparentClickView;
    private List<ViewClickObserver> mClickObservers;

    private TransparentClickHelper() {
        mActiveTransparentClickView = new ArrayList<>();
        mClickObservers = new ArrayList<>();
    }

    /**
     * The overlay's observers are cleared before the shared list is registered, and the contains
     * check keeps each overlay in the active list only once.
     */
    public void addToObserveClick(TransparentClickView transparentClickView) {
        transparentClickView.setTransparentClickEnabled(true);
        transparentClickView.unregisterClickObservers();
        transparentClickView.registerClickObservers(mClickObservers);
        if (!mActiveTransparentClickView.contains(transparentClickView)) {
            mActiveTransparentClickView.add(transparentClickView);
        }
    }

    /**
     * The overlay is disabled and its observers cleared even if it was never in the active list.
     */
    public void removeFromObserveClick(TransparentClickView transparentClickView) {
        transparentClickView.setTransparentClickEnabled(false);
        transparentClickView.unregisterClickObservers();
        if (mActiveTransparentClickView.contains(transparentClickView)) {
            mActiveTransparentClickView.remove(transparentClickView);
        }
    }

    public void registerClickObserverView(View view, OnViewClickListener listener) {
        // There is at most one observer per view. Registering the same view again keeps its first
        // listener and only registers that observer again with the active overlays.
        ViewClickObserver clickObserver = getViewClickObserver(view);
        if (clickObserver == null) {
            clickObserver = new ViewClickObserver(view, listener);
            mClickObservers.add(clickObserver);
        }

        for (TransparentClickView clickView : mActiveTransparentClickView) {
            clickView.registerClickObserver(clickObserver);
        }
    }

    public void unregisterClickObserverView(View view) {
        // The observer leaves the shared list before the active overlays are told, so overlays
        // added later are not given it.
        ViewClickObserver clickObserver = getViewClickObserver(view);
        if (clickObserver != null) {
            mClickObservers.remove(clickObserver);
        }

        for (TransparentClickView clickView : mActiveTransparentClickView) {
            clickView.unregisterClickObserver(clickObserver);
        }
    }

    private ViewClickObserver getViewClickObserver(View view) {
        ViewClickObserver clickObserver = null;
        for (ViewClickObserver observer : mClickObservers) {
            // Views are matched by reference, not by equals.
            if (observer.mView == view) {
                clickObserver = observer;
                break;
            }
        }
        return clickObserver;
    }
}

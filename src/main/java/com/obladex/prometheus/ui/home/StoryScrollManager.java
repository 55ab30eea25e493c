package com.obladex.prometheus.ui.home;

/**
 * Keeps the story lists of all days scrolled alike. Only the list the user sees reports how far
 * its transparent header has scrolled out of sight; the others are moved to that offset when they
 * show a day, and the listener moves the graph above along.
 */
public class StoryScrollManager {

    private final OnStoryScrollListener mOnStoryScrollListener;
    private BaseStoryViewController mPrimaryStoryViewController;
    private int mHeaderScrollY;

    public StoryScrollManager(OnStoryScrollListener listener) {
        mOnStoryScrollListener = listener;
    }

    public void setPrimaryStoryViewController(BaseStoryViewController storyViewController) {
        mPrimaryStoryViewController = storyViewController;
        storyViewController.notifyListScrolled();
    }

    /**
     * From 0 (header fully shown) up to the header's height.
     */
    public int getHeaderScrollY() {
        return mHeaderScrollY;
    }

    void onStoryScrolled(BaseStoryViewController storyViewController, int headerScrollY) {
        if (storyViewController == mPrimaryStoryViewController && headerScrollY != mHeaderScrollY) {
            mHeaderScrollY = headerScrollY;
            mOnStoryScrollListener.onStoryScrolled(headerScrollY);
        }
    }

    public interface OnStoryScrollListener {
        void onStoryScrolled(int headerScrollY);
    }
}

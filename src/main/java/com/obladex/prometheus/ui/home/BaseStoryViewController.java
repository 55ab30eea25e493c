package com.obladex.prometheus.ui.home;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.view.ViewController;
import com.obladex.prometheus.common.widget.TransparentClickView;

/**
 * A page of the home screen's story pager: one day's cards in a list. The list starts with a
 * transparent header as tall as the graph above, so the graph shows through it and taps on it reach
 * the graph's buttons (through TransparentClickHelper); it ends with a footer that keeps the last
 * card clear of the add button.
 */
public abstract class BaseStoryViewController extends ViewController {

    protected RecyclerView listView;
    protected TransparentClickView mTransparentClickHeader;
    protected View mFooterView;

    private final StoryScrollManager mStoryScrollManager;
    private LinearLayoutManager mLayoutManager;
    private String mDate;

    public BaseStoryViewController(Context context, StoryScrollManager storyScrollManager) {
        super(context);
        mStoryScrollManager = storyScrollManager;
    }

    @Override
    protected View onCreateView(ViewGroup container) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.home_story_list, container, false);
        listView = (RecyclerView) view.findViewById(R.id.story_list);
        mLayoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(mLayoutManager);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                notifyListScrolled();
            }
        });

        mTransparentClickHeader = new TransparentClickView(getContext());
        mTransparentClickHeader.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getHeaderHeight()));
        TransparentClickHelper.getInstance().addToObserveClick(mTransparentClickHeader);

        mFooterView = new View(getContext());
        mFooterView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getContext().getResources().getDimensionPixelSize(R.dimen.home_story_footer_height)));
        return view;
    }

    private int getHeaderHeight() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.home_graph_height);
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    /**
     * Shows the day's stories, scrolled as far as the other days' lists.
     */
    public void bindView() {
        doBindView();
        mLayoutManager.scrollToPositionWithOffset(0, -mStoryScrollManager.getHeaderScrollY());
    }

    protected abstract void doBindView();

    /**
     * Tells the scroll manager how far the header has scrolled out: all of it once the first card
     * reaches the top. Quiet while the list is not laid out.
     */
    protected void notifyListScrolled() {
        int firstPosition = mLayoutManager.findFirstVisibleItemPosition();
        // Nothing is laid out yet.
        if (firstPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int headerScrollY = getHeaderHeight();
        if (firstPosition == 0) {
            View header = mLayoutManager.findViewByPosition(0);
            headerScrollY = Math.min(headerScrollY, -header.getTop());
        }
        mStoryScrollManager.onStoryScrolled(this, headerScrollY);
    }

    /**
     * The page will not be shown again: stop its header taking taps.
     */
    public void release() {
        TransparentClickHelper.getInstance().removeFromObserveClick(mTransparentClickHeader);
    }
}

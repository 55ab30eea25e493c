/*
 * Shows leaderboard entries in list order and numbers the rows from 1 by position, not by any rank
 * field of the item. setLeaderboardItems replaces the list and recomputes mMaxPoints, the top of
 * every row's bar, so each bar is drawn against the highest score on the board. The list is kept
 * by reference, not copied.
 */
package com.obladex.prometheus.ui.social.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.LeaderBoardProgressBar;
import com.obladex.prometheus.model.LeaderboardItem;
import com.obladex.prometheus.service.AlgorithmUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Leaderboard rows in the order given, each with its rank, name, handle and display points, and a
 * bar of the points against the most points on the board.
 */
public class LeaderboardListAdapter extends BaseAdapter {

    private List<LeaderboardItem> mItems;
    /**
     * Highest raw points on the board, 0 when the board is empty; recomputed only in
     * setLeaderboardItems.
     */
    private int mMaxPoints;

    public LeaderboardListAdapter(List<LeaderboardItem> items) {
        setLeaderboardItems(items);
    }

    /**
     * A list read from JSON without its key is null, which shows an empty board.
     */
    public void setLeaderboardItems(List<LeaderboardItem> items) {
        mItems = items != null ? items : new ArrayList<LeaderboardItem>();
        // Reset before the loop, so a new board never keeps an old, higher maximum. For example,
        // points 120, 80 and 40 give 120.
        mMaxPoints = 0;
        for (LeaderboardItem item : mItems) {
            mMaxPoints = Math.max(mMaxPoints, item.getPoints());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public LeaderboardItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; every field below is set again on each call.
        View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_leaderboard, parent, false);
        LeaderboardItem item = mItems.get(position);
        ((TextView) view.findViewById(R.id.leaderboard_rank)).setText(String.valueOf(position + 1));
        ((TextView) view.findViewById(R.id.leaderboard_name)).setText(item.getName());
        ((TextView) view.findViewById(R.id.leaderboard_handle)).setText(item.getHandle());
        ((TextView) view.findViewById(R.id.leaderboard_points)).setText(
                String.valueOf(AlgorithmUtil.convertRealPointToDisplayPoint(item.getPoints())));
        LeaderBoardProgressBar bar = (LeaderBoardProgressBar) view.findViewById(R.id.leaderboard_progress);
        // The bar uses raw points while the label shows converted display points: with a maximum
        // of 120, a score of 80 fills two thirds of the bar.
        bar.setRangeValues(0, mMaxPoints);
        bar.setAbsoluteCurrentValue(item.getPoints());
        return view;
    }
}

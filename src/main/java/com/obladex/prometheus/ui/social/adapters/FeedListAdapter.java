/*
 * Backs a list of world feed rows with its own copy of the items, so later changes to the caller's
 * list show only after refresh or addWorldFeeds. refresh replaces every item and the reference
 * time that the rows measure their age from. addWorldFeeds appends older items at the end, and
 * getTimestampOfLastItem gives the last item's timestamp as the cursor for the next page.
 * Timestamps stay in seconds and become milliseconds only when a row is formatted.
 */
package com.obladex.prometheus.ui.social.adapters;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.imageloader.ImageLoader;
import com.obladex.prometheus.model.WorldFeedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * World feed rows, newest first: avatar, message and how long ago, counted from a reference time
 * in seconds.
 */
public class FeedListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<WorldFeedItem> mItems = new ArrayList<>();
    /**
     * Seconds. Rows measure age against this value, not the phone clock, so the shown ages stay
     * fixed until the next refresh.
     */
    private long mCurrentTimestamp;

    public FeedListAdapter(Context context, List<WorldFeedItem> items, long currentTimestamp) {
        mContext = context;
        mItems.addAll(items);
        mCurrentTimestamp = currentTimestamp;
    }

    public void refresh(List<WorldFeedItem> items, long currentTimestamp) {
        mItems.clear();
        mItems.addAll(items);
        mCurrentTimestamp = currentTimestamp;
        // Appended and replaced items show only after this notification.
        notifyDataSetChanged();
    }

    /**
     * Appends an older page. A null page adds nothing.
     */
    public void addWorldFeeds(List<WorldFeedItem> items) {
        if (items != null) {
            mItems.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * 0 when the list is empty, which the feed takes as nothing to page from.
     */
    public long getTimestampOfLastItem() {
        return mItems.isEmpty() ? 0 : mItems.get(mItems.size() - 1).getTimestamp();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public WorldFeedItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever refresh reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; every field is set on each call, so no data from an earlier
        // item remains.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_world_feed, parent, false);
        // The age is the gap between the item's time and mCurrentTimestamp, both times 1000. For
        // example, item 1000 s and reference 1300 s differ by 300000 ms, shown as five minutes
        // ago; minutes are the smallest unit shown.
        WorldFeedItem item = mItems.get(position);
        ImageLoader.getInstance().displayAvatar(item.getAvatar(),
                (ImageView) view.findViewById(R.id.world_feed_avatar), R.drawable.ic_avatar_default,
                mContext.getResources().getDimensionPixelSize(R.dimen.avatar_size_normal));
        ((TextView) view.findViewById(R.id.world_feed_message)).setText(item.getMessage(mContext));
        ((TextView) view.findViewById(R.id.world_feed_time)).setText(DateUtils.getRelativeTimeSpanString(
                item.getTimestamp() * 1000, mCurrentTimestamp * 1000, DateUtils.MINUTE_IN_MILLIS));
        return view;
    }
}

/*
 * Shows the world feed in a ListView with a header row. Items come from the local database and are
 * extended by paging older items from the API when scrolling reaches the bottom. Pulling to
 * refresh only posts PullToRefreshEvent: the parent does the load, calls refresh when data
 * arrives, and a StopAnimationEvent ends the spinner. Tapping an item opens that user's profile
 * with a friend status worked out from a per-fragment uid cache and the local friends table.
 * isLoadingMore is shared between onScroll and the request callbacks so only one page load runs at
 * a time.
 */
package com.obladex.prometheus.ui.social;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.social.DownloadWorldFeedRequest;
import com.obladex.prometheus.common.event.NaviToProfileEvent;
import com.obladex.prometheus.common.event.PrometheusBus;
import com.obladex.prometheus.common.event.PullToRefreshEvent;
import com.obladex.prometheus.common.event.StopAnimationEvent;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.database.QueryManager;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.model.Friend;
import com.obladex.prometheus.model.User;
import com.obladex.prometheus.model.WorldFeedItem;
import com.obladex.prometheus.ui.profile.UserProfileActivity;
import com.obladex.prometheus.ui.social.adapters.FeedListAdapter;
import com.squareup.otto.Subscribe;

import java.util.HashSet;
import java.util.List;

import org.apache.http.util.TextUtils;

public class SocialFeedFragment extends AbstractSocialFragment {

    public interface ReadytoShowUserProfileDelegate{
        public void isReadyToShow();
    }
    public static final String USER_HANDLE = "user_handle";
    public static final String USER_ID = "user_id";
    public static final String FRIEND_NAME = "friend_name";
    public static final String FRIEND_STATUS = "friend_status";

    private static final String TAG = "SocialFeedFragmentX";

    private boolean isLoadingMore = false;
    private View headerView;
    private ListView listView;
    private FeedListAdapter adapter;
    private SwipeRefreshLayout pullToRefreshLayout;
    private int currentPosition;
    /**
     * Uids already known to have friend status 1, so later taps skip the database. refresh clears
     * it.
     */
    private HashSet<String> requestedUids = new HashSet<>();
    private ReadytoShowUserProfileDelegate readytoShowUserProfileDelegate;

    public static AbstractSocialFragment newInstance(FragmentManager fragmentManager) {
        AbstractSocialFragment fragment = new SocialFeedFragment();
        return fragment;
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so root layout params from the XML are not applied.
        View containerView = inflater.inflate(R.layout.fragment_social_feed, null, false);

        headerView = inflater.inflate(R.layout.widget_social_headerview,null);

        pullToRefreshLayout = (SwipeRefreshLayout) containerView.findViewById(R.id.ptr_layout);
        listView = (ListView)containerView.findViewById(R.id.social_feed_listview);
        // The header takes list position 0, which shifts every feed item down by one; onItemClick
        // undoes this.
        listView.addHeaderView(headerView);
        listView.setOnScrollListener(onScrollListener);
        listView.setOnItemClickListener(itemClickListener);



        // Needs listView and pullToRefreshLayout assigned above, because it sets the adapter and
        // refresh listener on them.
        initial();
        UserEventManager.sharedInstance().logEvent("m_evlaria_leaderboard_world");

        return containerView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PrometheusBus.main.register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PrometheusBus.main.unregister(this);
    }


    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: firstVisibleItem 5 and visibleItemCount 6 give 11. With 11 rows in total
            // (header plus 10 items), the last row is on screen and a page load is due.
            int lastInScreen = firstVisibleItem + visibleItemCount;
            long lastItemTimeStamp = 0;
            // A timestamp of 0, with no adapter or from the adapter's own result, blocks paging
            // below because there is no item to page back from.
            if(adapter != null){
                lastItemTimeStamp = adapter.getTimestampOfLastItem();
            }

            // Remembered so the success callback can restore the scroll position after appending.
            currentPosition = firstVisibleItem;
            // Swipe-to-refresh is enabled only when the top row is visible, so swiping down
            // mid-list scrolls the list instead of starting a refresh.
            if (firstVisibleItem == 0) {
                pullToRefreshLayout.setEnabled(true);
            } else {
                pullToRefreshLayout.setEnabled(false);
            }

            MLog.i(TAG, "firstVisibleItem =" + firstVisibleItem + " visibleItemCount=" + visibleItemCount + " totalItemCount=" + totalItemCount );
            if (lastInScreen==totalItemCount && !isLoadingMore()&& (lastItemTimeStamp != 0)) {

                // downloadMore
                downloadMoreWorldFeeds(lastItemTimeStamp);
            }
        }
    };

    private boolean isLoadingMore(){
        return isLoadingMore;
    }


    /**
     * Saves each item one at a time through the database helper. A null list saves nothing.
     */
    protected void saveWorldFeeds(List<WorldFeedItem> items) {
        if (items != null) {
            for (WorldFeedItem item : items) {
                DatabaseHelper.getHelper().save(item);
            }
        }
    }


    /**
     * Download more data older than before time stamp
     * @param beforeTimestamp
     */
    private void downloadMoreWorldFeeds(long beforeTimestamp) {
        // Set before the request so that further onScroll calls do not start duplicate page loads.
        // It is cleared when the request succeeds or fails.
        isLoadingMore = true;
        APIClient.SocialApi.downloadWorldFeed(beforeTimestamp, new RequestListener<DownloadWorldFeedRequest>() {
            @Override
            public void onResponse(DownloadWorldFeedRequest response) {
                // Appends the older page, then scrolls back to the row recorded by onScroll so the
                // list does not jump.
                adapter.addWorldFeeds(response.events);
                listView.setSelection(currentPosition);
                isLoadingMore = false;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing the flag on error lets the next scroll to the bottom try again.
                isLoadingMore = false;
            }
        });
    }


    /**
     * Checks, in order: an empty uid gives 4; a cached uid gives 1; otherwise the friends table
     * gives the stored status, or 0 if there is no row. Example: uid "a" is not cached and its row
     * has status 1, so "a" is cached and the next tap returns 1 without a query. Other statuses
     * are looked up again every time.
     */
    private int getFriendStatus(WorldFeedItem currentItem) {
        String uid = currentItem.getUserId();
        int status = 4;
        if (TextUtils.isEmpty(uid)) {
            status = 4;
        } else if (requestedUids.contains(uid)) {
            status = 1;
        } else {
            Friend friend = QueryManager.getInstance().findFriendsWithId(uid);
            if (friend != null) {
                status = friend.getStatus();
                if (status==1) {
                    requestedUids.add(uid);
                }
            } else {
                status = 0;
            }
        }
        return status;
    }



    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the header view, which has no feed item.
            if (position < 1) {
                return;
            }
            // Subtracts one for the header: list position 3 is adapter item 2.
            WorldFeedItem currentItem = adapter.getItem(position-1);
            showProfile(currentItem);
        }
    };



    protected void showProfile(WorldFeedItem worldFeedItem) {
        int status = getFriendStatus(worldFeedItem);
        String uid = worldFeedItem.getUserId();
        String name = worldFeedItem.getName();
        // The signed-in user's own item posts NaviToProfileEvent instead of opening
        // UserProfileActivity.
        if (uid.equals(User.getCurrentUserID())) {
            PrometheusBus.main.post(new NaviToProfileEvent());
        } else {
            startActivity(UserProfileActivity.getOpenIntent(getActivity(), uid, name, status));
        }
    }

    @Override
    public void refresh() {
        // Clears the cache so friend status changes stored since the last load are read again.
        requestedUids.clear();
        // Reloads all items from the database and passes the current time in seconds, as initial
        // does.
        adapter.refresh(searchLocalFeedItem(), DateUtil.getCurrentTimeInSeconds());
    }

    private void initial() {
        long currentTimeStamp = DateUtil.getCurrentTimeInSeconds();
        List<WorldFeedItem> worldFeedItems = searchLocalFeedItem();
        adapter = new FeedListAdapter(getActivity(), worldFeedItems, currentTimeStamp);
        listView.setAdapter(adapter);
        // The swipe only posts an event; the load is run by the parent dashboard.
        pullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                PrometheusBus.main.post(new PullToRefreshEvent());
            }
        });

    }

    @Subscribe
    public void handleStopSyncAnimationEvent(StopAnimationEvent event) {
        // Stops the swipe spinner when the parent ends a load or finds no network.
        pullToRefreshLayout.setRefreshing(false);
    }


    private List<WorldFeedItem> searchLocalFeedItem() {
        List<WorldFeedItem> worldFeedItems = QueryManager.getInstance().queryWorldFeedItem();
        return worldFeedItems;
    }

    public void setDelegate(ReadytoShowUserProfileDelegate delegate){
        this.readytoShowUserProfileDelegate = delegate;
    }
}

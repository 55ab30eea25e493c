/*
 * Shows either the today or the yesterday leaderboard. The choice is a boolean argument set in
 * newInstance and read in onCreate, and the rows are read from leaderboard info that
 * SocialDataLoader keeps in preferences. refresh reads that info again when the parent reports a
 * finished load; a swipe posts PullToRefreshEvent for the parent, and StopAnimationEvent ends the
 * spinner. Tapping a row opens that user's profile, or posts NaviToProfileEvent for the user's own
 * handle. The fragment is registered on both buses between onViewCreated and onDestroyView.
 */
package com.obladex.prometheus.ui.social;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.BusProvider;
import com.obladex.prometheus.common.event.NaviToProfileEvent;
import com.obladex.prometheus.common.event.ProfileAvatarChangedEvent;
import com.obladex.prometheus.common.event.PrometheusBus;
import com.obladex.prometheus.common.event.PullToRefreshEvent;
import com.obladex.prometheus.common.event.StopAnimationEvent;
import com.obladex.prometheus.common.widget.EvlariaToolBar;
import com.obladex.prometheus.model.LeaderBoardInfo;
import com.obladex.prometheus.model.LeaderboardItem;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.service.SocialDataLoader;
import com.obladex.prometheus.ui.HomeStoryActivity;
import com.obladex.prometheus.ui.profile.UserProfileActivity;
import com.obladex.prometheus.ui.social.adapters.LeaderboardListAdapter;
import com.squareup.otto.Subscribe;

import java.util.List;

public class SocialLeaderBoardFragment extends AbstractSocialFragment{

    private static final String LEADERBOARD_ARGS_ISTODAY = "isToday";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mListView;
    private LeaderboardListAdapter adapter;
    private EvlariaToolBar evlariaToolBar;

    private boolean isToday = false;

    /**
     * The flag is stored in the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static AbstractSocialFragment newInstance(boolean isToday) {
        AbstractSocialFragment fragment = new SocialLeaderBoardFragment();
        Bundle args = new Bundle();
        args.putBoolean(LEADERBOARD_ARGS_ISTODAY, isToday);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Assumes arguments exist, as newInstance sets them. A missing key falls back to false,
        // which means yesterday.
        isToday = bundle.getBoolean(LEADERBOARD_ARGS_ISTODAY, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so root layout params from the XML are not applied.
        View view = inflater.inflate(R.layout.fragment_social_leaderboard, null, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.ptr_layout);
        mListView = (ListView) view.findViewById(R.id.social_leaderboard_listview);
        initial();
        return view;
    }

    private void initial() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                PrometheusBus.main.post(new PullToRefreshEvent());
            }
        });
        // The adapter's first rows come from preferences at view creation; later rows come through
        // refresh.
        adapter = new LeaderboardListAdapter(getCurrentLeaderInfo());
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(mOnFriendItemClickListener);
        mListView.setOnScrollListener(checkLastListener);
        // Requires the host to be a HomeStoryActivity. onDidSocialSetup runs each time this view
        // is created.
        evlariaToolBar = ((HomeStoryActivity)getActivity()).getCustomActionBar();
        evlariaToolBar.onDidSocialSetup();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PrometheusBus.main.register(this);
        BusProvider.getUIBusInstance().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PrometheusBus.main.unregister(this);
        BusProvider.getUIBusInstance().unregister(this);
    }

    public boolean isToday() {
        return isToday;
    }


    /**
     * Reads the stored info on every call and returns the today or yesterday list to match
     * isToday.
     */
    private List<LeaderboardItem> getCurrentLeaderInfo() {
        SocialDataLoader socialService = SocialDataLoader.getDefault(getActivity());
        LeaderBoardInfo leaderBoardInfo = socialService.readLeardInfoFromPreferences();
        return isToday ? leaderBoardInfo.getTodayUsers() : leaderBoardInfo.getYesterdayUsers();
    }


    @Subscribe
    public void handleStopSyncAnimationEvent(StopAnimationEvent event) {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Subscribe
    public void handleProfileAvatarChangedEvent(ProfileAvatarChangedEvent event) {
    }

    private AbsListView.OnScrollListener checkLastListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisableItem, int visibleCount, int totalCount) {
        }
    };


    @Override
    public void refresh() {
        // Swaps the adapter's rows for a fresh read from preferences.
        adapter.setLeaderboardItems(getCurrentLeaderInfo());
    }

    private AdapterView.OnItemClickListener mOnFriendItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The list has no header, so the click position is used as the adapter index directly.
            LeaderboardItem currentItem = adapter.getItem(position);
            showProfile(currentItem);
        }
    };

    protected void showProfile(LeaderboardItem worldFeedItem) {
        // Every leaderboard profile is opened with the fixed status 3; no lookup is made, unlike
        // in the world feed.
        int friendStatus = 3;
        String handle = worldFeedItem.getHandle();
        String name = worldFeedItem.getName();
        // Compares handles, not user ids. A match with the current profile's handle posts
        // NaviToProfileEvent.
        if (ProfileService.getInstance().getCurrentProfile().getHandle().equals(handle)) { // current user himself
            PrometheusBus.main.post(new NaviToProfileEvent());
        } else {
            startActivity(UserProfileActivity.getOpenIntent(getActivity(), worldFeedItem.getUserId(), name, friendStatus));
        }
    }
}

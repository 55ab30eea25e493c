/*
 * Finds friends for the signed-in user by merging three server friend lists, keyed by uid, into
 * one map and showing them in a list with wrapper status 1 entries first. A search view replaces
 * the list with username search results until the search collapses, when the list is either
 * reloaded or restored from a saved copy. A grid of third-party buttons starts authorization
 * through AbsSocialSdkInterface. A contacts match merges its friends straight into the list; any
 * other platform is linked through SocialSdkManager, then the user info is fetched and only the
 * third-party friend list is pulled again. The map, the shown list, its saved copy and the counter
 * pair mLoadingStatus/mPullCount are shared by all these callbacks.
 */
package com.obladex.prometheus.ui.social;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.core.ShineRequestError;
import com.obladex.prometheus.api.request.profile.UserInfoRequest;
import com.obladex.prometheus.api.request.social.SocialFriendFromMeRequest;
import com.obladex.prometheus.api.request.social.SocialFriendToMeRequest;
import com.obladex.prometheus.api.request.social.SocialSearchFriendOnShineRequest;
import com.obladex.prometheus.api.request.social.SocialSearchUsersRequest;
import com.obladex.prometheus.common.social.AbsSocialSdkInterface;
import com.obladex.prometheus.common.social.ContactsMatch;
import com.obladex.prometheus.common.social.SocialSdkManager;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.CollectionUtils;
import com.obladex.prometheus.common.utils.DialogUtils;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.common.utils.ToastUtils;
import com.obladex.prometheus.common.widget.GridLayout;
import com.obladex.prometheus.common.widget.ShineDialogBuilder;
import com.obladex.prometheus.database.SocialProfileService;
import com.obladex.prometheus.model.Friend;
import com.obladex.prometheus.model.FriendWrapper;
import com.obladex.prometheus.ui.BaseActionBarActivity;
import com.obladex.prometheus.ui.profile.UserProfileActivity;
import com.obladex.prometheus.ui.social.adapters.SearchFriendListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SearchFriendsActivity extends BaseActionBarActivity implements AbsSocialSdkInterface.AuthCallback{
    private static final String TAG = SearchFriendsActivity.class.getSimpleName();

    private SearchView mSearchView;
    private ListView mFiendListView;

    private SearchFriendListAdapter mSearchFriendListAdapter;

    /**
     * Merges every friend response by uid, so a later response for the same uid replaces the
     * earlier wrapper. It is never cleared, so uids from earlier loads and contact matches stay in
     * it and feed each rebuild.
     */
    private Map<String, FriendWrapper> mCandidateFriendMap = new HashMap<>();
    /**
     * The adapter is given this instance in setupViews, so every update clears and refills it in
     * place and then calls notifyDataSetChanged instead of assigning a new list.
     */
    private List<FriendWrapper> mCandidateFriendList = new ArrayList<>();
    /**
     * Copy of the last rebuilt list, untouched by username searches, so collapsing a search with
     * no results can restore the pre-search content.
     */
    private List<FriendWrapper> mCandidateFriendListSaved = new ArrayList<>();
    // Number of finished friend-list requests; the list is rebuilt once it reaches mPullCount.
    private AtomicInteger mLoadingStatus;
    /**
     * Number of responses that complete a load round: 3 for the full load and 1 for the
     * third-party-only pull after linking. Both are set again before each round starts.
     */
    private int mPullCount = 3;
    /**
     * True only when the latest username search returned at least one wrappable friend; on
     * collapse it chooses between reloading and restoring the saved list.
     */
    private boolean mIsSearchFriendSucceed;

    private GridLayout mSocialButtonsGrid;

    private List<AbsSocialSdkInterface> mSupportedThirdParties;
    private SocialSdkManager mSocialSdkManager;
    /**
     * Interface of the last clicked social button; it receives forwarded activity results and
     * supplies the platform name when a link fails.
     */
    private AbsSocialSdkInterface mPendingSocialInterface;
    private TextView mEmptyTv;

    /**
     * Order matters here: initComponents fills mSupportedThirdParties and setupViews finds the
     * button grid, and retrieveThirdPartiesBindStatus needs both. Only then is the first full load
     * started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friends);
        initComponents();
        setupViews();
        retrieveThirdPartiesBindStatus();
        loadFriendList();
        UserEventManager.sharedInstance().logEvent("m_evlaria_find_friends");
    }
    
    /**
     * Hides the empty text at first; once set as the list's empty view, the ListView shows it only
     * while the adapter is empty.
     */
    private void setupViews(){
        setActionBar();
        mFiendListView = (ListView) findViewById(R.id.search_friends_lv);
        mSearchFriendListAdapter = new SearchFriendListAdapter(this, mCandidateFriendList);
        mFiendListView.setAdapter(mSearchFriendListAdapter);
        mEmptyTv = (TextView) findViewById(R.id.empty_friend_tv);
        mEmptyTv.setVisibility(View.GONE);
        mFiendListView.setEmptyView(mEmptyTv);
        mFiendListView.setOnItemClickListener(onItemClickListener);
        mSocialButtonsGrid = (GridLayout) findViewById(R.id.third_parties_grid);
    }

    /**
     * Copies the stored third-party records from SocialProfileService onto the supported
     * interfaces' link states, then redraws the buttons to match. It runs at start, after a
     * contacts match, after user info is saved and on some third-party list errors.
     */
    private void retrieveThirdPartiesBindStatus(){
        SocialSdkManager.updateThirdPartyLinkState(mSupportedThirdParties,
                SocialProfileService.getDefault().getThirdParties());
        setupOrUpdateSocialButtons();
    }

    /**
     * The first call builds the buttons. Later calls only refresh the existing children, so the
     * set of buttons is fixed on the first call and is never duplicated.
     */
    private void setupOrUpdateSocialButtons() {
        if (mSocialButtonsGrid.getChildCount() != 0) {
            updateSocialButtons();
        } else {
            createSocialButtons();
        }

    }

    /**
     * Adds one button per interface supported in the current locale and stores the interface as
     * the view tag, which the click listener and updateSocialButtons read back. A ContactsMatch is
     * forced to unlinked here, so its button starts enabled whatever the stored state says.
     */
    private void createSocialButtons() {
        for (AbsSocialSdkInterface thirdParty : mSupportedThirdParties) {
            if (thirdParty.isSupportInCurrentLocale()) {
                View socialConnectButton = LayoutInflater.from(this).inflate(R.layout.item_social_link_button,
                        mSocialButtonsGrid, false);
                ImageView socialButtonIv = (ImageView) socialConnectButton.findViewById(R.id.third_party_link_button_iv);
                ImageView socialButtonLinkState = (ImageView) socialConnectButton.findViewById(R.id.iv_linked_check);
                socialButtonIv.setImageResource(thirdParty.getLinkButtonIconResId());
                socialConnectButton.setTag(thirdParty);
                socialConnectButton.setOnClickListener(mOnSocialLoginButtonClickListener);
                if(thirdParty instanceof ContactsMatch){
                    thirdParty.setLinkState(false);
                }
                updateSocialButtonLinkState(socialConnectButton, socialButtonLinkState, thirdParty.isLinked());
                mSocialButtonsGrid.addView(socialConnectButton);
            }
        }
    }

    /**
     * Walks the existing children and reapplies each tagged interface's current isLinked value.
     */
    private void updateSocialButtons() {
        for (int i = 0; i < mSocialButtonsGrid.getChildCount(); i++) {
            View socialConnectButton = mSocialButtonsGrid.getChildAt(i);
            ImageView socialButtonLinkState = (ImageView) socialConnectButton.findViewById(R.id.iv_linked_check);
            AbsSocialSdkInterface thirdParty = (AbsSocialSdkInterface) socialConnectButton.getTag();
            updateSocialButtonLinkState(socialConnectButton, socialButtonLinkState, thirdParty.isLinked());
        }
    }

    /**
     * A linked platform gets a disabled button with its check mark shown, so it cannot be
     * authorized again. An unlinked one is enabled with the mark hidden.
     */
    private void updateSocialButtonLinkState(View socialButton, View socialButtonLinkedMark, boolean isLinked) {
        if (isLinked) {
            socialButton.setEnabled(false);
            socialButtonLinkedMark.setVisibility(View.VISIBLE);
        } else {
            socialButton.setEnabled(true);
            socialButtonLinkedMark.setVisibility(View.GONE);
        }
    }
    
    /**
     * Remembers the clicked interface and shows the loading dialog before authorizing; this
     * activity receives the AuthCallback result. A view without a tag is ignored.
     */
    private View.OnClickListener mOnSocialLoginButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AbsSocialSdkInterface socialSdkInterface = (AbsSocialSdkInterface) v.getTag();
            if (socialSdkInterface != null) {
                mPendingSocialInterface = socialSdkInterface;
                showLoadingDialog();
                socialSdkInterface.startAuthorize(getContext(), SearchFriendsActivity.this);
            }
        }
    };

    private void setActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * Sets up the search action. Expanding it clears the success flag. Collapsing it reloads from
     * the server after a successful search, and otherwise puts back the saved pre-search list.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_friend, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItemCompat.
        setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                MLog.i(TAG, "onMenuItemActionExpand");
                mIsSearchFriendSucceed = false;
                return true;
            }
            
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                MLog.i(TAG, "onMenuItemActionCollapse");
                if(mIsSearchFriendSucceed){
                    loadFriendList();
                }else{
                    mCandidateFriendList.clear();
                    mCandidateFriendList.addAll(mCandidateFriendListSaved);
                    mSearchFriendListAdapter.notifyDataSetChanged();
                }
                return true;
            }
        });
        // Binds the search view to this activity's searchable configuration; submitted text is
        // trimmed before it is searched.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        mSearchView.setSearchableInfo(searchManager.
                getSearchableInfo(getComponentName()));
        mSearchView.setQueryHint(getResources().getString(R.string.search_by_username));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query.trim());
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });
        return true;
    }

    /**
     * setQuery is called with submit false so the query listener does not fire, and search runs
     * exactly once here. Unlike a typed submit, the query is passed without trimming.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            mSearchView.setQuery(query, false);
            search(query);
        }
    }

    /**
     * Keys shorter than three characters only show a toast, e.g. "ab" sends no request while "abc"
     * does. Clearing focus hides the keyboard while the progress dialog is up.
     */
    private void search(String key) {
        if(key.length() >= 3){
            DialogUtils.alertProgress(this, R.string.loading_message);
            mSearchView.clearFocus();
            APIClient.SocialApi.searchUsers(key, mSearchUsersListener);
        }else{
            Toast.makeText( this, R.string.at_least_three_words, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * mSupportedThirdParties must be filled here before setupViews and
     * retrieveThirdPartiesBindStatus use it; cleanLoginInfo is called on that same list first.
     */
    private void initComponents() {
        mLoadingStatus = new AtomicInteger();
        mSocialSdkManager = SocialSdkManager.sharedInstance();
        mSupportedThirdParties = mSocialSdkManager.getSupportFriendListSearchThirdParties();
        mSocialSdkManager.cleanLoginInfo(mSupportedThirdParties);
    }

    /**
     * Contacts matching finishes locally: an empty match shows an alert and leaves the contacts
     * button enabled, while a non-empty one marks it linked, redraws the buttons (disabling it)
     * and merges the friends. Any other platform keeps the loading dialog up and goes on to
     * linkWithThirdParty. The event is logged on both paths.
     */
    @Override
    public void onAuthSuccess(AbsSocialSdkInterface socialSdkInterface, String authToken) {
        if (socialSdkInterface instanceof ContactsMatch) {
            dismissLoadingDialog();
            List<Friend> friendList = ((ContactsMatch)socialSdkInterface).friendList;
            if(CollectionUtils.isEmpty(friendList)){
                DialogUtils.alert(getContext(), "",
                        getString(R.string.can_not_find_any_friends_by_matching_contacts),
                        getString(android.R.string.ok));
            }else{
                socialSdkInterface.setLinkState(true);
                retrieveThirdPartiesBindStatus();
                addContactsFriendList(friendList);
            }
        } else {
            mSocialSdkManager.linkWithThirdParty(socialSdkInterface, authToken, mLinkResultCallback);
        }
        UserEventManager.sharedInstance().logEvent("m_evlaria_event_contacts_uploaded",
                "social", socialSdkInterface.getServiceName());
    }

    @Override
    public void onAuthAppNotInstalled(AbsSocialSdkInterface thirdParty) {
        dismissLoadingDialog();
        ToastUtils.showToast(getContext(), getString(R.string.app_not_installed,
                getString(thirdParty.getThirdPartNameResId())));
        MLog.i(TAG, "Third party app not installed, name = " + thirdParty.getServiceName());
    }

    @Override
    public void onAuthCancel(AbsSocialSdkInterface thirdParty) {
        dismissLoadingDialog();
        MLog.i(TAG, "Third party auth canceled, name = " + thirdParty.getServiceName()
                + ", class info = " + thirdParty.toString());
    }

    /**
     * Contacts failures get the generic error dialog. For other platforms the named alert is shown
     * only when the name resource id is not 0, since getString(0) would throw, so a platform
     * without a name id fails with no alert.
     */
    @Override
    public void onAuthFailed(AbsSocialSdkInterface thirdParty) {
        dismissLoadingDialog();
        if(thirdParty instanceof ContactsMatch){
            DialogUtils.alertUnexpectedError(getContext());
        }else{
            if (thirdParty.getThirdPartNameResId() != 0) {
                DialogUtils.alert(this, getString(R.string.third_party_auth_failed,
                        getString(thirdParty.getThirdPartNameResId())));
            }
        }
        MLog.i(TAG, "Third party auth failed, name = " + thirdParty.getServiceName()
                + ", class info = " + thirdParty.toString());
    }

    /**
     * Merges the matched contacts into the map and rebuilds both lists exactly as a finished load
     * round does, wrapper status 1 first. It neither counts toward mLoadingStatus nor dismisses
     * any dialog. Inside each group the order follows HashMap iteration, which is unspecified.
     */
    private void addContactsFriendList(List<Friend> friendList) {
        List<FriendWrapper> tmp = wrapFriendSearchedResult(friendList);
        for (FriendWrapper friendWrapper : tmp) {
            mCandidateFriendMap.put(friendWrapper.getFriend().getUid(), friendWrapper);
        }
        mCandidateFriendList.clear();
        mCandidateFriendListSaved.clear();
        List<FriendWrapper> requestFromMe = new ArrayList<FriendWrapper>();
        List<FriendWrapper> others = new ArrayList<FriendWrapper>();
        for (String uId : mCandidateFriendMap.keySet()) {
            FriendWrapper friendWrapper = mCandidateFriendMap.get(uId);
            if (friendWrapper.getStatus()==1) {
                requestFromMe.add(friendWrapper);
            } else {
                others.add(friendWrapper);
            }
        }
        mCandidateFriendList.addAll(requestFromMe);
        mCandidateFriendList.addAll(others);
        mCandidateFriendListSaved.addAll(mCandidateFriendList);
        mSearchFriendListAdapter.notifyDataSetChanged();
    }
    /**
     * Starts a full round of three requests with the progress dialog up. The counter is reset to 0
     * and the pull count to 3 before any request is sent, so every response counts toward this
     * round. Without network nothing happens and the list keeps its content.
     */
    private void loadFriendList() {
        if(PrometheusUtils.isNetworkAvailable()){
            DialogUtils.alertProgress(this, R.string.loading_message);
            mLoadingStatus.set(0);
            mPullCount = 3;
            pullThirdPartyFriendList();
            pullFriendListRequestFromMe();
            pullFriendListRequestToMe();
        }
    }
    private void pullThirdPartyFriendList() {
        APIClient.SocialApi.searchThirdPartyFriends(mSearchThirdPartyFriendsReqListener);
    }

    private void pullFriendListRequestFromMe() {
        APIClient.SocialApi.searchFriendsRequestFromMe(mSearchFriendsRequestFromMeReqListener);
    }

    private void pullFriendListRequestToMe() {
        APIClient.SocialApi.searchFriendsRequestToMe(mSearchFriendsRequestToMeReqListener);
    }
    
    public ListView getFiendListView(){
        return mFiendListView;
    }

    /**
     * Keeps input order and maps friend status 0 or 4 to wrapper status 0 and status 1 to wrapper
     * status 1. Every other status is dropped: statuses [0, 1, 2, 4] give wrappers [0, 1, 0].
     */
    private List<FriendWrapper> wrapFriendSearchedResult(List<Friend> friends) {
        List<FriendWrapper> tmp = new ArrayList<>();

        for (Friend friend : friends) {
            if (friend.getStatus() == 0
                    || friend.getStatus() == 4) {
                FriendWrapper friendWrapper = new FriendWrapper(friend, 0);
                tmp.add(friendWrapper);
            } else if (friend.getStatus() == 1) {
                FriendWrapper friendWrapper = new FriendWrapper(friend, 1);
                tmp.add(friendWrapper);
            }
        }

        return tmp;
    }

    /**
     * Every listener in a round calls this once, on success or error. In a full round the third
     * call reaches 3, dismisses the progress dialog and rebuilds the lists from the whole map,
     * wrapper status 1 first. The check is an equality, so calls after the count is reached do
     * nothing until the next reset.
     */
    private void updateRequestStatus() {
        if (mLoadingStatus.incrementAndGet() == mPullCount) {
            DialogUtils.dismissProgress(this);
            mCandidateFriendList.clear();
            mCandidateFriendListSaved.clear();
            List<FriendWrapper> requestFromMe = new ArrayList<FriendWrapper>();
            List<FriendWrapper> others = new ArrayList<FriendWrapper>();
            for (String uId : mCandidateFriendMap.keySet()) {
                FriendWrapper friendWrapper = mCandidateFriendMap.get(uId);
                if (friendWrapper.getStatus()==1) {
                    requestFromMe.add(friendWrapper);
                } else {
                    others.add(friendWrapper);
                }
            }
            mCandidateFriendList.addAll(requestFromMe);
            mCandidateFriendList.addAll(others);
            mCandidateFriendListSaved.addAll(mCandidateFriendList);
            mSearchFriendListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A response that is not OK adds nothing but still counts toward the round, so the round
     * always completes.
     */
    private RequestListener<SocialSearchFriendOnShineRequest> mSearchThirdPartyFriendsReqListener = new RequestListener<SocialSearchFriendOnShineRequest>() {

        @Override
        public void onResponse(SocialSearchFriendOnShineRequest request) {
            if (request.requestIsOK()) {

                List<FriendWrapper> tmp = wrapFriendSearchedResult(request.friends);
                for (FriendWrapper friendWrapper : tmp) {
                    mCandidateFriendMap.put(friendWrapper.getFriend().getUid(), friendWrapper);
                }
                MLog.d(TAG, "search third party friends success, size = " + tmp.size());
            }
            updateRequestStatus();
        }

        // The round is counted before the error is examined, so an error without metaMessage still
        // lets the round complete. For codes 2208 and 2209 the link states are read again and the
        // buttons redrawn.
        @Override
        public void onErrorResponse(VolleyError error) {
            MLog.d(TAG, "search third party friends fail");
            updateRequestStatus();
            ShineRequestError shineError = (ShineRequestError) error;
            if (shineError == null || shineError.metaMessage == null) {
                return;
            }
            if (shineError.metaMessage.getCode() == 2208) {
                retrieveThirdPartiesBindStatus();
            } else if (shineError.metaMessage.getCode() == 2209) {
                retrieveThirdPartiesBindStatus();
            } else if (shineError.metaMessage.getCode() == 2210) {
            } else if (shineError.metaMessage.getCode() == 2211) {
            }
        }
    };

    /**
     * Same merge-and-count pattern as the third-party listener; errors only log and count.
     */
    private RequestListener<SocialFriendFromMeRequest> mSearchFriendsRequestFromMeReqListener = new RequestListener<SocialFriendFromMeRequest>() {

        @Override
        public void onResponse(SocialFriendFromMeRequest request) {
            if (request.requestIsOK()) {
                List<FriendWrapper> tmp = wrapFriendSearchedResult(request.friends);
                for (FriendWrapper friendWrapper : tmp) {
                    mCandidateFriendMap.put(friendWrapper.getFriend().getUid(), friendWrapper);
                }
                MLog.d(TAG, "search friend request from me success, size = " + tmp.size());
            }
            updateRequestStatus();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            MLog.d(TAG, "search friend request from me fail");
            updateRequestStatus();
        }
    };

    /**
     * Same merge-and-count pattern; errors only log and count.
     */
    private RequestListener<SocialFriendToMeRequest> mSearchFriendsRequestToMeReqListener = new RequestListener<SocialFriendToMeRequest>() {

        @Override
        public void onResponse(SocialFriendToMeRequest request) {
            if (request.requestIsOK()) {
                List<FriendWrapper> tmp = wrapFriendSearchedResult(request.friends);
                for (FriendWrapper friendWrapper : tmp) {
                    mCandidateFriendMap.put(friendWrapper.getFriend().getUid(), friendWrapper);
                }
                MLog.d(TAG, "search friend request to me success, size = " + tmp.size());
            }
            updateRequestStatus();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            MLog.d(TAG, "search friend request to me request fail");
            updateRequestStatus();
        }
    };

    /**
     * Opens the profile using the friend's own status, not the wrapper status, with the item taken
     * from the adapter at the tapped position.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            FriendWrapper item = (FriendWrapper) mSearchFriendListAdapter.getItem(position);
            Friend friend = item.getFriend();
            startActivity(UserProfileActivity.getOpenIntent(
                    SearchFriendsActivity.this, friend.getUid(), friend.getName(), friend.getStatus()));
        }
    };

    /**
     * Result of the retry after the user agrees to switch a platform that is already linked to
     * another user. Success continues through the same user-info refresh as a plain link. Each
     * failure or error path dismisses the loading dialog and shows a matching alert.
     */
    private SocialSdkManager.SwitchOrLinkCallback mSwitchOrLinkCallback = new SocialSdkManager.SwitchOrLinkCallback() {
        @Override
        public void onSwitchOrLinkSucceed() {
            startGettingUserInfo();
        }

        @Override
        public void onSwitchOrLinkFailed(boolean isThirdPartyEvlariaUser) {
            dismissLoadingDialog();
            if (isThirdPartyEvlariaUser) {
                DialogUtils.alert(SearchFriendsActivity.this, R.string.alert_oops,
                        R.string.third_party_switch_failed_already_evlaria_user, android.R.string.ok);
            } else {
                DialogUtils.alertUnexpectedError(SearchFriendsActivity.this);
            }
        }

        @Override
        public void onSwitchOrLinkError(boolean isNetWorkError) {
            dismissLoadingDialog();
            if (isNetWorkError) {
                DialogUtils.alertNetworkError(SearchFriendsActivity.this);
            } else {
                DialogUtils.alertUnexpectedError(SearchFriendsActivity.this);
            }
        }
    };
    
    /**
     * Success keeps the loading dialog up while user info is fetched.
     */
    private SocialSdkManager.LinkCallback mLinkResultCallback = new SocialSdkManager.LinkCallback() {

        @Override
        public void onLinkSucceed() {
            startGettingUserInfo();
        }

        // Only the already-linked case asks the user; other failures just dismiss the dialog.
        // Button index 1 is OK (the second label), and it retries through switchOrLinkThirdParty
        // with the same token and the interface's timeout. The platform name falls back to
        // "social" when nothing is pending.
        @Override
        public void onLinkFailed(boolean isAlreadyLinkedToAnotherUser, final AbsSocialSdkInterface thirdParty,
                final String authToken) {
            dismissLoadingDialog();
            if (isAlreadyLinkedToAnotherUser) {
                String currentLinkingPlatformName = "social";
                if (mPendingSocialInterface != null) {
                    currentLinkingPlatformName = getString(mPendingSocialInterface.getThirdPartNameResId());
                } 
                DialogUtils
                        .alert(SearchFriendsActivity.this, getString(R.string.sorry), getString(
                                R.string.already_link_to_another_user_unlink_or_not,
                                currentLinkingPlatformName), new String[] {
                                getString(android.R.string.cancel), getString(android.R.string.ok)
                                }, new ShineDialogBuilder.OnClickOnShineDialog() {
                                    @Override
                                    public void onClick(TextView view, int viewIndex, int builderTag) {
                                        DialogUtils.dismissAlert();
                                        if (viewIndex == 1) {
                                            showLoadingDialog();
                                            mSocialSdkManager.switchOrLinkThirdParty(thirdParty.getServiceName(), authToken,
                                                    thirdParty.getRequestTimeout(), mSwitchOrLinkCallback);
                                        }
                                    }
                                    
                                });
            }
        }
    };

    /**
     * Its listener saves the fresh third-party records, which is how a newly linked platform's
     * button becomes disabled.
     */
    protected void startGettingUserInfo() {
        APIClient.ProfileApi.getUserInfo(mUserInfoRequestListener);
        MLog.i(TAG, "startGettingUserInfo");
    }
    
    private RequestListener<UserInfoRequest> mUserInfoRequestListener = new RequestListener<UserInfoRequest>() {

        // After saving and redrawing, a one-request round is started: counter 0, pull count 1. The
        // first third-party response or error then reaches the count, dismisses the loading dialog
        // shown at the button click, and rebuilds the list.
        @Override
        public void onResponse(UserInfoRequest request) {
            SocialProfileService.getDefault().saveThirdParties(request.thirdParties);
            retrieveThirdPartiesBindStatus();
            mLoadingStatus.set(0);
            mPullCount = 1;
            pullThirdPartyFriendList();
        }

        // Ends the link flow here, so no friend list is pulled.
        @Override
        public void onErrorResponse(VolleyError error) {
            dismissLoadingDialog();
            DialogUtils.alertUnexpectedError(getContext());
        }
    };
    
    /**
     * Results reach only the interface whose button was last clicked; before any click nothing is
     * forwarded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPendingSocialInterface != null) {
            mPendingSocialInterface.onActivityResult(requestCode, resultCode, data);
        }
    }
    


    /**
     * Results replace the shown list but not the saved copy, so a failed or empty search can later
     * be undone by collapsing the search view.
     */
    private RequestListener<SocialSearchUsersRequest> mSearchUsersListener = new RequestListener<SocialSearchUsersRequest>() {

        // The shown list is left as it was before the search.
        @Override
        public void onErrorResponse(VolleyError error) {
            mIsSearchFriendSucceed = false;
            DialogUtils.dismissProgress(SearchFriendsActivity.this);
        }

        // An empty result clears the list and shows the empty text explicitly. Only friends that
        // survive wrapFriendSearchedResult count: two results with statuses 1 and 2 show one entry
        // and still set success.
        @Override
        public void onResponse(SocialSearchUsersRequest request) {
            DialogUtils.dismissProgress(SearchFriendsActivity.this);
            List<FriendWrapper> tmp = wrapFriendSearchedResult(request.friends);
            mCandidateFriendList.clear();
            if(tmp.size() != 0){
                mCandidateFriendList.addAll(tmp);
                mIsSearchFriendSucceed = true;
                mEmptyTv.setVisibility(View.GONE);
            }else{
                mIsSearchFriendSucceed = false;
                mEmptyTv.setVisibility(View.VISIBLE);
            }
            mSearchFriendListAdapter.notifyDataSetChanged();
        }
        
    };
    
    /**
     * Hides the soft keyboard before showing the progress dialog so the dialog is not covered.
     */
    protected void showLoadingDialog() {
        PrometheusUtils.hideSoftKeyboard(this, null);
        DialogUtils.alertProgress(this, getResources().getString(R.string.loading_message));
    }
    
    protected void dismissLoadingDialog() {
        DialogUtils.dismissProgress(this);
    }
}

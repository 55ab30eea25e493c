/*
 * Shows another user's profile and lets the viewer change their friendship with that user.
 * getOpenIntent packs the uid, name and status code into the extras that onCreate reads. initView
 * then builds the card header from the name, downloadInfo fetches the profile, and its listener
 * fills the cards and replaces the status with the server's value. The friendStatus field is the
 * shared state: the action button, the cancel container and the request listeners all read or
 * write it, and each successful friendship call also updates the local friend store and posts
 * refresh events on the main bus.
 */
package com.obladex.prometheus.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.core.ShineRequestError;
import com.obladex.prometheus.api.request.profile.ProfileRequest;
import com.obladex.prometheus.api.request.social.SocialFriendshipRequest;
import com.obladex.prometheus.common.event.FriendListChangeEvent;
import com.obladex.prometheus.common.event.PrometheusBus;
import com.obladex.prometheus.common.event.PullToRefreshEvent;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.DialogUtils;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.database.QueryManager;
import com.obladex.prometheus.common.widget.AchievementsCard;
import com.obladex.prometheus.common.widget.AutofitTextView;
import com.obladex.prometheus.common.widget.HighlightCardView;
import com.obladex.prometheus.common.widget.MaterialButton;
import com.obladex.prometheus.common.widget.NotifyingScrollView;
import com.obladex.prometheus.common.widget.ShineDialogBuilder;
import com.obladex.prometheus.common.widget.UserInfoCardView;
import com.obladex.prometheus.model.Friend;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.model.Statistics;
import com.obladex.prometheus.ui.BaseFragmentActivity;

import java.util.concurrent.atomic.AtomicInteger;

public class UserProfileActivity extends BaseFragmentActivity{

    private static final String TAG = "UserProfileActivity";

    private static final String USER_ID = "user_id";

    private static final String USER_NAME = "user_name";

    private static final String USER_HANDLE = "user_handle";

    private static final String FRIEND_STATUS = "friend_status";

    /**
     * These are exact display names for the two built-in average users. isAverageUser compares
     * them with equals, so a name that differs in case or spacing does not match.
     */
    private static final String MISTER_FIT_NAME = "Mr. Fit";

    private static final String MISS_FIT_NAME = "Ms. Fit";

    /**
     * Number of responses, success or error, that must arrive before the loading dialog closes.
     * downloadInfo sends one request, so the first response closes it.
     */
    private static final int DATA_LOADING_REQUEST_COUNT = 1;

    /**
     * Stays null unless initView inflated a button, which happens only for a non-average user who
     * is not the current user. updateFriendStatusActionButton checks for null before using it.
     */
    private MaterialButton mFriendStatusActionButton;

    @Bind(R.id.profile_user_info_card) UserInfoCardView mUserInfoCardView;

    @Bind(R.id.profile_highlight_card) HighlightCardView mHighlightCardView;

    @Bind(R.id.profile_achievement_card) AchievementsCard mAchievementsCard;

    @Bind(R.id.container_cancel_add_friend) View mCancelAddFriendContainer;

    @Bind(R.id.scrollview) NotifyingScrollView mScrollerView;

    @Bind(R.id.iv_background) ImageView mBackgroundIv;

    private String uid;

    private String friendName;

    private int friendStatus;

    /**
     * Counts finished loads since the last downloadInfo. It is created only when the network check
     * passes, so it exists before any response can reach updateRequestStatus.
     */
    private AtomicInteger loadingStatus;

    /**
     * Scroll distance in pixels past which the background stops moving; initializeScroll reads it
     * once.
     */
    private int mMaxTransitionY;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        // Binding must come before initView, initializeScroll and the download, because each of
        // them uses the bound card and scroll views.
        ButterKnife.bind(this);
        Intent resultIntent = getIntent();
        // Expects the extras built by getOpenIntent. A missing status key reads as 0 through
        // getInt, which shows the add-friend label.
        Bundle bundle = resultIntent.getExtras();
        uid = bundle.getString(USER_ID);
        friendStatus = bundle.getInt(FRIEND_STATUS);
        friendName = bundle.getString(USER_NAME);
        // initView runs before downloadInfo, so when the response arrives the action button, if
        // there is one, already exists to take the server status.
        initView();
        initializeScroll();
        setActionBar();
        downloadInfo();
        //log event
        UserEventManager.sharedInstance().logEvent("m_evlaria_account_info");
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getSupportActionBar().setTitle(""); // hide default title
    }

    /**
     * Every response, success or error, counts toward closing the loading dialog. The cards are
     * filled only when the meta code is 1000; any other code leaves them as initView set them up.
     */
    private RequestListener<ProfileRequest> downloadFriendListener = new RequestListener<ProfileRequest>() {
        @Override
        public void onResponse(ProfileRequest response) {
            updateRequestStatus();
            if (response.metaMessage.getCode() == 1000) {
                MLog.d(TAG, "UserProfileActivityget  friend profile info successfully");

                // Distance stays 0 when the response has no statistics. The stats object is still
                // passed to the highlight card even when it is null.
                float distance = 0;
                Statistics stats = response.statistics;
                Profile profile = response.profile;
                if (stats != null) {
                    distance = stats.getLifetimeDistance();
                }

                mHighlightCardView.setValue(profile, stats, 0);
                mUserInfoCardView.setValues(profile);
                mAchievementsCard.setCardTitleByProfile(profile);
                mAchievementsCard.setDistance(distance);
                // The server's status replaces the one from the intent, so later clicks act on the
                // fresh value.
                friendStatus = response.friend_status;
                updateFriendStatusActionButton(response.friend_status);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            MLog.d(TAG, "download friend profile info request fail");
            updateRequestStatus();
        }
    };

    private void setActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Chooses the custom header for the user info card. Average users get a description text and
     * the achievements card is hidden. Other users keep the achievements card and also get a
     * friend action button, unless the name matches the current user, who gets no custom view at
     * all.
     */
    private void initView() {
        // Reset first so the button stays null for average users and for the current user.
        mFriendStatusActionButton = null;
        if (isAverageUser(friendName)) {
            String averageDescStr;
            if (isMissFit(friendName)) {
                averageDescStr = getResources().getString(R.string.missfit_beating_message);
            } else {
                averageDescStr = getResources().getString(R.string.misterfit_beating_message);
            }
            View view = LayoutInflater.from(this).inflate(R.layout.text_average_user_description, null);
            AutofitTextView averageDescTv = (AutofitTextView) view.findViewById(R.id.tv_average_user_desc);
            averageDescTv.setText(averageDescStr);
            // Inflating with a null parent leaves the view without layout params, so width-filling
            // params are set here (and again for the button view).
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mUserInfoCardView.setCustomView(view);

            mAchievementsCard.setVisibility(View.GONE);
        } else {
            mAchievementsCard.setVisibility(View.VISIBLE);

            if (!Profile.isCurrentUser(friendName)) {
                View view = LayoutInflater.from(this).inflate(R.layout.button_friend_status_action, null);
                mFriendStatusActionButton = (MaterialButton) view.findViewById(R.id.btn_friend_status_action);
                mFriendStatusActionButton.setOnClickListener(addOrDeleteFriendListener);
                // Shows the status from the intent right away; the download result overwrites it
                // later.
                updateFriendStatusActionButton(friendStatus);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                mUserInfoCardView.setCustomView(view);
            }
        }
    }

    private boolean isMisterFit(String name) {
        return MISTER_FIT_NAME.equals(name);
    }

    private boolean isMissFit(String name) {
        return MISS_FIT_NAME.equals(name);
    }

    private boolean isAverageUser(String friendName) {
        return isMissFit(friendName) || isMisterFit(friendName);
    }

    private void initializeScroll() {
        mMaxTransitionY = getResources().getDimensionPixelSize(R.dimen.user_info_white_spacing);
        mScrollerView.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
                // Uses the view's current scroll offset rather than the t argument to shift the
                // background for a parallax effect.
                mBackgroundIv.setTranslationY(calculateBgTransitionY(who.getScrollY()));
            }
        });
    }

    /**
     * Moves the background up by half the scroll, capped at half of mMaxTransitionY. For example,
     * with a cap of 200 px, scrollY 100 gives -50 and scrollY 500 gives -100.
     */
    private float calculateBgTransitionY(int scrollY) {
        return -((float) Math.min(scrollY, mMaxTransitionY) / 2);
    }

    // status codes: 0 none, 1 requested, 3 friends, 4 rejected
    private void updateFriendStatusActionButton(int friendStatus) {
        if (mFriendStatusActionButton != null) {
            boolean isButtonClickable = true;
            switch (friendStatus) {
                case 1:
                    mFriendStatusActionButton.setText(R.string.request_pending);
                    isButtonClickable = false;
                    break;
                case 3:
                    mFriendStatusActionButton.setText(R.string.unfriend);
                    break;
                case 0:
                case 4:
                    mFriendStatusActionButton.setText(R.string.add_friend);
                    break;
            }
            mFriendStatusActionButton.setClickable(isButtonClickable);
            mCancelAddFriendContainer.setVisibility(isButtonClickable ? View.GONE : View.VISIBLE);
        }
    }

    @OnClick(R.id.container_cancel_add_friend)
    void onCancelAddFriend() {
        // Acts only while the request is pending. It reads the field, which also takes the status
        // from the server response.
        if (friendStatus == 1) {
            cancelFriend(uid);
        }
    }

    /**
     * Without a network only an alert appears and loadingStatus stays unset. Otherwise the
     * progress dialog opens and the counter restarts at 0 before the request is sent, so the
     * response raises it to 1.
     */
    private void downloadInfo() {
        if (!PrometheusUtils.isNetworkAvailable()) {
            showNetworkErrorDialog();
        } else {
            DialogUtils.alertProgress(this, R.string.loading_message);
            loadingStatus = new AtomicInteger(0);
            APIClient.ProfileApi.getUserProfileInfo(uid, downloadFriendListener);
        }
    }

    private void showNetworkErrorDialog() {
        DialogUtils.alert(this, getString(R.string.alert_network_error),
            getString(R.string.alert_network_error_msg), getString(android.R.string.ok), true, new ShineDialogBuilder.OnClickOnShineDialog() {
                @Override
                public void onClick(TextView alertTitleTV, int viewIndex, int builderTag) {
                    DialogUtils.dismissAlert();
                }
            }
        );
    }

    /**
     * Closes the progress dialog once the count equals DATA_LOADING_REQUEST_COUNT. With one
     * request that happens on the first response, and any later call goes past the target, so the
     * dialog closes once per download.
     */
    private void updateRequestStatus() {
        if (loadingStatus.incrementAndGet() == DATA_LOADING_REQUEST_COUNT) {
            DialogUtils.dismissProgress(this);
        }
    }

    /**
     * Acts on the current friendStatus: 0 or 4 sends a friend request, 3 asks for confirmation
     * before removing, and 1 withdraws the pending request. Clicks on average users are ignored.
     */
    private View.OnClickListener addOrDeleteFriendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isAverageUser(friendName)) {
                switch (friendStatus) {
                    case 1:
                        cancelFriend(uid);
                        break;
                    case 3:
                        deleteFriend(uid);
                        break;
                    case 0:
                    case 4:
                        addFriend(uid);
                        break;
                }
            }
        }
    };

    /**
     * After a request is sent, the status becomes 1 both in memory and as a locally saved Friend.
     * The button then shows pending, the cancel container appears, and a pull-to-refresh event is
     * posted. An error only closes the progress dialog and leaves the status unchanged.
     */
    private RequestListener<SocialFriendshipRequest> addFriendRequestListener = new RequestListener<SocialFriendshipRequest>() {
        @Override
        public void onResponse(SocialFriendshipRequest response) {
            DialogUtils.dismissProgress(UserProfileActivity.this);
            friendStatus = 1;
            Friend friend = new Friend();
            friend.setUid(uid);
            friend.setStatus(1);
            QueryManager.getInstance().save(friend);
            updateFriendStatusActionButton(1);
            PrometheusBus.main.post(new PullToRefreshEvent());

            //log event
            UserEventManager.sharedInstance().logEvent("m_evlaria_event_friend_requested");
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            DialogUtils.dismissProgress(UserProfileActivity.this);
        }
    };

    /**
     * Withdrawing a request resets the status to 0 and deletes the local entry for this uid.
     * Unlike a removal, it posts no FriendListChangeEvent.
     */
    private RequestListener<SocialFriendshipRequest> cancleFriendRequestListener = new RequestListener<SocialFriendshipRequest>() {
        @Override
        public void onResponse(SocialFriendshipRequest response) {
            DialogUtils.dismissProgress(UserProfileActivity.this);
            friendStatus = 0;
            QueryManager.getInstance().deleteFriendsByUid(uid);
            updateFriendStatusActionButton(0);
            PrometheusBus.main.post(new PullToRefreshEvent());
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            DialogUtils.dismissProgress(UserProfileActivity.this);
        }
    };

    /**
     * When offline nothing happens here: no progress dialog and no request.
     */
    private void addFriend(String uid) {
        if (PrometheusUtils.isNetworkAvailable()) {
            DialogUtils.alertProgress(this, R.string.loading_message);
            APIClient.SocialApi.createFriendRequest(uid, addFriendRequestListener);
        }
    }

    /**
     * Listener for the confirmation dialog from deleteFriend. Index 1 is the Remove button, since
     * the buttons are passed as cancel and then remove; any other index only closes the dialog.
     */
    private ShineDialogBuilder.OnClickOnShineDialog deleteDialogListener = new ShineDialogBuilder.OnClickOnShineDialog() {
        @Override
        public void onClick(TextView buttonTv, int viewIndex, int builderTag) {
            DialogUtils.dismissAlert();
            if (viewIndex == 1) {
                if (PrometheusUtils.isNetworkAvailable()) {
                    DialogUtils.alertProgress((UserProfileActivity)getContext(), R.string.loading_message);
                    APIClient.SocialApi.removeFriend(uid, removeFriendRequestListener);
                } else {
                    DialogUtils.alertNetworkError(getContext());
                }
            }
        }
    };

    /**
     * Success runs the same cleanup as an acknowledged not-a-friend error. On error, the Volley
     * error is cast to ShineRequestError. For either of the two listed meta codes the user is told
     * they were not friends, and local state is cleared once they tap OK. Any other error shows a
     * network alert and leaves the status as it was.
     */
    private RequestListener<SocialFriendshipRequest> removeFriendRequestListener = new RequestListener<SocialFriendshipRequest>() {
        @Override
        public void onResponse(SocialFriendshipRequest response) {
            DialogUtils.dismissProgress((UserProfileActivity)getContext());
            handleOnRemoveFriendFinished();
            //log event
            UserEventManager.sharedInstance().logEvent("m_evlaria_event_friend_removed");
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            DialogUtils.dismissProgress((UserProfileActivity)getContext());
            ShineRequestError requestError = (ShineRequestError) error;
            if (requestError.metaMessage != null &&
                (requestError.metaMessage.getCode() == 306 || requestError.metaMessage.getCode() == 2205)) {
                DialogUtils.alert(UserProfileActivity.this, getString(R.string.alert_oops),
                    getString(R.string.alert_social_not_your_friend), getString(android.R.string.ok), true, new ShineDialogBuilder.OnClickOnShineDialog() {
                        @Override
                        public void onClick(TextView buttonTv, int viewIndex, int builderTag) {
                            DialogUtils.dismissAlert();
                            handleOnRemoveFriendFinished();
                        }
                    });
            } else {
                DialogUtils.alert(UserProfileActivity.this, R.string.alert_network_error, R.string.alert_network_error_msg, android.R.string.ok);
            }
        }
    };

    private void deleteFriend(String uid) {
        // The message is formatted with friendName filled in. The uid parameter is not used here,
        // because the confirmation listener reads the uid field.
        DialogUtils.alert(this, getString(R.string.remove_friend), PrometheusUtils.getFormatCharacters(
            getString(R.string.remove_friend_message), new String[] { friendName }, false, 0).toString(),
            new String[] { getString(android.R.string.cancel), getString(R.string.remove) }, deleteDialogListener);
    }

    /**
     * Like addFriend, this does nothing when offline.
     */
    private void cancelFriend(String uid) {
        if (PrometheusUtils.isNetworkAvailable()) {
            DialogUtils.alertProgress(this, R.string.loading_message);
            APIClient.SocialApi.deleteFriendRequest(uid, cancleFriendRequestListener);
        }
    }

    /**
     * Shared end of a removal. It sets the status to 0, deletes the local entry, returns the
     * button to the add label, then posts both the refresh event and the friend list change event
     * on the main bus.
     */
    private void handleOnRemoveFriendFinished() {
        friendStatus = 0;
        QueryManager.getInstance().deleteFriendsByUid(uid);
        updateFriendStatusActionButton(0);
        PrometheusBus.main.post(new PullToRefreshEvent());
        PrometheusBus.main.post(new FriendListChangeEvent());
    }

    /**
     * Builds the launch intent with the same keys onCreate reads. friendStatus should be one of
     * the codes that updateFriendStatusActionButton handles.
     */
    public static Intent getOpenIntent(Context context, String uid, String friendName, int friendStatus) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(USER_ID, uid);
        bundle.putString(USER_NAME, friendName);
        bundle.putInt(FRIEND_STATUS, friendStatus);
        intent.putExtras(bundle);
        return intent;
    }
}

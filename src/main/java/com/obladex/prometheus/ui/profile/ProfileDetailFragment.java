/*
 * Runs the profile page of HomeStoryActivity (page index 3), whose bound cards show the cached
 * profile, stored statistics, sleep goal and local friend lists. Creating the view registers the
 * fragment on PrometheusBus.main and starts ProfileDataLoader; the handlers then rebuild the
 * widgets through refreshWidgets when ProfileDataLoadFinishedEvent, UnitChangeEvent or
 * FriendListChangeEvent arrives. Scrolling moves the background at half speed and collapses or
 * expands the header, with isNavZoomed as the state that the scroll listener, menu creation and
 * avatar upload share. A new avatar goes from a picker dialog to the camera or gallery, then to
 * CropImageActivity, then to a base64 profile upload whose response updates the cached profile.
 */
package com.obladex.prometheus.ui.profile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.elvishew.okskin.OkSkin;
import com.elvishew.okskin.skinaware.viewaware.DrawableUtils;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.core.ShineRequestError;
import com.obladex.prometheus.api.request.profile.ProfileRequest;
import com.obladex.prometheus.common.BusProvider;
import com.obladex.prometheus.common.FriendRequestExecutor;
import com.obladex.prometheus.common.event.FirstLoadingEvent;
import com.obladex.prometheus.common.event.FriendListChangeEvent;
import com.obladex.prometheus.common.event.ProfileAvatarChangedEvent;
import com.obladex.prometheus.common.event.ProfileDataLoadFinishedEvent;
import com.obladex.prometheus.common.event.PrometheusBus;
import com.obladex.prometheus.common.event.UnitChangeEvent;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.CollectionUtils;
import com.obladex.prometheus.common.utils.Crop;
import com.obladex.prometheus.common.utils.DialogUtils;
import com.obladex.prometheus.common.utils.ExternalFileUtils;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.MathUtils;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.common.widget.AchievementsCard;
import com.obladex.prometheus.common.widget.FriendRequestView;
import com.obladex.prometheus.common.widget.HighlightCardView;
import com.obladex.prometheus.common.widget.EvlariaTabLayout;
import com.obladex.prometheus.common.widget.EvlariaToolBar;
import com.obladex.prometheus.common.widget.NotifyingScrollView;
import com.obladex.prometheus.common.widget.RevealColorView;
import com.obladex.prometheus.common.widget.ShineDialogBuilder;
import com.obladex.prometheus.common.widget.UserInfoCardView;
import com.obladex.prometheus.common.widget.UserInfoNavigationBar;
import com.obladex.prometheus.model.FriendWrapper;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.model.Settings;
import com.obladex.prometheus.model.Statistics;
import com.obladex.prometheus.service.ProfileDataLoader;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.service.SettingsService;
import com.obladex.prometheus.ui.CropImageActivity;
import com.obladex.prometheus.ui.HomeScreenDimensionUtils;
import com.obladex.prometheus.ui.HomeStoryActivity;
import com.obladex.prometheus.ui.setting.SettingsActivity;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Implements the shared dialog callback, which receives the avatar-source choice, and the
 * action-bar pull-to-refresh callback, which reloads the same data as the swipe layout.
 */
public class ProfileDetailFragment extends Fragment implements
        ShineDialogBuilder.OnClickOnShineDialog, OnRefreshListener {
    private static final String TAG = "ProfileDetailFragment";
    @Bind(R.id.profile_user_info_card)
    UserInfoCardView mUserInfoCardView;
    @Bind(R.id.container_friend_request)
    LinearLayout mFriendRequestContainer;
    @Bind(R.id.list_friend_request)
    LinearLayout mFriendRequestListContainer;
    @Bind(R.id.profile_highlight_card)
    HighlightCardView mHighlightCardView;
    @Bind(R.id.profile_achievement_card)
    AchievementsCard mAchievementsCard;
    @Bind(R.id.scrollview)
    NotifyingScrollView scrollView;
    /**
     * Moved up at half the scroll distance by the scroll listener, up to half of mMaxTransitionY.
     */
    @Bind(R.id.iv_background)
    ImageView mBackgroundBg;
    /**
     * Starts transparent and is revealed over the header only when the header is fully collapsed.
     */
    @Bind(R.id.mifsitx_home_revealview)
    RevealColorView revealColorView;

    private EvlariaToolBar evlariaToolbar;

    private EvlariaTabLayout tabLayout;

    /**
     * Scroll distance in pixels at which the header counts as fully collapsed; set in
     * initializeScroll before the scroll listener is attached.
     */
    private int mMaxTransitionY;

    /**
     * One executor instance is handed to every friend-request row built in
     * refreshFriendRequestList.
     */
    private FriendRequestView.FriendRequestExecutor mFriendRequestExecutor;

    /**
     * Camera request code; the gallery (9162) and crop (6709) codes are literals, and all three
     * must stay distinct because onActivityResult routes on them.
     */
    private static final int REQUEST_PHOTOHRAPH = 1;
    /**
     * True while the header is expanded; the scroll listener flips it, and menu creation and the
     * avatar upload response read it to pick icon and colors.
     */
    private boolean isNavZoomed = true;
    
    @Bind(R.id.swipe_container)
    SwipeRefreshLayout swipeRefreshLayout;
    
    /**
     * Stays null until the menu is inflated on the profile page; updateActionIconColor does
     * nothing while it is null.
     */
    private MenuItem mSettingsMenuItem;
    
    private UserInfoNavigationBar mInFoCardNavigationBar;
    
    public static ProfileDetailFragment newInstance() {
        ProfileDetailFragment fragment = new ProfileDetailFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MLog.d(TAG, "onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu, inflater);
        Activity activity = getActivity();
        // Assumes the host is HomeStoryActivity; the settings menu is inflated only while page 3
        // is current, so other pages keep their own menus.
        if(activity!=null && ((HomeStoryActivity)activity).getCurrentPageIndex() == 3) {
            inflater.inflate(R.menu.profile, menu);
            mSettingsMenuItem = menu.findItem(R.id.action_setting_item);
            // Re-applies the current expanded or collapsed style so the freshly inflated settings
            // icon gets the matching tint.
            changeHeaderStyle(isNavZoomed);
        }else {
            MLog.d(TAG, "not user visible");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MLog.d(TAG, "onOptionsItemSelected");
        if (item.getItemId() == R.id.action_setting_item) {
            startActivity(new Intent(getActivity(), SettingsActivity.class));
            UserEventManager.sharedInstance().logEvent("OpenMyProfile");
        }
        // Returns true for every item, so this fragment consumes any selection it is offered, not
        // only the settings item.
        return true;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onCreateView so bus events stop reaching handlers that
        // touch destroyed views.
        PrometheusBus.main.unregister(this);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_detail,
                container, false);
        // Must run before any @Bind field is used below, since those fields are null until bound.
        ButterKnife.bind(this, rootView);
        mInFoCardNavigationBar = new UserInfoNavigationBar(getContext());
        // The navigation bar is created here because setUpEvent and refreshFriendsCount use it
        // later.
        mUserInfoCardView.setCustomView(mInFoCardNavigationBar);
        initView();
        // Registration comes before initialize(), which starts the data load, so a
        // ProfileDataLoadFinishedEvent from that load has a subscriber.
        PrometheusBus.main.register(this);
        initializeScroll();
        initialize();
        setUpEvent();
        UserEventManager.sharedInstance().logEvent("m_evlaria_profile");
        return rootView;
    }

    private void initializeScroll() {
        Resources resources = getResources();
        // Example: white spacing 200.5 px, top bar 56 px and shadow margin 4 px give 148.5,
        // truncated to 148.
        mMaxTransitionY = (int) (resources.getDimension(R.dimen.user_info_white_spacing)
                - HomeScreenDimensionUtils.getTopBarHeight(getActivity())
                + resources.getDimensionPixelSize(R.dimen.card_shadow_margin));
    }

    private void initView() {
        MLog.d(TAG, "initView");
        // The toolbar and tab layout are owned by the host activity; the header style changes
        // below act on these shared widgets.
        evlariaToolbar = ((HomeStoryActivity) getActivity()).getCustomActionBar();
        tabLayout = ((HomeStoryActivity) getActivity()).getTabLayout();
        revealColorView.setBackgroundColor(Color.TRANSPARENT);
    }

    protected void initialize() {
        ProfileDataLoader profileDataLoader = ProfileDataLoader.getDefault();
        // The load status is reset before loading, the same pair of calls used by both refresh
        // listeners, so each call starts a fresh load.
        profileDataLoader.resetLoadStatus();
        profileDataLoader.loadProfileData();
        mFriendRequestExecutor = new FriendRequestExecutor();
    }

    private void setUpEvent() {
        mUserInfoCardView.setOnAvatarClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MLog.d(TAG, "onNavItemSelected");
                // The user's choice arrives later in onClick(TextView, int, int).
                showImagePickUpDialog();
            }
        });

        mInFoCardNavigationBar.setOnNavigationClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MLog.d(TAG, "onNavItemSelected");
                // Only these three ids start an activity; clicks on any other id are ignored.
                switch (v.getId()) {
                    case R.id.action_setting_goal:
                        startActivity(new Intent(getActivity(), SettingGoalActivity.class));
                        break;
                    case R.id.action_friends:
                        startActivity(new Intent(getActivity(), FriendListActivity.class));
                        break;
                    case R.id.action_apps_gallery:
                        startActivity(new Intent(getActivity(), AppGalleryActivity.class));
                        break;
                }
            }
        });
        scrollView.setOnScrollChangedListener(onScrollChangedListener);
        // Swipe refresh is enabled or disabled by the scroll listener, so it only works when
        // scrolled to the top.
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
    }

    private void showImagePickUpDialog(){
        // The order of titles fixes the indexes that onClick handles: 0 is the camera and 1 is the
        // gallery.
        String[] titles = {getString(R.string.take_photo),
                getString(R.string.choose_from_library)};
        DialogUtils.alert(getActivity(), getString(R.string.set_profile_pic), "", titles, this);
    }

    private void refreshWidgets() {
        Profile profile = ProfileService.getInstance().getCurrentProfile();
        mUserInfoCardView.setValues(profile);
        // May return null, which is handled below; the settings value is used without a null
        // check.
        Statistics stats = ProfileDataLoader.readUserStatsFromPreferences();
        Settings settings = SettingsService.getInstance().getLastSettings();
        int sleepGoal = settings.getSleepGoal();
        // Holds the lifetime distance from the stored stats, or 0 when no stats are stored, and is
        // passed to the achievements card.
        float lastSevenAvgValue = 0;
        if (stats!=null) {
            lastSevenAvgValue = stats.getLifetimeDistance();
        }
        mHighlightCardView.setValue(profile,stats,sleepGoal);
        mAchievementsCard.setCardTitleByProfile(profile);
        mAchievementsCard.setDistance(lastSevenAvgValue);
        refreshActionbar(profile);
        // The friend views are rebuilt from local data on every refresh, not only on friend-list
        // events.
        refreshFriendRequestList();
        refreshFriendsCount();
    }

    private void refreshFriendRequestList(){
        LinkedList<FriendWrapper> friendToMe = ProfileDataLoader.getDefault().getFriendToMeFromLocal();
        // An empty local list hides the whole friend-request section; otherwise the rows are
        // rebuilt.
        if(CollectionUtils.isEmpty(friendToMe)){
            mFriendRequestContainer.setVisibility(View.GONE);
        }else if(friendToMe.size() > 0){
            // Clearing first keeps repeated refreshes from adding duplicate rows.
            mFriendRequestListContainer.removeAllViews();
            for (FriendWrapper friendWrapper : friendToMe) {
                FriendRequestView friendRequestView = new FriendRequestView(getActivity());
                friendRequestView.setValue(friendWrapper);
                friendRequestView.setRequestExecutor(mFriendRequestExecutor);
                mFriendRequestListContainer.addView(friendRequestView);
            }
            mFriendRequestContainer.setVisibility(View.VISIBLE);
        }
    }


    private void refreshFriendsCount() {
        List<FriendWrapper> friends = ProfileDataLoader.getDefault().getFriendApprovedFromLocal();
        // The list returned for approved friends is used without a null check.
        int friendNum = friends.size();
        mInFoCardNavigationBar.setFriendsCount(friendNum);
    }

    private void refreshActionbar(Profile profile) {
        if(evlariaToolbar != null){
            evlariaToolbar.setProfileToolbarTitle(profile.getName());
        }
    }

    /**
     * which is the index into the titles from showImagePickUpDialog; the dialog is dismissed after
     * every choice, including unknown indexes.
     */
    @Override
    public void onClick(TextView v, int which, int tag) {
        switch (which) {
            case 0:
                Intent takePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera writes the image to the temp file, which is why the
                // REQUEST_PHOTOHRAPH result reads that file rather than the result intent.
                takePhoto.putExtra(MediaStore.EXTRA_OUTPUT, getTempImageUri());
                try {
                    startActivityForResult(takePhoto, REQUEST_PHOTOHRAPH);
                }catch (ActivityNotFoundException e){
                    Toast.makeText(getActivity(),
                            R.string.crop__pick_error,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                Intent gallery = new Intent();
                gallery.setAction(Intent.ACTION_GET_CONTENT);
                gallery.setType("image/*");
                try {
                    // 9162 is the gallery request code that onActivityResult matches.
                    startActivityForResult(gallery, 9162);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(),
                            R.string.crop__pick_error,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
        DialogUtils.dismissAlert();
    }

    private Uri getTempImageUri(){
        // Always the same temp.jpg, so each capture overwrites the last one.
        File dir=ExternalFileUtils.getFilePathFromExternalStorage();
        File temp = new File(dir, "temp.jpg");
        return Uri.fromFile(temp);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        Uri uri;
        // Chain: a gallery (9162) or camera result goes to beginCrop, and a successful crop (6709)
        // is uploaded.
        switch (requestCode) {
            case 9162:
                // A missing result intent skips cropping; beginCrop also skips any result that is
                // not RESULT_OK.
                if (result != null) {
                    uri = result.getData();
                    beginCrop(resultCode,uri);
                }
                break;
            case 6709:
                if (resultCode == Activity.RESULT_OK
                        && result != null) {
                    Uri croppedImageUri = Crop.getOutput(result);
                    String croppedImagePath = croppedImageUri.toString();
                    Bitmap bitmap = null;
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(
                                getActivity().getContentResolver(),
                                Uri.parse(croppedImagePath));
                    } catch (IOException e) {
                        // On failure the bitmap stays null, so no upload or progress dialog
                        // follows and the user is not told.
                        e.printStackTrace();
                    }
                    if (bitmap!=null){
                        // The progress dialog is dismissed in both the success and error callbacks
                        // of updateAvatarListener.
                        DialogUtils.alertProgress(getActivity(),R.string.saving);
                        Profile currentProfile = ProfileService.getInstance().getCurrentProfile();
                        Map<String,Object> profileMap = new LinkedHashMap<>();
                        String avatar = PrometheusUtils.Bitmap2StringBase64(bitmap);
                        // The profile's current updatedAt is sent together with the new base64
                        // avatar.
                        profileMap.put("updatedAt",
                                currentProfile.getUpdatedAt());
                        profileMap.put("avatarImg", avatar);
                        APIClient.ProfileApi.updateUserProfile(profileMap, updateAvatarListener);
                    }
                }
                break;
            case REQUEST_PHOTOHRAPH:
                // The camera returns no data URI because the output file was preset, so the known
                // temp URI is cropped instead.
                uri=getTempImageUri();
                beginCrop(resultCode,uri);
                break;
        }
        // Called after the switch for every request code, including ones this fragment does not
        // handle.
        super.onActivityResult(requestCode, resultCode, result);
    }

    private void beginCrop(int resultCode,Uri source) {
        // Cancelled captures and picks end here without cropping.
        if (resultCode == Activity.RESULT_OK) {
            // The crop output always goes to the same file in the cache directory and replaces the
            // previous one.
            Uri destination = Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));
            Intent intent=new Intent();
            intent.setData(source);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
            intent.setClass(getActivity(), CropImageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The crop result comes back to onActivityResult under 6709.
            startActivityForResult(intent, 6709);
        }
    }

    private RequestListener<ProfileRequest> updateAvatarListener = new RequestListener<ProfileRequest>() {
        @Override
        public void onErrorResponse(VolleyError error) {
            DialogUtils.dismissProgress(getActivity());
            // Assumes every error delivered is a ShineRequestError; a server meta message gives
            // the generic error dialog, and its absence gives the network error dialog.
            ShineRequestError requestError = (ShineRequestError) error;
            if (requestError.metaMessage != null) {
                showErrorDialog(R.string.alert_oops, R.string.error_unexpected, android.R.string.ok);
            } else {
                showErrorDialog(R.string.alert_network_error, R.string.alert_network_error_msg,
                        android.R.string.ok);
            }
        }

        @Override
        public void onResponse(ProfileRequest profileRequest) {
            DialogUtils.dismissProgress(getActivity());
            Profile profile = ProfileService.getInstance().getCurrentProfile();
            // Only updatedAt and the avatar are copied from the response into the cached profile,
            // which is then saved.
            profile.setUpdatedAt(profileRequest.profile.getUpdatedAt());
            profile.setAvatar(profileRequest.profile.getAvatar());
            ProfileService.getInstance().saveOrUpdate(profile);
            MLog.i(TAG, "get the cropped avatar successfully");
            // The toolbar icon shows the new avatar only while the header is collapsed, matching
            // updateSmallAvatar.
            updateSmallAvatar(isNavZoomed);
            mUserInfoCardView.setValues(profile);
            // Posted on the UI bus from BusProvider, not on PrometheusBus.main where this fragment
            // listens.
            BusProvider.getUIBusInstance().post(new ProfileAvatarChangedEvent());
        }
    };

    private void showErrorDialog(int titleId, int contentMsgId, int rightBtnStringId) {
        DialogUtils.alert(getActivity(), titleId,
                contentMsgId, rightBtnStringId);
    }

    @Override
    public void onRefreshStarted(View view) {
        // Same reset-then-load sequence as initialize() and the swipe listener; completion arrives
        // as ProfileDataLoadFinishedEvent.
        ProfileDataLoader profileDataLoader = ProfileDataLoader.getDefault();
        profileDataLoader.resetLoadStatus();
        profileDataLoader.loadProfileData();
    }

    /**
     * Otto Event Bus
     * */
    @Subscribe
    public void handleProfileDataLoadedEvent(final ProfileDataLoadFinishedEvent profileDataLoadFinishedEvent) {
        MLog.d(TAG,"handleProfileDataLoadedEvent=======");
        // Rebuilds every widget from cached data and then stops the spinner, ending both the first
        // load and any swipe refresh.
        refreshWidgets();
        swipeRefreshLayout.setRefreshing(false);

    }

    @Subscribe
    public void handleFriendListChangeEvent(final FriendListChangeEvent friendListChangeEvent) {
        MLog.d(TAG,"handleFriendListChangeEvent=======");
        // Only the friend count and requests are rebuilt; the other cards are untouched.
        refreshFriendsCount();
        refreshFriendRequestList();
    }

    @Subscribe
    public void handleFirstLoadingEvent(final FirstLoadingEvent firstLoadingEvent) {
        MLog.d(TAG,"ProfileDetailFragment==handleFirstSetupEvent");
        // The progress dialog is dismissed only when the event says loading was shown.
        if (firstLoadingEvent.isShowLoaind()) {
            //loaded dismiss loading
            DialogUtils.dismissProgress(getActivity());
        }
    }

    @Subscribe
    public void handleUnitChangedEvent(final UnitChangeEvent unitChangeEvent) {
        MLog.d(TAG,"ProfileDetailFragmenthandleUnitChangedEvent");
        // Rebuilds all widgets so that displayed values are re-rendered after a unit change.
        refreshWidgets();
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new android.support.v4.widget
            .SwipeRefreshLayout.OnRefreshListener(){

        @Override
        public void onRefresh() {
            ProfileDataLoader profileDataLoader = ProfileDataLoader.getDefault();
            profileDataLoader.resetLoadStatus();
            // Reloads in the background; handleProfileDataLoadedEvent clears the refreshing
            // indicator.
            profileDataLoader.loadProfileData();
        }
    };

    private void zoomNavibar(boolean isFactorToZero) {
        // Both directions use this fixed pixel pivot for the reveal animation.
        Point pivotPoint = new Point(78,90);//warning: possible overlapping with the different screen
        if (isFactorToZero) {
            // Collapsing reveals the color view and marks the tab layout and toolbar as collapsed;
            // the else branch hides it and clears both marks.
            revealColorView.reveal(pivotPoint.x, pivotPoint.y, 67, 500, null);
            tabLayout.setProfileZoomReaveled(true);
            evlariaToolbar.markIsProfileRippled(true);
        } else {
            revealColorView.hide(pivotPoint.x, pivotPoint.y, 0, 500, null);
            tabLayout.setProfileZoomReaveled(false);
            evlariaToolbar.markIsProfileRippled(false);
        }
    }

    private NotifyingScrollView.OnScrollChangedListener onScrollChangedListener = new NotifyingScrollView.OnScrollChangedListener() {
        public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
            // The view's own scroll position is used for the collapse ratio; t and oldt only give
            // the direction.
            int scrollY = who.getScrollY();
            // True when the scroll offset decreased, meaning the content moved back toward the
            // top.
            boolean isUpWardCircle = (t - oldt) < 0;
            int listen = Math.min(scrollY, mMaxTransitionY);
            mBackgroundBg.setTranslationY(calculateBgTransitionY(scrollY));
            // Example with mMaxTransitionY 148: scrollY 74 gives ratio 0.5, and scrollY 300 is
            // capped at 148, giving ratio 1.
            float ratio = MathUtils.clamp((float) listen / mMaxTransitionY, 0.0f, 1.0f);
            if (ratio == 1.0f) {
                // The isNavZoomed guard makes the collapse run once per crossing instead of on
                // every scroll event past the limit.
                if (isNavZoomed) {
                    zoomNavibar(true);
                    isNavZoomed = false;
                    changeHeaderStyle(false);
                }
                swipeRefreshLayout.setEnabled(false);
            } else if (0.0f < ratio && ratio < 1.0f) {
                // Expanding happens anywhere between the ends, but only on an upward move while
                // collapsed, so collapse needs the full distance and expansion does not.
                if (isUpWardCircle && !isNavZoomed) {
                    zoomNavibar(false);
                    isNavZoomed = true;
                    changeHeaderStyle(true);
                }
                swipeRefreshLayout.setEnabled(false);
            } else if (0.0f == ratio) {
                swipeRefreshLayout.setEnabled(true);
            }
        }
    };

    private float calculateBgTransitionY(int scrollY) {
        int listen = Math.min(scrollY, mMaxTransitionY);
        // Parallax: scrollY 100 with a max of 148 gives -50; any scroll past the max holds at -74.
        return -(listen / 2.0f);
    }
    private void changeHeaderStyle(boolean isNavZoomed) {
        // Both branches set the same title; only the title color differs between expanded and
        // collapsed.
        if(isNavZoomed){
            evlariaToolbar.setProfileToolbarTitle(ProfileService.getInstance().getCurrentProfile().getName());
            evlariaToolbar.setProfileToolbarTitleColor(R.color.profile_title_zoomed);
        }else{
            evlariaToolbar.setProfileToolbarTitle(ProfileService.getInstance().getCurrentProfile().getName());
            evlariaToolbar.setProfileToolbarTitleColor(R.color.profile_title);
        }
        updateActionIconColor(isNavZoomed);
        updateSmallAvatar(isNavZoomed);
        // Index 3 is the profile page, matching the page check in onCreateOptionsMenu.
        tabLayout.updateTabStyle(3);
    }

    private void updateActionIconColor(boolean isMenuZoomed){
        if (mSettingsMenuItem != null) {
            // Expanded uses the fixed dark icon color; collapsed uses the skin's menu icon color
            // with a fallback.
            if (isMenuZoomed) {
                int newColor = android.support.v4.content.ContextCompat.getColor(getActivity(), R.color
                        .menuIconDark);
                Drawable newIcon = DrawableUtils.getTintDrawable(mSettingsMenuItem.getIcon(), newColor);
                mSettingsMenuItem.setIcon(newIcon);
            } else {
                int newColor = OkSkin.getColorOrFallback(getActivity(), R.color.menuIcon);
                Drawable newIcon = DrawableUtils.getTintDrawable(mSettingsMenuItem.getIcon(), newColor);
                mSettingsMenuItem.setIcon(newIcon);
            }
        }
    }

    private void updateSmallAvatar(boolean isMenuZoomed) {
        // Expanded shows a fixed profile icon; collapsed shows the user's avatar, and an empty
        // avatar path leaves the current icon as it is.
        if (isMenuZoomed) {
            evlariaToolbar.setProfileIcon(R.drawable.ic_menu_profile_accent_inverse);
        } else {
            String avatarPath = ProfileService.getInstance().getCurrentProfile().getAvatar();
            if(!TextUtils.isEmpty(avatarPath)) {
                evlariaToolbar.setProfileIcon(avatarPath);
            }
        }
    }
}

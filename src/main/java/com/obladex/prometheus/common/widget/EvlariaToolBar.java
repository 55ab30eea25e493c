/*
 * Hosts four alternative bars (home, social, device, profile) inflated together into one Toolbar,
 * and each show* method makes exactly one of them visible. Clicks on the graph and debug icons and
 * selections in the home spinner go to a single OnToolBarItemClickListener, while a tap on the
 * left part of the home or social bar opens that bar's spinner. The home bar's title color, icons
 * and menu tint depend on the current skin, the zoom flag and the session type, so callers set
 * these with markIsHomeZoomed and setHomeSessioinType before showHome or the change* methods. The
 * profile bar shows a setup prompt while the current profile has no handle.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvishew.okskin.OkSkin;
import com.elvishew.okskin.Skin;
import com.obladex.prometheus.R;
import com.obladex.prometheus.app.PrometheusBuild;
import com.obladex.prometheus.common.imageloader.ImageLoader;
import com.obladex.prometheus.common.utils.ColorFilterUtils;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.skin.SkinManager;

public class EvlariaToolBar extends Toolbar implements View.OnClickListener {

    private static final String TAG = "EvlariaToolBar";

    private RelativeLayout mHomeBarLayout;
    private RelativeLayout mSocialBarLayout;
    private RelativeLayout mDeviceBarLayout;
    private RelativeLayout mProfileBarLayout;

    private LinearLayout mHomeBarLeftLayout;
    private LinearLayout mSocialBarLeftLayout;

    private TextView homeToolbarTv,socialToolbarTv;
    private ImageView socialToolbarIv;
    private View socialToolbarSpinner;
    private TextView debugView;
    private TextView profileToolbarTv;
    private ImageView graphTypeIv;
    private ImageView profileToolbarIv;

    private ImageView homeToolbarIv;
    /**
     * Single receiver of debug, graph and summary-type events; every dispatch checks it for null,
     * so events arriving before it is set are dropped.
     */
    private OnToolBarItemClickListener mOnToolBarItemClickListener;

    private Skin mSkin;

    /**
     * When true, showProfile leaves the current profile icon in place instead of resetting it to
     * the default drawable.
     */
    private boolean isProfileRipple;
    /**
     * Read by showHome; set it through markIsHomeZoomed before showing the home bar.
     */
    private boolean isHomeZoomed;
    /**
     * Only ever compared with 0: type 0 together with a light home background selects the
     * home_title color, the dark arrow and the menuIcon tint.
     */
    private int mHomeSessionType;

    /**
     * Social bar spinner, filled from the today/yesterday array; no selection listener is attached
     * to it here.
     */
    private Spinner chooseTodayYesterdaySpinner;
    /**
     * Home bar spinner listing day, week and month; its selected position is the summary type
     * passed to the listener.
     */
    private Spinner chooseStoryTypeSpinner;

    public EvlariaToolBar(Context context) {
        super(context);
        // init must run first because setupEvents attaches listeners to the views it looks up.
        init(context);
        setupEvents();
    }

    public EvlariaToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        setupEvents();
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this makes all four bars children of the toolbar, which the findViewById
        // calls below depend on.
        inflater.inflate(R.layout.toolbar_actionbar, this, true);

        mHomeBarLayout = (RelativeLayout) findViewById(R.id.home_fragment_toolbar);
        mSocialBarLayout = (RelativeLayout) findViewById(R.id.social_fragment_toolbar);
        mDeviceBarLayout = (RelativeLayout) findViewById(R.id.device_fragment_toolbar);
        mProfileBarLayout = (RelativeLayout) findViewById(R.id.profile_fragment_toolbar);
        mHomeBarLeftLayout = (LinearLayout) findViewById(R.id.home_fragment_toolbar_left_layout);
        mSocialBarLeftLayout = (LinearLayout) findViewById(R.id.social_fragment_toolbar_left_layout);
        debugView = (TextView) findViewById(R.id.action_debug_input_view);
        homeToolbarTv = (TextView) findViewById(R.id.home_spinner_option_tv);
        socialToolbarTv = (TextView) findViewById(R.id.social_spinner_option_tv);
        socialToolbarSpinner = findViewById(R.id.social_spinner);
        profileToolbarTv = (TextView) findViewById(R.id.profile_fragment_toolbar_tv);
        graphTypeIv = (ImageView) findViewById(R.id.action_right_imageview);
        profileToolbarIv = (ImageView) findViewById(R.id.profile_fragment_toolbar_iv);
        homeToolbarIv = (ImageView) findViewById(R.id.home_calendar_iv);
        socialToolbarIv = (ImageView) findViewById(R.id.social_calendar_iv);
        chooseTodayYesterdaySpinner = (Spinner)findViewById(R.id.action_choose_today_yesterday_spinner);
        chooseStoryTypeSpinner = (Spinner)findViewById(R.id.action_choose_graph_type_spinner);
        // The adapters are built only after the spinner lookups, since both methods use those
        // fields.
        initHomeSpinner();
        initSocialSpinner();
    }

    private void setupEvents() {
        graphTypeIv.setOnClickListener(this);
        debugView.setOnClickListener(this);
        // The left area of each bar is a larger tap target that opens its spinner's dropdown.
        mHomeBarLeftLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseStoryTypeSpinner.performClick();
            }
        });
        mSocialBarLeftLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTodayYesterdaySpinner.performClick();
            }
        });

    }

    public void setOnToolBarItemClickListener(OnToolBarItemClickListener onToolBarItemClickListener) {
        mOnToolBarItemClickListener = onToolBarItemClickListener;
    }

    public void changeHomeSpinnerColor(boolean isZoomed) {
        SkinManager skinManager = SkinManager.getInstance(getContext());
        // The home_title color and dark arrow are used when the skin's home background is light in
        // session type 0, or whenever zoomed; for example, a dark background with isZoomed true
        // still gets them.
        if ((skinManager.isHomeBackgroundLight(skinManager.getCurrentSkin()) && mHomeSessionType == 0) || isZoomed) {
            homeToolbarTv.setTextColor(OkSkin.getColorOrFallback(getContext(),R.color.home_title));
            homeToolbarTv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, OkSkin.getDrawableOrFallback(getContext(), R.drawable.ic_home_spinner_dark), null);
        } else {
            homeToolbarTv.setTextColor(OkSkin.getColorOrFallback(getContext(),R.color.home_title_zoomed));
            homeToolbarTv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, OkSkin.getDrawableOrFallback(getContext(),R.drawable.ic_home_spinner), null);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the debug view and the graph icon register this listener, so no other id reaches
        // the switch.
        switch (v.getId()) {
            case R.id.action_debug_input_view:
                if (mOnToolBarItemClickListener != null) {
                    mOnToolBarItemClickListener.onDebugClick();
                }
                break;

            case R.id.action_right_imageview:
            {
                if (mOnToolBarItemClickListener != null) {
                    mOnToolBarItemClickListener.onGraphClick();
                }
            }
            break;
        }
    }

    /**
     * Type 0 shows the circle-graph icon; any other value, including negatives, shows the
     * bar-graph icon.
     */
    public void changeRightImage(int type) {
        if (type == 0) {
            graphTypeIv.setImageResource(R.drawable.ic_menu_circle_graph);
        }
        else {
            graphTypeIv.setImageResource(R.drawable.ic_menu_bar_graph);
        }
    }


    public TextView getHomeTitleView() {
        return homeToolbarTv;
    }

    public void showHome(int currentSummaryViewType) {
        mHomeBarLayout.setVisibility(View.VISIBLE);
        mSocialBarLayout.setVisibility(View.GONE);
        mDeviceBarLayout.setVisibility(View.GONE);
        mProfileBarLayout.setVisibility(View.GONE);
        // The debug entry is shown only in developer mode.
        debugView.setVisibility(PrometheusBuild.isDeveloperMode() ? VISIBLE : GONE);
        // changeHomeIcon runs next and sets the graph icon's visibility again from the zoom flag,
        // so its choice is the one left on screen.
        changeRightIconVisibility(currentSummaryViewType);
        // Both calls read isHomeZoomed and mHomeSessionType, so those must be current before
        // showHome.
        changeHomeIcon(currentSummaryViewType, isHomeZoomed);
        changeHomeSpinnerColor(isHomeZoomed);
    }

    /**
     * Changes visibility only; the social icon and title come from setSocialIconAndTitle.
     */
    public void showSocial() {
        mHomeBarLayout.setVisibility(View.GONE);
        mSocialBarLayout.setVisibility(View.VISIBLE);
        mDeviceBarLayout.setVisibility(View.GONE);
        mProfileBarLayout.setVisibility(View.GONE);
    }

    public void showDevice() {
        mHomeBarLayout.setVisibility(View.GONE);
        mSocialBarLayout.setVisibility(View.GONE);
        mDeviceBarLayout.setVisibility(View.VISIBLE);
        mProfileBarLayout.setVisibility(View.GONE);
    }

    public void showProfile() {
        mHomeBarLayout.setVisibility(View.GONE);
        mSocialBarLayout.setVisibility(View.GONE);
        mDeviceBarLayout.setVisibility(View.GONE);
        mProfileBarLayout.setVisibility(View.VISIBLE);

        // A profile with a null or empty handle counts as first setup and gets the prompt instead
        // of the usual icon.
        if (isFirstSetup()) {
            onProfileFirstSetup();
        } else if (!isProfileRipple) {
            profileToolbarIv.setImageResource(R.drawable.ic_menu_profile_accent_inverse);
        }
    }

    /**
     * iconId is resolved through OkSkin's getDrawableOrFallback rather than plain resources.
     */
    public void setProfileIcon(int iconId) {
        profileToolbarIv.setImageDrawable(OkSkin.getDrawableOrFallback(getContext(), iconId));
    }

    /**
     * ImageLoader gets the default profile drawable and the actionbar avatar height; a later
     * showProfile replaces the result unless markIsProfileRippled(true) was called.
     */
    public void setProfileIcon(String avatar) {
        ImageLoader.getInstance().displayAvatar(avatar, profileToolbarIv,
                R.drawable.ic_menu_profile_accent_inverse,
                getResources().getDimensionPixelSize(R.dimen.profile_actionbar_avatar_height));
    }

    /**
     * Overwrites text, icon and color together; later setProfileToolbarTitle or
     * setProfileToolbarTitleColor calls can replace them.
     */
    private void onProfileFirstSetup() {
        profileToolbarTv.setText(R.string.first_let_us_set_up_your_profile);
        profileToolbarIv.setImageResource(R.drawable.shine_ic_menu_profile);
        profileToolbarTv.setTextColor(OkSkin.getColorOrFallback(getContext(), R.color.home_title));
    }

    /**
     * Type 0 shows the graph icon, 1 and 2 hide it, and any other value leaves its visibility
     * unchanged.
     */
    public void changeRightIconVisibility(int currentSummaryViewType) {
        switch (currentSummaryViewType) {
            case 0:
                graphTypeIv.setVisibility(View.VISIBLE);
                break;
            case 1:
            case 2:
                graphTypeIv.setVisibility(View.GONE);
                break;
        }
    }

    private boolean isFirstSetup() {
        // The handle is read fresh on each call, so the prompt stops appearing once the current
        // profile gets a non-empty handle.
        return TextUtils.isEmpty(ProfileService.getInstance().getCurrentProfile().getHandle());
    }

    public void setProfileToolbarTitle(String name) {
        MLog.d(TAG, "setProfileToolbarTitle " + name);
        profileToolbarTv.setText(name);
    }

    public void setProfileToolbarTitleColor(@ColorRes int colorRedId) {
        profileToolbarTv.setTextColor(OkSkin.getColorOrFallback(getContext(), colorRedId));
    }

    public ImageView getGraphTypeIv() {
        return graphTypeIv;
    }

    public void setSocialIconAndTitle(@DrawableRes int iconResId, @StringRes int textResId) {
        socialToolbarIv.setImageDrawable(OkSkin.getDrawableOrFallback(getContext(), iconResId));
        socialToolbarTv.setText(textResId);
    }

    public void markIsProfileRippled(boolean profileRippled) {
        isProfileRipple = profileRippled;
    }

    public void markIsHomeZoomed(boolean isZoomed) {
        isHomeZoomed = isZoomed;
    }

    /**
     * Callbacks run on the UI thread, from view click and spinner selection handlers.
     */
    public interface OnToolBarItemClickListener {
        void onDebugClick();
        void onGraphClick();

        /**
         * 0 day, 1 week, 2 month, as the home spinner lists them.
         */
        void onSummaryTypeSelected(int summaryType);
    }


    /**
     * Only stored; takes effect at the next showHome, changeHomeIcon or changeHomeSpinnerColor
     * call.
     */
    public void setHomeSessioinType(int type) {
        mHomeSessionType = type;
    }

    /**
     * The position is forwarded unchanged, so the order of the day/week/month array defines the
     * summary type numbers.
     */
    public void initHomeSpinner() {
        ArrayAdapter<CharSequence> chooseTodayYesterdayAdapter = ArrayAdapter.createFromResource(getContext(),
                R.array.action_bar_choose_day_week_month, R.layout.home_spinner_item_actionbar);
        chooseTodayYesterdayAdapter.setDropDownViewResource(R.layout.home_spinner_item_dropdown);
        chooseStoryTypeSpinner.setAdapter(chooseTodayYesterdayAdapter);
        chooseStoryTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mOnToolBarItemClickListener != null) {
                    mOnToolBarItemClickListener.onSummaryTypeSelected(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Only an adapter is set, so selections on this spinner raise no callback.
     */
    public void initSocialSpinner() {
        ArrayAdapter<CharSequence> chooseTodayYesterdayAdapter = ArrayAdapter.createFromResource(getContext(),
                R.array.action_bar_choose_today_yesterday, R.layout.social_spinner_item_actionbar);
        chooseTodayYesterdayAdapter.setDropDownViewResource(R.layout.home_spinner_item_dropdown);
        chooseTodayYesterdaySpinner.setAdapter(chooseTodayYesterdayAdapter);
    }

    public void changeHomeIcon(int currentSummaryViewType, boolean isZommed){
        // Summary types outside 0 to 2 keep this initial 0.
        int iconResId = 0;

        SkinManager skinManager = SkinManager.getInstance(getContext());
        // Same rule as changeHomeSpinnerColor: light background in session type 0, or zoom, picks
        // the today/dark set; otherwise the light set, e.g. type 1 unzoomed on a dark background
        // gives ic_menu_week_light.
        if ((skinManager.isHomeBackgroundLight(skinManager.getCurrentSkin()) && mHomeSessionType == 0) || isZommed) {
            switch (currentSummaryViewType) {
                case 0:
                    iconResId = R.drawable.ic_menu_today;
                    break;
                case 1:
                    iconResId = R.drawable.ic_menu_week_dark;
                    break;
                case 2:
                    iconResId = R.drawable.ic_menu_month_dark;
                    break;
            }
        } else {
            switch (currentSummaryViewType) {
                case 0:
                    iconResId = R.drawable.ic_menu_day_light;
                    break;
                case 1:
                    iconResId = R.drawable.ic_menu_week_light;
                    break;
                case 2:
                    iconResId = R.drawable.ic_menu_month_light;
                    break;
            }
        }

        homeToolbarIv.setImageDrawable(OkSkin.getDrawableOrFallback(getContext(), iconResId));
        // INVISIBLE keeps the graph icon's layout space while zoomed, unlike GONE.
        if (isZommed) {
            graphTypeIv.setVisibility(INVISIBLE);
        } else {
            graphTypeIv.setVisibility(View.VISIBLE);
            int color;
            // Zoom is not checked again because this branch runs only when not zoomed.
            if (skinManager.isHomeBackgroundLight(skinManager.getCurrentSkin()) && mHomeSessionType == 0) {
                color = ContextCompat.getColor(getContext(), R.color.menuIcon);
            } else {
                color = ContextCompat.getColor(getContext(), R.color.menuIconDark);
            }

            // MULTIPLY mixes the chosen color with the icon's own pixels.
            graphTypeIv.setColorFilter(ColorFilterUtils.getColorFilter(color, PorterDuff.Mode.MULTIPLY));
        }
    }
    public ImageView getHomeIconView() {
        return homeToolbarIv;
    }

    /**
     * Disables the left-area tap and hides the spinner during social setup; onDidSocialSetup
     * restores both.
     */
    public void onBeforeSocialSetup() {
        mSocialBarLeftLayout.setClickable(false);
        socialToolbarSpinner.setVisibility(INVISIBLE);
    }

    public void onDidSocialSetup() {
        MLog.d(TAG, "onDidSocialSetup");
        mSocialBarLeftLayout.setClickable(true);
        socialToolbarSpinner.setVisibility(VISIBLE);
    }
}

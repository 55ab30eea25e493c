/*
 * Device-settings card that lets the user turn activity tagging on or off, pick a tagging type
 * from a swipeable pager, and reach the swim lap-counting settings. After the layout inflates,
 * onSettingsViewInflated looks up the views and builds the lap-counting row and the clickable
 * conflict text, while createPreferences supplies the single on/off switch. The host pushes state
 * in through setTaggingTypes, setActivityTaggingEnabled, updateSettingsState and the lap-counting
 * show and hide methods. User actions flow back out through the three listener interfaces and
 * through analytics events. setTaggingTypes must run before a tagging type is set or tagging is
 * enabled, because those paths look up pager indexes in mTaggingTypeItems.
 */
package com.obladex.prometheus.ui.device.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvishew.okskin.OkSkin;
import com.obladex.prometheus.R;
import com.obladex.prometheus.common.enums.ActivityType;
import com.obladex.prometheus.common.preference.PreferenceSnippet;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.TimeUtils;
import com.obladex.prometheus.common.widget.MaterialButton;
import com.obladex.prometheus.common.widget.tutorialview.SwimmingLapCountTutorialView;
import com.obladex.prometheus.device.LapCountingSettings;
import com.obladex.prometheus.model.PoolLengthMeasurement;
import com.obladex.prometheus.model.Settings;
import com.obladex.prometheus.skin.preference.SkinnableCheckBoxPreference;
import com.obladex.prometheus.skin.preference.SkinnablePreference;
import com.obladex.prometheus.ui.device.linkapp.LinkAppIntent;
import com.obladex.prometheus.ui.home.tagging.HowToTagActivity;
import com.obladex.prometheus.view.widget.HorizontalSingleActivator;

import java.util.ArrayList;
import java.util.List;

public class ActivityTaggingCard extends PreferencesCard {
    private OnActivityTaggingStateChangedListener mOnActivityTaggingStateChangedListener;
    private CheckBoxPreference mEnableActivityTaggingPreference;
    private Preference mLapCountingStatePreference;
    private HorizontalSingleActivator mPager;
    private View disableActivityTaggingMask;
    private LinearLayout activityPagerParentLayout;
    private List<TaggingTypeItem> mTaggingTypeItems;
    private TextView mConflictText;
    /**
     * String resource shown as the card summary while lap counting is hidden; showLapCounting
     * replaces the summary with device-specific text and hideLapCounting restores this one.
     */
    private @StringRes int mNormalSummary;
    private TextView mRecommendedWearingPosition;
    /**
     * Pool length read from the stored settings when the lap-counting row is built; it is used
     * only for that row's first summary.
     */
    private PoolLengthMeasurement mPoolLengthMeasurement;
    private View mLapCountingView;
    private TextView mLapCountingDesc;
    private View mLapCountingPurchaseTips;
    private View mLapCountingSettingsEntranceView;
    private TextView mHowToTag;
    private MaterialButton mLearnMoreButton;
    private OnLearnMoreButtonClickListener mOnLearnMoreButtonClickListener;
    private OnLapCountingClickListener mOnLapCountingClickListener;
    /**
     * Holds only the lap-counting row, apart from the main preferences container; its window top
     * is one of the tutorial baselines.
     */
    private ViewGroup mLapCountingPrefsContainer;

    public ActivityTaggingCard(Context context) {
        super(context);
    }

    public ActivityTaggingCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityTaggingCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stores the resource so hideLapCounting can restore it later, and shows it right away.
     */
    public void setNormalSummary(@StringRes int normalSummary) {
        this.mNormalSummary = normalSummary;
        setSummary(mNormalSummary);
    }

    @Override
    protected View onCreateCustomSettingsView(ViewGroup container) {
        return LayoutInflater.from(getContext()).inflate(
                R.layout.card_activity_tagging, container, false);
    }

    /**
     * Every view field that the public methods use is assigned here, so those methods must not run
     * before inflation. The lap-counting row and the conflict text are built last because they
     * need their container and text view to be found first.
     */
    @Override
    protected void onSettingsViewInflated() {
        super.onSettingsViewInflated();
        setTitle(R.string.activity_tagging_x);
        activityPagerParentLayout = (LinearLayout) findViewById(R.id.activity_tagging_pager_parent);
        disableActivityTaggingMask = findViewById(R.id.disable_activity_tagging_mask);
        mPager = (HorizontalSingleActivator) findViewById(R.id.activity_tagging_pager);
        // Pager activations go to mOnItemActivatedListener, which refreshes the wearing-position
        // hint and notifies the host.
        mPager.setOnItemActivatedListener(mOnItemActivatedListener);
        mRecommendedWearingPosition = (TextView) findViewById(R.id.recommended_wearing_position);
        mLapCountingView = findViewById(R.id.lap_counting);
        mLapCountingDesc = (TextView) findViewById(R.id.lap_counting_desc);
        mLapCountingPurchaseTips = findViewById(R.id.lap_counting_purchase_tips);
        mLapCountingSettingsEntranceView = findViewById(R.id.lap_counting_settings_entrance);
        mHowToTag = (TextView) findViewById(R.id.tv_how_to_tag);
        mHowToTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().startActivity(new Intent(getContext(), HowToTagActivity.class));
            }
        });

        mLapCountingPrefsContainer = (ViewGroup) findViewById(R.id.lap_counting_prefs_container);
        setLapCountingPreference(mLapCountingPrefsContainer);
        mLearnMoreButton = (MaterialButton) findViewById(R.id.buy_now_btn);
        mConflictText = (TextView) findViewById(R.id.conflict_desc);
        setConflictText();
    }

    /**
     * Builds the text shown when triple-tap is not mapped to tagging. The link-app name is
     * formatted into the description, and the same substring is then found again so a color span
     * and a click span can be placed over it.
     */
    private void setConflictText() {
        // The name is upper-cased before formatting, so the indexOf below searches for exactly the
        // text that was inserted.
        final String linkApp = getContext().getString(R.string.link_app).toUpperCase();
        String conflictDesc = getContext().getString(R.string.activity_tagging_conflict_desc_format, linkApp);

        // Make "Link App" part clickable and colored
        Spannable spannableConflictDesc = new SpannableString(conflictDesc);
        int start = conflictDesc.indexOf(linkApp);
        // end is exclusive; for example, an 8-character name found at index 20 gives the span 20
        // to 28.
        int end = start + linkApp.length();

        ForegroundColorSpan textColorSpan = new ForegroundColorSpan(
                OkSkin.getColorOrFallback(getContext(), R.color.colorAccent));
        spannableConflictDesc.setSpan(textColorSpan, start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // updateDrawState does not call super, which would apply the default link color and
        // underline. The color therefore comes only from the ForegroundColorSpan above, and the
        // underline stays off.
        ClickableSpan clickSpan = new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                LinkAppIntent.openOrGotoMarket(getContext());
            }
        };

        spannableConflictDesc.setSpan(clickSpan, start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mConflictText.setText(spannableConflictDesc);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, so the
        // link would not respond.
        mConflictText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Creates the lap-counting row and binds it into its own container through a
     * PreferenceSnippet, separate from the list that createPreferences returns. The card is the
     * row's click listener, so onPreferenceClick receives its taps.
     */
    private void setLapCountingPreference(ViewGroup prefsContainer) {
        List<Preference> preferences = new ArrayList<>();

        mLapCountingStatePreference = new SkinnablePreference(getContext());
        mLapCountingStatePreference.setTitle(R.string.lap_counting_toggle_title);
        mLapCountingStatePreference.setOnPreferenceClickListener(this);
        preferences.add(mLapCountingStatePreference);

        Settings currentSettings = Settings.currentSettings();
        // A stored pool length of 0 falls back to the no-argument measurement; any other value is
        // wrapped together with its stored unit.
        if (currentSettings.getPoolLength() == 0) {
            mPoolLengthMeasurement = new PoolLengthMeasurement();
        } else {
            mPoolLengthMeasurement = new PoolLengthMeasurement(currentSettings.getPoolLength(), currentSettings.getPoolLengthUnit());
        }
        // This is only the first summary; updateLapCountingSettingsState replaces it once
        // showLapCounting is called with the device's settings.
        mLapCountingStatePreference.setSummary(mPoolLengthMeasurement.toString());

        PreferenceSnippet preferenceSnippet = new PreferenceSnippet(getContext(), prefsContainer);
        preferenceSnippet.bindPreferences(preferences);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The lap-counting tap is consumed only when a listener is set; otherwise it goes to the
        // superclass handling, like every other preference.
        if (preference == mLapCountingStatePreference && mOnLapCountingClickListener != null) {
            mOnLapCountingClickListener.onLapCountingClick();
            return true;
        }
        return super.onPreferenceClick(preference);
    }

    @Override
    protected ViewGroup getPreferencesContainer() {
        return (ViewGroup) findViewById(R.id.prefs_container);
    }

    /**
     * Supplies the preferences for the container from getPreferencesContainer: only the enable
     * switch, with this card as its change listener.
     */
    @Override
    protected List<Preference> createPreferences() {
        List<Preference> preferences = new ArrayList<>();
        Context context = getContext();
        mEnableActivityTaggingPreference = new SkinnableCheckBoxPreference(context);
        mEnableActivityTaggingPreference.setTitle(R.string.settings_card_enable_activity_tagging);
        mEnableActivityTaggingPreference.setWidgetLayoutResource(R.layout.preference_switch_widget);
        mEnableActivityTaggingPreference.setOnPreferenceChangeListener(this);
        preferences.add(mEnableActivityTaggingPreference);
        return preferences;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only the enable switch is handled; a change to any other preference is accepted without
        // side effects.
        if (preference == mEnableActivityTaggingPreference) {
            // A CheckBoxPreference reports its new value as a Boolean, so this unboxing cast holds
            // for the switch.
            boolean enabled = (boolean) newValue;
            refreshActivityTaggingViews(enabled);

            if (mOnActivityTaggingStateChangedListener != null) {
                mOnActivityTaggingStateChangedListener.onActivityTaggingEnabledChanged(enabled);
            }

            UserEventManager.sharedInstance().logEvent(enabled ? "m_evlaria_event_activity_tagging_enable"
                    : "m_evlaria_event_activity_tagging_disable");
        }

        // Returning true lets the preference take the new value; returning false would leave the
        // switch in its old position.
        return true;
    }

    /**
     * Unlike initActivityTaggingViews, this leaves the activated pager item alone, so toggling the
     * switch keeps the selected type. The mask view is shown and swiping is blocked while tagging
     * is off.
     */
    private void refreshActivityTaggingViews(boolean enable) {
        disableActivityTaggingMask.setVisibility(enable ? View.GONE : View.VISIBLE);
        mPager.enableSwipe(enable);
    }

    /**
     * Puts the lap-counting section into its configured state: the settings entrance is shown, the
     * purchase tips are hidden and the card summary switches to device text. The
     * mLapCountingSettings parameter is read only to fill the row summary.
     */
    public void showLapCounting(LapCountingSettings mLapCountingSettings, String deviceText, boolean supportCountdown) {
        mLapCountingView.setVisibility(View.VISIBLE);
        mLapCountingSettingsEntranceView.setVisibility(VISIBLE);
        mLapCountingPurchaseTips.setVisibility(GONE);
        setSummary(getResources().getString(R.string.pool_length_swimming_tagging_info, deviceText));
        updateLapCountingSettingsState(mLapCountingSettings, supportCountdown);
    }

    public void hideLapCounting() {
        mLapCountingView.setVisibility(View.GONE);
        setSummary(mNormalSummary);
    }

    /**
     * Alternative state of the same section: it becomes visible with the purchase tips and a
     * button, and the settings entrance is hidden. The button checks the listener field at click
     * time, so a listener set after this call is still used.
     */
    public void showLearnMore(String deviceTypeName) {
        mLapCountingPurchaseTips.setVisibility(VISIBLE);
        mLearnMoreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnLearnMoreButtonClickListener != null) {
                    mOnLearnMoreButtonClickListener.onLearnMoreButtonClick();
                }
            }
        });
        mLapCountingDesc.setText(getContext().getString(R.string.lap_counting_purchase_tips, deviceTypeName));
        mLapCountingSettingsEntranceView.setVisibility(GONE);
        mLapCountingView.setVisibility(View.VISIBLE);
    }

    /**
     * Tagging can be configured only when the triple-tap gesture is mapped to it. Otherwise the
     * switch is disabled, the pager is hidden and the clickable conflict text is shown in its
     * place.
     */
    public void updateSettingsState(boolean isTripleTapMappedToActivityTagging) {
        if (isTripleTapMappedToActivityTagging) {
            mEnableActivityTaggingPreference.setEnabled(true);
            activityPagerParentLayout.setVisibility(View.VISIBLE);
            mConflictText.setVisibility(View.GONE);
        } else {
            mEnableActivityTaggingPreference.setEnabled(false);
            activityPagerParentLayout.setVisibility(View.GONE);
            mConflictText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses the row summary from three cases. Disabled shows a fixed string. Enabled without
     * countdown support shows only the pool length. Enabled with support fills the summary format
     * with the pool length and either a friendly countdown time or the disabled label; for
     * example, with the timer off, the second argument is the disabled string.
     */
    private void updateLapCountingSettingsState(LapCountingSettings lapCountingSettings, boolean supportCountdown) {
        if (!lapCountingSettings.isLapCountingEnabled) {
            mLapCountingStatePreference.setSummary(R.string.pool_length_disabled);
        } else {
            String poolLength = lapCountingSettings.poolLength.toString();
            if (supportCountdown) {
                String countdownTimerStr = lapCountingSettings.countdownTimerSettings.isCountDownTimerEnabled ?
                        TimeUtils.convertSecondsToFriendlyTimeStr(getContext(), lapCountingSettings.countdownTimerSettings.countdownTimerInSecs) :
                        getContext().getString(R.string.disabled_no_caps);

                mLapCountingStatePreference.setSummary(getContext().getString(R.string.lap_counting_prefs_summary, poolLength, countdownTimerStr));
            } else {
                mLapCountingStatePreference.setSummary(poolLength);
            }

        }

    }

    /**
     * setChecked does not invoke onPreferenceChange, so this causes no listener call and no
     * analytics event; it then sets the mask, the swipe state and the selected item.
     */
    public void setActivityTaggingEnabled(boolean activityTaggingEnabled, int activityTaggingType) {
        mEnableActivityTaggingPreference.setChecked(activityTaggingEnabled);
        initActivityTaggingViews(activityTaggingEnabled, activityTaggingType);
    }

    public void setTaggingTypes(List<TaggingTypeItem> taggingTypes) {
        mTaggingTypeItems = taggingTypes;
        mPager.setActivatableItems(taggingTypes);
        // Activate the last item, then the first one, to reset the pager position
        mPager.setActivatedItem(mTaggingTypeItems.size() - 1);
        mPager.setActivatedItem(0);
    }

    /**
     * With tagging off, the pager resets to the first item, but the wearing hint still reflects
     * the type that was passed in.
     */
    private void initActivityTaggingViews(boolean enable, int activityTaggingType) {
        disableActivityTaggingMask.setVisibility(enable ? View.GONE : View.VISIBLE);
        mPager.enableSwipe(enable);
        if (enable) {
            // Falls back to index 0 when the type is not in mTaggingTypeItems.
            int pos = getIndexOfTaggingType(activityTaggingType);
            mPager.setActivatedItem(pos);
        } else {
            mPager.setActivatedItem(0);
        }

        refreshRecommendedWearingPosition(activityTaggingType);
    }


    /**
     * Selects the pager item for a type supplied from outside and refreshes the hint; it does not
     * change the enable state or the mask.
     */
    public void setActivityTaggingType(int activityTaggingType) {
        int pos = getIndexOfTaggingType(activityTaggingType);
        mPager.setActivatedItem(pos);
        refreshRecommendedWearingPosition(activityTaggingType);
    }

    /**
     * Linear search that returns the first item whose taggingType matches, or 0 when none does.
     * For example, with types [3, 5, 7], 5 gives 1 and 9 gives 0, the same as the first item.
     */
    private int getIndexOfTaggingType(int taggingType) {
        int pos = 0;
        int count = mTaggingTypeItems.size();
        for (int i = 0; i < count; i++) {
            if (mTaggingTypeItems.get(i).taggingType == taggingType) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Casts each activated item to TaggingTypeItem, which holds because setTaggingTypes accepts
     * only a list of that type. The callback updates the hint, notifies the host and logs a
     * selection event.
     */
    private HorizontalSingleActivator.OnItemActivatedListener mOnItemActivatedListener = new HorizontalSingleActivator.OnItemActivatedListener() {
        @Override
        public void onItemActivated(int position, HorizontalSingleActivator.ActivatableItem item) {
            int activityTaggingType = ((TaggingTypeItem)item).taggingType;
            refreshRecommendedWearingPosition(activityTaggingType);
            if (mOnActivityTaggingStateChangedListener != null) {
                mOnActivityTaggingStateChangedListener.onActivityTaggingTypeChanged(activityTaggingType);
            }

            UserEventManager.sharedInstance().logEvent("m_evlaria_event_activity_tagging_select");
        }
    };

    /**
     * Maps the type to a wearing-position string resource through ActivityType and formats it into
     * the hint line.
     */
    private void refreshRecommendedWearingPosition(int activityTaggingType) {
        String wearingPosition = getResources().getString(
                ActivityType.getRecommendedWearingPosition(activityTaggingType));
        mRecommendedWearingPosition.setText(getResources().getString(
                R.string.settings_card_recommended_wearing_position_format, wearingPosition));
    }

    /**
     * Shows an overlay tutorial anchored on the pager's parent layout. Its two baselines are the
     * window y positions of the lap-counting container and the pager, so the card should be laid
     * out first for those values to mean anything. The row's title and summary are copied into the
     * tutorial bar; setLapCountingPreference always gives that summary a value.
     */
    public void showLapCountingTutorial(Activity activity) {
        SwimmingLapCountTutorialView lapCountingTutorial = new SwimmingLapCountTutorialView(activity);
        lapCountingTutorial.setTarget(activityPagerParentLayout)
                .setBaselines(getViewTop(mLapCountingPrefsContainer), getViewTop(mPager))
                .setBarTitleAndDetailStr(mLapCountingStatePreference.getTitle().toString(), mLapCountingStatePreference.getSummary().toString())
                .setDelay(100)
                .setStep(1)
                .setBackgroundColor(getResources().getColor(R.color.device_black_opacity_50));
        lapCountingTutorial.show(activity);
        UserEventManager.sharedInstance().logEvent("m_evlaria_signup_Speedo_LapCounting_tutorial_gotit");
    }


    /**
     * Pager item that keeps its tagging type in a public field, so the activation callback and
     * getIndexOfTaggingType can read it back. The same value is also passed as the superclass's
     * fourth argument.
     */
    public static class TaggingTypeItem extends HorizontalSingleActivator.ActivatableItem {
        public int taggingType;
        public TaggingTypeItem(@DrawableRes int defaultIconResId, @DrawableRes int activatedIconResId,
                               @StringRes int titleResId, int taggingType) {
            super(defaultIconResId, activatedIconResId, titleResId, taggingType);
            this.taggingType = taggingType;
        }
    }

    public void setOnLapCountingClickListener(OnLapCountingClickListener listener) {
        mOnLapCountingClickListener = listener;
    }

    public void setOnLearnMoreButtonClickListener(OnLearnMoreButtonClickListener listener) {
        mOnLearnMoreButtonClickListener = listener;
    }

    public void setOnActivityTaggingStateChangedListener(OnActivityTaggingStateChangedListener listener) {
        mOnActivityTaggingStateChangedListener = listener;
    }

    /**
     * Returns the view's top edge as a y coordinate in its window, taken from the second element
     * that getLocationInWindow fills.
     */
    public static int getViewTop(View view) {
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        return loc[1];
    }

    public static interface OnLearnMoreButtonClickListener {
        void onLearnMoreButtonClick();
    }

    public static interface OnLapCountingClickListener {
        void onLapCountingClick();
    }

    /**
     * Host callbacks: the switch change comes from onPreferenceChange, and type selections come
     * from mOnItemActivatedListener.
     */
    public static interface OnActivityTaggingStateChangedListener {
        void onActivityTaggingEnabledChanged(boolean enabled);
        void onActivityTaggingTypeChanged(int taggingType);
    }
}

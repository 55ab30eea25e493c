/*
 * Lets the user switch a countdown timer for the current device on or off and pick its duration
 * from a fixed list of seconds on a range bar, while a two-page swipeable tutorial plays a looping
 * animation with a caption. The activity loads the device's values into a current settings object
 * and an editable copy, and the Save menu item is enabled only when collectChanges finds them
 * different. Saving posts the edited values to the server first. Only on success are they written
 * to the device record and stored locally, then pushed to the hardware; a failed push lets the
 * user retry or defer. The activity then finishes with RESULT_OK and the saved settings as an
 * extra.
 */
package com.obladex.prometheus.ui.device.lapcounting;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.VolleyError;
import com.db.chart.Tools;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.device.PedometerRequest;
import com.obladex.prometheus.app.DialogDisplayer;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.common.utils.TimeUtils;
import com.obladex.prometheus.common.utils.TypefaceUtils;
import com.obladex.prometheus.common.view.ViewPagerWithIndicator;
import com.obladex.prometheus.common.widget.rangeBars.RangeBar;
import com.obladex.prometheus.communite.CommunicateManager;
import com.obladex.prometheus.communite.Communicator;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.device.LapCountingSettings;
import com.obladex.prometheus.service.DeviceManager;
import com.obladex.prometheus.service.PedometerService;
import com.obladex.prometheus.ui.BaseActionBarActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CountdownTimerActivity extends BaseActionBarActivity implements Preference.OnPreferenceChangeListener, ViewSwitcher.ViewFactory {

    private static final String TAG = CountdownTimerActivity.class.getSimpleName();

    /**
     * Must match the checkbox key in the preferences XML, or findPreference returns null and
     * setChecked in addPreferences throws a NullPointerException.
     */
    private static final String PREF_KEY_TIMER_STATE = "timer_state";

    private List<PageItem> mPageItems;


    private ViewPagerWithIndicator mViewPager;
    private TextSwitcher mPageDescTextSwitcher;

    private CheckBoxPreference mEnablePreference;
    private View mTimerSettingsContainer;
    private TextView mCurCountDownTime;
    private RangeBar mCountDownTimePicker;

    /**
     * Allowed durations in seconds, read from a resource array; range bar thumb indices are
     * positions in this array.
     */
    private int[] mCountdownTimesInSecsArr;

    /**
     * Values as last loaded or saved; the save flow replaces this object only after the server
     * accepts the change.
     */
    private LapCountingSettings.CountdownTimerSettings mCurrentCountdownTimerSettings;
    /**
     * Working values changed by the checkbox and range bar; collectChanges compares them with the
     * current settings.
     */
    private LapCountingSettings.CountdownTimerSettings mEditCountdownTimerSettings;


    /**
     * Index of the visible tutorial page, starting at 0; read by the resume and pause hooks, the
     * caption update and PageItem.setAnimPlayStage.
     */
    private int mCurrentPos;

    /**
     * Remembers whose animation was last started, so selecting another page can stop it before
     * starting the new one.
     */
    private PageItem mLastAnimPlayingItem;

    /**
     * Blocks a second save while one is in flight; it is reset only on a server error, because
     * every success path ends in finish().
     */
    private boolean mIsSaving;
    private Device mCurrentDevice;



    @Override
    public void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);
        setContentView(R.layout.activity_countdown_timer);
        // Settings must load before initViews, since addPreferences reads
        // mCurrentCountdownTimerSettings; updateViews needs the views in place.
        loadSettingsFromLocal();
        initViews();
        updateViews();
    }

    private void loadSettingsFromLocal() {
        mCurrentDevice = DeviceManager.getInstance().getCurrentDevice();
        mCurrentCountdownTimerSettings = new LapCountingSettings.CountdownTimerSettings(mCurrentDevice.isEnableCountDown(), mCurrentDevice.getCountDownSecs());
        // The edit object starts from a copy of the loaded values, and edits to it are judged
        // against the original.
        mEditCountdownTimerSettings = mCurrentCountdownTimerSettings.copy();
    }

    private void initViews() {
        setupToolbar();

        ViewGroup prefsContainer = (ViewGroup) findViewById(R.id.prefs_container);
        addPreferences(R.xml.prefs_count_down_timer_settings, prefsContainer);
        mTimerSettingsContainer = findViewById(R.id.timer_settings_container);

        mCountdownTimesInSecsArr = getResources().getIntArray(R.array.countdown_values);
        mCurCountDownTime = (TextView) findViewById(R.id.cur_countdown_time);
        mCountDownTimePicker = (RangeBar) findViewById(R.id.countdown_timerPicker);
        mCountDownTimePicker.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener(){
            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                // Only the right thumb carries the choice, because updateTimerSettingsView pins
                // the left one at 0; a right index of 3 selects the fourth array value.
                // invalidateOptionsMenu makes onPrepareOptionsMenu re-run so Save is re-enabled or
                // disabled.
                mEditCountdownTimerSettings.countdownTimerInSecs = mCountdownTimesInSecsArr[rightThumbIndex];
                mCurCountDownTime.setText(TimeUtils.convertSecondsToFriendlyTimeStr(getContext(),mEditCountdownTimerSettings.countdownTimerInSecs));
                invalidateOptionsMenu();
            }
        });


        mPageItems = generatePageItems();

        mViewPager = (ViewPagerWithIndicator) findViewById(R.id.countdown_tutorial_vp);
        mViewPager.setAdapter(new IntroductionPageAdapter());
        // With only two pages, a limit of 2 keeps both instantiated, so each PageItem gets its
        // image view.
        mViewPager.setOffscreenPageLimit(2);
        // A negative margin of 160dp lets neighbouring pages overlap the current one, so the next
        // page peeks in at the edge.
        mViewPager.setPageMargin((int) -Tools.fromDpToPx(160));
        mViewPager.setOnPageChangeListener(mPageChangeListener);

        mPageDescTextSwitcher = (TextSwitcher) findViewById(R.id.page_desc_text_switcher);
        // The factory must be set before setText is called; makeView supplies the two TextViews
        // the switcher alternates between.
        mPageDescTextSwitcher.setFactory(this);
        setCurrentPageDescTxt();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The navigation arrow acts like the back key and leaves without saving.
                CountdownTimerActivity.this.onBackPressed();
            }
        });
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public View makeView() {
        TextView tv = new TextView(this);
        tv.setTextSize(12);
        tv.setTextColor(ContextCompat.getColor(this, R.color.speedo_shine2_tutorial_txt_color));
        tv.setAlpha(0.7f);
        TypefaceUtils.applyTextAppearance(tv, R.style.RobotoLight);
        tv.setAllCaps(true);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private void addPreferences(int xmlId, ViewGroup prefsContainer) {
        PreferenceScreen preferencesScreen = getPreferenceManager().inflateFromResource(this, xmlId);
        mEnablePreference = (CheckBoxPreference) preferencesScreen.findPreference(PREF_KEY_TIMER_STATE);
        // The checkbox starts from the loaded state; updateViews later sets the same value from
        // the device.
        mEnablePreference.setChecked(mCurrentCountdownTimerSettings.isCountDownTimerEnabled);
        mEnablePreference.setOnPreferenceChangeListener(this);

        getPreferenceManager().bindPreferences(preferencesScreen, prefsContainer);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        // Only the enable checkbox is handled; returning true lets the preference take the new
        // checked state.
        boolean handled = false;
        if (preference == mEnablePreference) {
            mEditCountdownTimerSettings.isCountDownTimerEnabled = (Boolean)value;
            // The duration picker is hidden while the timer is off, so it cannot be changed then.
            if(mEditCountdownTimerSettings.isCountDownTimerEnabled) {
                mTimerSettingsContainer.setVisibility(View.VISIBLE);
            } else {
                mTimerSettingsContainer.setVisibility(View.GONE);
            }
            invalidateOptionsMenu();
            handled = true;
        }
        return handled;
    }

    private void updateViews() {
        // Reads the device flag directly, which matches the settings copied from it at load time.
        if(mCurrentDevice.isEnableCountDown()) {
            mEnablePreference.setChecked(true);
            mTimerSettingsContainer.setVisibility(View.VISIBLE);
        } else {
            mEnablePreference.setChecked(false);
            mTimerSettingsContainer.setVisibility(View.GONE);
        }
        updateTimerSettingsView();
    }

    private void updateTimerSettingsView() {
        // Index 2 is the fallback when the stored duration is not in the array. For example, a
        // stored 45 that is not listed puts the thumb at index 2, while the edit value stays 45
        // until the bar is moved.
        int selectedValue = 2;
        for(int i = 0; i < mCountdownTimesInSecsArr.length; ++i) {
            if(mCountdownTimesInSecsArr[i] == mEditCountdownTimerSettings.countdownTimerInSecs) {
                selectedValue = i;
                break;
            }
        }
        // Left thumb fixed at 0 and right thumb at the selection, so the bar shows a single value.
        mCountDownTimePicker.setThumbIndices(0, selectedValue);
        mCountDownTimePicker.setCurrentValue(selectedValue);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The first item of the save menu is enabled only when there is a real change to send.
        menu.getItem(0).setEnabled(collectChanges());
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == R.id.menu_save) {
            // Taps are ignored during a save; the network check comes before the progress dialog
            // so an offline tap only shows the error.
            if (!mIsSaving) {
                if (PrometheusUtils.isNetworkAvailable()) {
                    mIsSaving = true;
                    DialogDisplayer.alertProgress(R.string.saving, false);
                    savePedometer();
                } else {
                    DialogDisplayer.alertNetworkError();
                }
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    // A timer that stays disabled counts as unchanged, whatever its duration
    public boolean collectChanges() {
        if(!mEditCountdownTimerSettings.isCountDownTimerEnabled && !mCurrentCountdownTimerSettings.isCountDownTimerEnabled) {
            return false;
        }
        // Current enabled at 30 and edit enabled at 60 gives true; turning the timer off gives
        // true whatever the seconds; an unchanged enabled timer gives false.
        return mEditCountdownTimerSettings.isCountDownTimerEnabled != mCurrentCountdownTimerSettings.isCountDownTimerEnabled
                || mEditCountdownTimerSettings.countdownTimerInSecs != mCurrentCountdownTimerSettings.countdownTimerInSecs;
    }

    private void savePedometer() {
        // LinkedHashMap keeps the keys in insertion order in the request; updatedAt is the current
        // time in seconds.
        Map<String, Object> changedValues = new LinkedHashMap<>();
        changedValues.put("serverId", mCurrentDevice.getServerId());
        changedValues.put("enableCountDown", mEditCountdownTimerSettings.isCountDownTimerEnabled);
        changedValues.put("countDownSecs", mEditCountdownTimerSettings.countdownTimerInSecs);
        changedValues.put("updatedAt", DateUtil.getCurrentTimeInSeconds());
        PedometerService.getInstance().updateDeviceToServer(mUpdatePedometerListener, changedValues);
    }

    private RequestListener<PedometerRequest> mUpdatePedometerListener = new RequestListener<PedometerRequest>() {
        @Override
        public void onResponse(PedometerRequest pedometerRequest) {
            // The edited values reach the device record only after the server accepts them;
            // serverId and updatedAt come from the server's response.
            mCurrentDevice.setEnableCountDown(mEditCountdownTimerSettings.isCountDownTimerEnabled);
            mCurrentDevice.setCountDownSecs(mEditCountdownTimerSettings.countdownTimerInSecs);
            mCurrentDevice.setServerId(pedometerRequest.pedometer.getServerId());
            mCurrentDevice.setUpdatedAt(pedometerRequest.pedometer.getUpdatedAt());
            PedometerService.getInstance().saveOrUpdateDevice(mCurrentDevice.getPedometer());

            // From here both fields refer to the same object, so collectChanges reports no change
            // and the result extra carries the saved values.
            mCurrentCountdownTimerSettings = mEditCountdownTimerSettings;
            DialogDisplayer.dismissProgress();
            // The saving dialog is swapped for a syncing one while the configuration is pushed to
            // the hardware.
            DialogDisplayer.alertProgress(R.string.syncing, false);
            setConfigToDevice();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            MLog.d(TAG, "Update pedometer failed.");
            DialogDisplayer.dismissProgress();
            // Clearing the flag lets the user tap Save again to retry.
            mIsSaving = false;
            DialogDisplayer.alertNetworkError();
        }
    };

    private void setConfigToDevice() {
        CommunicateManager.getInstance().startSetConfig(mCurrentDevice, new Communicator.CommunicationResultCallback() {
            @Override
            public void onResult(int result) {
                // Any non-zero result is treated as a failed push to the device; zero counts as
                // success.
                if (result != 0) {
                    askForSync();
                } else {
                    onSaved();
                }
            }
        });
    }

    private void askForSync() {
        // The device's display name, from its string resource, fills the placeholder in the sync
        // prompt.
        String message = String.format(getString(R.string.alert_need_sync), getString(mCurrentDevice.getDeviceText()));
        String[] menuItems = new String[2];
        menuItems[0] = getString(R.string.alert_sync_later);
        menuItems[1] = getString(R.string.alert_sync_now);
        DialogDisplayer.displayDialog(getString(R.string.alert_title_need_sync), message, menuItems, false, new DialogDisplayer.OnButtonClickListener() {
            @Override
            public void onPositiveButtonClick() {
                // Retrying starts the push again, and a further failure shows this dialog once
                // more.
                setConfigToDevice();
            }

            @Override
            public void onNegativeButtonClick() {
                // Deferring still finishes as saved, because the server and local records already
                // hold the new values.
                onSaved();
            }
        });
    }

    private void onSaved() {
        DialogDisplayer.dismissProgress();
        Intent intent = new Intent();
        // The caller receives the current settings, which after a successful save are the edited
        // values.
        intent.putExtra("prometheus.intent.extra.COUNTDOWN_TIMER_SETTINGS", mCurrentCountdownTimerSettings);
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the pager has not yet created the page's view, this does nothing; setAnimPlayStage
        // starts the animation once the view exists.
        startOrPausePageItemAnimation(mCurrentPos, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the visible page's animation while the activity is not in the foreground.
        startOrPausePageItemAnimation(mCurrentPos, false);
    }

    private List<PageItem> generatePageItems() {
        List<PageItem> pageItems = new ArrayList<>();
        // Each page pairs a frame animation with its caption string.
        pageItems.add(new PageItem(R.drawable.anim_speedo_shine_timer_short_vibrate, R.string.speedo_count_down_desc_1));
        pageItems.add(new PageItem(R.drawable.anim_speedo_shine_timer_long_vibrate, R.string.speedo_count_down_desc_2));
        return pageItems;
    }

    private void setCurrentPageDescTxt() {
        // The caption changes after 400 ms; the runnable reads mCurrentPos when it runs, so after
        // quick swipes the last selected page's text is shown.
        mPageDescTextSwitcher.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPageDescTextSwitcher.setText(getString(mPageItems.get(mCurrentPos).pageDesc));
            }
        }, 400);
    }

    private void startOrPausePageItemAnimation(int position, boolean isStart) {
        final PageItem mCurrentPageItem = mPageItems.get(position);
        if (isStart) {
            // Stopping the previous item first keeps a single animation running; on resume it may
            // be the same item, which is simply restarted.
            if (mLastAnimPlayingItem != null) {
                mLastAnimPlayingItem.stopAnimation();
            }

            mCurrentPageItem.startPlayAnimation();
            mLastAnimPlayingItem = mCurrentPageItem;
        } else {
            mCurrentPageItem.stopAnimation();
        }
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            mCurrentPos = position;
            // Starts the new page's animation, which also stops the previous page's, then
            // schedules its caption.
            startOrPausePageItemAnimation(position, true);
            setCurrentPageDescTxt();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private class PageItem {
        public
        @DrawableRes
        int animDrawRes;
        public
        @StringRes
        int pageDesc;

        /**
         * Null until the adapter creates this page's view; starting and stopping do nothing while
         * it is null.
         */
        public ImageView animImageView;

        public PageItem(@DrawableRes int animDrawRes, @StringRes int pageDesc) {
            this.animDrawRes = animDrawRes;
            this.pageDesc = pageDesc;
        }

        public void setAnimPlayStage(ImageView pageAnimationStage) {
            animImageView = pageAnimationStage;
            // Only the visible page starts at once, covering the case where onResume or
            // onPageSelected ran before this view existed.
            if (mPageItems.get(mCurrentPos) == this) {
                startPlayAnimation();
            }
        }

        public void startPlayAnimation() {
            if (animImageView != null) {
                // The cast requires the page drawable to be an animation-list resource, or a
                // ClassCastException is thrown.
                AnimationDrawable anim = (AnimationDrawable) animImageView.getDrawable();
                anim.start();
            }
        }

        public void stopAnimation() {
            if (animImageView != null) {
                AnimationDrawable anim = (AnimationDrawable) animImageView.getDrawable();
                anim.stop();
            }
        }
    }


    private class IntroductionPageAdapter extends ViewPagerWithIndicator.PagerAdapter {

        @Override
        public int getCount() {
            return mPageItems.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PageItem pageItem = mPageItems.get(position);
            // Inflated without attaching, then added by hand; the returned view is the key that
            // isViewFromObject and destroyItem receive.
            View tutorialView = getLayoutInflater().inflate(R.layout.item_countdown_tutorial, container, false);
            ImageView pageAnimationStage = (ImageView) tutorialView.findViewById(R.id.page_image);

            ViewGroup.LayoutParams lp = pageAnimationStage.getLayoutParams();
            // Wrap content shows the animation frames at their own size, whatever the layout file
            // sets.
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            pageAnimationStage.setLayoutParams(lp);

            pageAnimationStage.setImageResource(pageItem.animDrawRes);
            pageItem.setAnimPlayStage(pageAnimationStage);

            container.addView(tutorialView);

            return tutorialView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}

/*
 * Sign-up step where the user picks one of three daily activity goals (light, moderate, intense)
 * from a paged carousel. The pager adapter creates one SetGoalPage per position and caches it in
 * setGoalPages. When the selection changes, the previous page is dimmed, and the title,
 * remaining-time labels, dot indicator and goal type text are filled from the new page. The
 * starting page comes from the stored activity goal. On Next, the selected page's point value
 * times 2.5 is sent to the server and the wizard moves to device-type selection. A successful
 * response then writes the goal into the local settings.
 */
package com.obladex.prometheus.ui.signinsignup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.fitness.SettingsRequest;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.widget.MultiViewPager;
import com.obladex.prometheus.common.widget.ViewPagerDotIndicator;
import com.obladex.prometheus.model.Settings;
import com.obladex.prometheus.service.SettingsService;
import com.obladex.prometheus.ui.onboarding.SetupWizardFragment;
import com.obladex.prometheus.ui.onboarding.ToolbarConfiguration;
import com.obladex.prometheus.ui.onboarding.linking.SelectDeviceTypeFragment;

import java.util.LinkedHashMap;
import java.util.Map;

public class InitializeGoalFragment extends SetupWizardFragment {

    public static InitializeGoalFragment newInstance() {
        return new InitializeGoalFragment();
    }

    @Override
    public ToolbarConfiguration getToolbarConfiguration() {
        // The toolbar is built from the wizard controller's context and titled with the
        // set-your-goal string. hasNext returns true, which marks this step as having a Next
        // action; that action runs onNext.
        return new ToolbarConfiguration(mSetupWizardController.getContext()) {
            @Override
            public String getTitle() {
                return InitializeGoalFragment.this.getSetupWizardContext().getString(R.string.set_your_goal);
            }

            @Override
            public boolean hasNext() {
                return true;
            }
        };
    }

    /**
     * Must match the positions 0 to 2 that getPage maps to page classes.
     */
    private static final int PAGE_SIZE = 3;

    private static final String TAG = "SetYourGoalFragment";

    private MultiViewPager mSelectGoalPager;

    private ViewPagerDotIndicator mDotPagerView;

    /**
     * Selected pager position. It decides which page is highlighted when instantiated and which
     * goal saveSelectedGoal sends.
     */
    private int mCurrentPage;

    /**
     * Page that is currently highlighted, kept so that notifyPageChange can dim it before
     * highlighting the new one.
     */
    private int mLastSelectedPage;

    private TextView mRemainingWalking;
    private TextView mRemainingSwimming;
    private TextView mRemainingRunning;
    private TextView mSetGoalTitle;
    private TextView mGoalTypeTitle;

    /**
     * Wraps one inflated page view with its background and type icons. Subclasses fix the
     * position, the icon pair and the goal values. Tapping the background selects the page through
     * onPageClick.
     */
    private abstract class SetGoalPage {
        protected View view;
        protected ImageView background;
        protected ImageView type;

        private View.OnClickListener mOnPageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPageClick(getPosition());
            }
        };

        public SetGoalPage(View view) {
            this.view = view;
            background = (ImageView) view.findViewById(R.id.set_goal_background);
            type = (ImageView) view.findViewById(R.id.set_goal_type);
            background.setOnClickListener(mOnPageClickListener);
        }

        public void onSelected() {
            background.setImageResource(R.drawable.ic_set_goal_select_background);
        }

        public void onDeselect() {
            background.setImageResource(R.drawable.ic_set_goal_deselect_background);

        }

        public abstract int getPosition();

        public abstract String getRemainWalkString();

        public abstract String getRemainRunningString();

        public abstract String getRemainSwimmingString();

        public abstract int getGoalPoint();

        public abstract String getGoalTypeString();
    }

    /**
     * Page objects keyed by position. instantiateItem puts an entry each time it builds a page, so
     * a rebuilt position replaces its earlier entry.
     */
    private SparseArray<SetGoalPage> setGoalPages;

    private class SetIntenseGoalPage extends SetGoalPage {

        public SetIntenseGoalPage(View view) {
            super(view);
        }

        @Override
        public void onSelected() {
            super.onSelected();
            type.setImageResource(R.drawable.ic_set_goal_select_intense);
        }
        @Override
        public void onDeselect() {
            super.onDeselect();
            type.setImageResource(R.drawable.ic_set_goal_deselect_intense);
        }

        @Override
        public int getPosition() {
            // Intense page: 1600 points, stored as a goal of 4000.
            return 2;
        }

        @Override
        public String getRemainWalkString() {
            return "2.5 " + getString(R.string.hour);
        }

        @Override
        public String getRemainRunningString() {
            return "1 " + getString(R.string.hour);
        }

        @Override
        public String getRemainSwimmingString() {
            return "1 " + getString(R.string.hour);
        }

        @Override
        public int getGoalPoint() {
            // 1600 × 2.5 = 4000, the stored value that initialCurrentPage maps back to page 2.
            return 1600;
        }

        @Override
        public String getGoalTypeString() {
            return getString(R.string.intensity_intense);
        }
    }

    private class SetModerateGoalPage extends SetGoalPage {

        public SetModerateGoalPage(View view) {
            super(view);
        }

        @Override
        public void onSelected() {
            super.onSelected();
            type.setImageResource(R.drawable.ic_set_goal_select_moderate);
        }

        @Override
        public void onDeselect() {
            super.onDeselect();
            type.setImageResource(R.drawable.ic_set_goal_deselect_moderate);
        }

        @Override
        public int getPosition() {
            return 1;
        }

        @Override
        public String getRemainWalkString() {
            return "1.5 " + getString(R.string.hour);
        }

        @Override
        public String getRemainRunningString() {
            return "30 " + getString(R.string.minutes);
        }

        @Override
        public String getRemainSwimmingString() {
            return "45 " + getString(R.string.minutes);
        }

        @Override
        public int getGoalPoint() {
            // 1000 × 2.5 = 2500, which initialCurrentPage maps back to page 1.
            return 1000;
        }

        @Override
        public String getGoalTypeString() {
            return getString(R.string.intensity_moderate);
        }
    }

    private class SetLightGoalPage extends SetGoalPage {
        public SetLightGoalPage(View view) {
            super(view);
        }

        @Override
        public void onSelected() {
            super.onSelected();
            type.setImageResource(R.drawable.ic_set_goal_select_light);
        }

        @Override
        public void onDeselect() {
            super.onDeselect();
            type.setImageResource(R.drawable.ic_set_goal_deselect_light);
        }

        @Override
        public int getPosition() {
            return 0;
        }

        @Override
        public int getGoalPoint() {
            // 600 × 2.5 = 1500, which initialCurrentPage maps back to page 0.
            return 600;
        }

        @Override
        public String getRemainRunningString() {
            return "20 " + getString(R.string.minutes);
        }

        @Override
        public String getRemainSwimmingString() {
            return "30 " + getString(R.string.minutes);
        }

        @Override
        public String getRemainWalkString() {
            return "1 " + getString(R.string.hour);
        }

        @Override
        public String getGoalTypeString() {
            return getString(R.string.intensity_light);
        }
    }

    private PagerAdapter mSelectGoalPageAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return PAGE_SIZE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        // Inflates a page, wraps it in the class for its position and caches it. The page at
        // mCurrentPage gets a full refresh, which also fills the shared labels; other pages are
        // only dimmed. Returning the view itself as the key object is what lets isViewFromObject
        // compare by identity.
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.set_goal_page_view, container, false);
            SetGoalPage setGoalPage = getPage(position, view);
            setGoalPages.put(position, setGoalPage);

            if (position == mCurrentPage) {
                refreshSelectPage(setGoalPage);
            } else {
                setGoalPage.onDeselect();
            }
            container.addView(view);
            return view;
        }

        // Positions outside 0 to 2 fall back to the light page.
        private SetGoalPage getPage(int position, View view) {
            SetGoalPage setGoalPage;
            switch (position) {
                case 0:
                    setGoalPage = new SetLightGoalPage(view);
                    break;
                case 1:
                    setGoalPage = new SetModerateGoalPage(view);
                    break;
                case 2:
                    setGoalPage = new SetIntenseGoalPage(view);
                    break;
                default:
                    setGoalPage = new SetLightGoalPage(view);
                    break;
            }
            return setGoalPage;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is removed. The page object stays in setGoalPages.
            container.removeView((View) object);
        }
    };

    /**
     * Maps the stored goal back to a page: 1500 gives 0, 2500 gives 1 and 4000 gives 2. Any other
     * goal leaves mCurrentPage unchanged, which is 0 on a new fragment instance. mLastSelectedPage
     * is set to match so the first swipe dims the right page.
     */
    private void initialCurrentPage() {
        Settings settings = Settings.currentSettings();
        switch (settings.getActivityGoal()) {
            case 1500:
                mCurrentPage = 0;
                break;
            case 2500:
                mCurrentPage = 1;
                break;
            case 4000:
                mCurrentPage = 2;
                break;
            default:
                break;
        }
        mLastSelectedPage = mCurrentPage;
        MLog.d(TAG, "current page " + mCurrentPage);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_your_goal, container, false);
        // Runs before the adapter is set, so instantiateItem already knows which page to
        // highlight.
        initialCurrentPage();
        // Created before setAdapter because instantiateItem writes into it.
        setGoalPages = new SparseArray<>();
        mSelectGoalPager = (MultiViewPager) view.findViewById(R.id.select_goal_pager);
        mDotPagerView = (ViewPagerDotIndicator) view.findViewById(R.id.set_goal_dots);

        mRemainingWalking = (TextView) view.findViewById(R.id.evlaria_activity_remaining_walking);
        mRemainingSwimming = (TextView) view.findViewById(R.id.evlaria_activity_remaining_swimming);
        mRemainingRunning = (TextView) view.findViewById(R.id.evlaria_activity_remaining_running);
        mSetGoalTitle = (TextView) view.findViewById(R.id.set_goal_title);
        mGoalTypeTitle = (TextView) view.findViewById(R.id.goal_type_title);
        mSelectGoalPager.setAdapter(mSelectGoalPageAdapter);

        // The listener is added after setCurrentItem, so the initial highlight comes from
        // instantiateItem and not from notifyPageChange.
        mSelectGoalPager.setCurrentItem(mCurrentPage);
        mSelectGoalPager.addOnPageChangeListener(mOnPageChangeListener);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UserEventManager.sharedInstance().logEvent("m_evlaria_signup_goal");
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        public void onPageScrollStateChanged(int i) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            MLog.d(TAG, "position " + position + " positionOffset " + positionOffset + " positionOffsetPixels "
                    + positionOffsetPixels);
        }

        public void onPageSelected(int position) {
            // mCurrentPage is updated before the highlight moves, so saveSelectedGoal always reads
            // the page on screen.
            mCurrentPage = position;
            notifyPageChange(position);
        }
    };

    /**
     * Example: moving from page 0 to page 1 dims the light page, sets mLastSelectedPage to 1 and
     * fills the labels from the moderate page.
     */
    private void notifyPageChange(int position) {
        MLog.d(TAG, "notifyPageChange");
        SetGoalPage setGoalPage = setGoalPages.get(position);
        setGoalPages.get(mLastSelectedPage).onDeselect();
        mLastSelectedPage = position;
        refreshSelectPage(setGoalPage);
    }

    private void refreshSelectPage(SetGoalPage setGoalPage) {
        setGoalPage.onSelected();
        // The title shows the raw point value, such as "1000", not the ×2.5 goal that is saved.
        mSetGoalTitle.setText(String.valueOf(setGoalPage.getGoalPoint()));
        mRemainingWalking.setText(setGoalPage.getRemainWalkString());
        mRemainingRunning.setText(setGoalPage.getRemainRunningString());
        mRemainingSwimming.setText(setGoalPage.getRemainSwimmingString());
        mDotPagerView.setSelectedDot(setGoalPage.getPosition());
        mGoalTypeTitle.setText(setGoalPage.getGoalTypeString());
    }

    /**
     * Tapping a page scrolls the pager to it. The selection change then arrives through
     * onPageSelected.
     */
    private void onPageClick(int position) {
        mSelectGoalPager.setCurrentItem(position);
    }

    public void saveSelectedGoal(){
        // Example: moderate gives 1000 × 2.5 = 2500, sent under "activity_goal". The local
        // settings change only after the server answers OK.
        int goal = (int) (setGoalPages.get(mCurrentPage).getGoalPoint() * 2.5);
        Map<String, Object> changeValue = new LinkedHashMap<>();
        changeValue.put("activity_goal", goal);
        SettingsService.getInstance().putChangedValueToServer(updateSettingListener, changeValue);
    }

    @Override
    public void onNext() {
        saveSelectedGoal();
        // The request is sent without waiting for its response, so the wizard moves on at once.
        mSetupWizardController.navigateTo(SelectDeviceTypeFragment.newInstance(), null, false);
    }

    /**
     * On success it computes the goal again from the page selected when the response arrives, then
     * stores it in the last settings.
     */
    private RequestListener<SettingsRequest> updateSettingListener = new RequestListener<SettingsRequest>() {
        @Override
        public void onResponse(SettingsRequest response) {
            if (response.requestIsOK()) {
                Settings settings = SettingsService.getInstance().getLastSettings();
                settings.setActivityGoal((int) (setGoalPages.get(mCurrentPage).getGoalPoint() * 2.5));
                SettingsService.getInstance().saveOrUpdate(settings);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }
    };
}

/*
 * Shows a paged tutorial built from the device's LinkingUiConfiguration while setup goes on.
 * onCreate takes that configuration from the setup wizard controller, and onCreateView gives the
 * pager an adapter that reads it. The adapter builds a page for each tutorial title from arrays in
 * the configuration that run side by side. A page with animation frames gets its own
 * FrameAnimationPlayer, kept in the page's tag so destroyItem can stop it when the pager drops the
 * page. onNext, reached through the wizard's next action, reads the pager's current page to decide
 * between turning the page and leaving.
 */
package com.obladex.prometheus.ui.onboarding.tutorial;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.view.FrameAnimationPlayer;
import com.obladex.prometheus.ui.onboarding.SetupWizardFragment;
import com.obladex.prometheus.ui.onboarding.ToolbarConfiguration;
import com.obladex.prometheus.ui.onboarding.linking.LinkingAfterTutorialFragment;
import com.obladex.prometheus.ui.onboarding.linking.LinkingUiConfiguration;

/**
 * Shows what the new device can do while its firmware updates: one page per tutorial title of the
 * device's linking configuration, with its photo, animation and text. Next turns the page; on the
 * last page it goes on to LinkingAfterTutorialFragment, which waits for the update to end.
 */
public class LinkingTutorialFragment extends SetupWizardFragment {

    /**
     * Set in onCreate, which runs before onCreateView builds the adapter that reads it.
     */
    private LinkingUiConfiguration mLinkingUiConfiguration;
    /**
     * Kept so that onNext can read and move the current page.
     */
    private ViewPager mViewPager;

    public static LinkingTutorialFragment newInstance() {
        return new LinkingTutorialFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLinkingUiConfiguration = mSetupWizardController.getDevice().getLinkingUiConfiguration();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_linking_tutorial, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.tutorial_pager);
        // A fresh adapter is made each time the view is created, so it always reads the
        // configuration held by this fragment.
        mViewPager.setAdapter(new TutorialPagerAdapter());
        return view;
    }

    /**
     * The title puts the device's name into the device_setup string. Back navigation is off, and
     * hasNext is left as the base class has it.
     */
    @Override
    public ToolbarConfiguration getToolbarConfiguration() {
        return new ToolbarConfiguration(getSetupWizardContext()) {
            @Override
            public String getTitle() {
                return getSetupWizardContext().getString(R.string.device_setup,
                        getSetupWizardContext().getString(mSetupWizardController.getDevice().getDeviceText()));
            }

            @Override
            public boolean hasNavigation() {
                return false;
            }
        };
    }

    @Override
    public void onNext() {
        // Example: with three titles, on page 2 next is 3, which is not below the count of 3, so
        // the wizard moves on.
        int next = mViewPager.getCurrentItem() + 1;
        if (next < mViewPager.getAdapter().getCount()) {
            mViewPager.setCurrentItem(next);
        } else {
            mSetupWizardController.navigateTo(LinkingAfterTutorialFragment.newInstance(), null, true);
        }
    }

    /**
     * Page i shows title i with the first of its two backgrounds; a page without frames shows its
     * animation background alone.
     */
    private class TutorialPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The titles set the page count. Descriptions and animation backgrounds need an entry
            // per page, and backgrounds need two per page.
            return mLinkingUiConfiguration.getTutorialTitles().length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated without being attached, then added to the container by hand
            // below, as instantiateItem must do.
            View page = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.linking_tutorial_page, container, false);
            ((ImageView) page.findViewById(R.id.tutorial_background))
                    .setImageResource(mLinkingUiConfiguration.getTutorialBackgrounds()[position * 2]);
            ((TextView) page.findViewById(R.id.tutorial_title))
                    .setText(mLinkingUiConfiguration.getTutorialTitles()[position]);
            ((TextView) page.findViewById(R.id.tutorial_description))
                    .setText(mLinkingUiConfiguration.getTutorialDescriptions()[position]);
            ImageView animationView = (ImageView) page.findViewById(R.id.tutorial_animation);
            // The animation background is set even when the page has no frames to play.
            animationView.setBackgroundResource(mLinkingUiConfiguration.getTutorialAnimationBackgrounds()[position]);
            // The frames array may be shorter than the titles, or hold null for a page; those
            // pages stay still.
            String[][] frames = mLinkingUiConfiguration.getTutorialAnimationFrames();
            if (position < frames.length && frames[position] != null) {
                // Playback starts when the page is built, and the pager also builds the pages next
                // to the one shown, so their animations run too.
                FrameAnimationPlayer player = new FrameAnimationPlayer(animationView);
                player.addAllFrames(frames[position], 33);
                player.start();
                // The tag keeps the player so that destroyItem can stop it later.
                page.setTag(player);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View page = (View) object;
            // Only pages that got a player have a tag.
            if (page.getTag() != null) {
                ((FrameAnimationPlayer) page.getTag()).stop();
            }
            container.removeView(page);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view is itself the key object returned by instantiateItem.
            return view == object;
        }
    }
}

/*
 * Shows a four-page tutorial pager; each page has an image and a description, and the first and
 * last pages play a 20-frame animation over their image. While swiping, two background ImageViews
 * inside a container swap roles by page parity and crossfade with the scroll offset. Only one page
 * animates at a time, tracked through `mLastAnimPlayingItem`. Page selection, `onResume` and
 * `onPause` start or stop the animation of the page at `mCurrentPos`.
 */
package com.obladex.prometheus.ui.home.tagging;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.FrameAnimationUtil;
import com.obladex.prometheus.common.view.FrameAnimationPlayer;
import com.obladex.prometheus.common.view.ViewPagerWithIndicator;
import com.obladex.prometheus.ui.BaseActionBarActivity;

import java.util.ArrayList;
import java.util.List;

public class HowToTagActivity extends BaseActionBarActivity {
    protected static final String TAG = HowToTagActivity.class.getName();
    /**
     * Frame duration is 1000 / 30 = 33 ms after integer division.
     */
    protected static final int RECOMMENDED_ANIMATION_FPS = 30;

    /**
     * Four backgrounds, one per page by index, loaded in `loadResource`.
     */
    private Drawable[] mBackgroundArr;

    private List<PageItem> mPageItems;
    /**
     * The item whose animation was last started, stopped before another starts so two pages never
     * animate at once.
     */
    private PageItem mLastAnimPlayingItem;

    private ViewPagerWithIndicator mViewPager;
    private String[] mTaggingAnimationFrameNames;

    /**
     * Stays 0 until a page is selected, so the first resume animates page 0.
     */
    private int mCurrentPos;

    private ImageView mNextPageBg;
    private ImageView mCurrentPageBg;
    private FrameLayout mPageBgContainer;

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
            // Parity picks which child is current: at pos 0, child 0 is current and child 1 is
            // next; at pos 1 the roles swap. The view that faded in while leaving page 0 is thus
            // already fully visible as "current" on page 1, with no jump.
            int currentPagePos = pos % 2;
            int nextPagePos = (pos + 1) % 2;
            mCurrentPageBg = (ImageView) mPageBgContainer.getChildAt(currentPagePos);
            mNextPageBg = (ImageView) mPageBgContainer.getChildAt(nextPagePos);

            mCurrentPageBg.setImageDrawable(mBackgroundArr[pos]);
            // The last page (index 3) has no following background, so the previous one (index 2)
            // fills the "next" slot.
            mNextPageBg.setImageDrawable(pos == mBackgroundArr.length - 1 ?
                    mBackgroundArr[pos - 1]: mBackgroundArr[pos + 1]);

            // Crossfade by scroll progress: an offset of 0.25 gives the current background alpha
            // 0.75 and the next 0.25.
            mCurrentPageBg.setAlpha(1 - positionOffset);
            mNextPageBg.setAlpha(positionOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) { }

        @Override
        public void onPageSelected(int position) {
            mCurrentPos = position;
            startOrPausePageItemAnimation(mCurrentPos, true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_how_to_tag);
        // Must run before `setupViews`, because `generatePageItems` stores
        // `mTaggingAnimationFrameNames`; reversing the order would give the animated pages null
        // frames.
        loadResource();
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startOrPausePageItemAnimation(mCurrentPos, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        startOrPausePageItemAnimation(mCurrentPos, false);
    }

    private void loadResource() {
        // Twenty frame asset names from the shine_tagging sequence folder, shared by both animated
        // pages.
        mTaggingAnimationFrameNames =
                FrameAnimationUtil.getAssetNames("sequence/shine_tagging/", 20);
        mBackgroundArr = new Drawable[] {
                ContextCompat.getDrawable(getContext(), R.drawable.speedo_how_to_tag_bg_1),
                ContextCompat.getDrawable(getContext(), R.drawable.speedo_how_to_tag_bg_2),
                ContextCompat.getDrawable(getContext(), R.drawable.speedo_how_to_tag_bg_3),
                ContextCompat.getDrawable(getContext(), R.drawable.speedo_how_to_tag_bg_4)
        };
    }

    private void setupViews() {
        mPageItems = generatePageItems();

        mViewPager = (ViewPagerWithIndicator) findViewById(R.id.intro_vp);
        mViewPager.setAdapter(new IntroductionPageAdapter());
        // Set after the adapter so that scroll callbacks, which index `mBackgroundArr`, come only
        // once the pages exist.
        mViewPager.setOnPageChangeListener(mPageChangeListener);

        mPageBgContainer = (FrameLayout) findViewById(R.id.rl_page_bg_container);
        mCurrentPageBg = (ImageView) findViewById(R.id.bg_1);
        mNextPageBg = (ImageView) findViewById(R.id.bg_2);

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private List<PageItem> generatePageItems() {
        List<PageItem> pageItems =
                new ArrayList<>();
        // Pages 1 and 4 share the same animation frames and background drawable.
        pageItems.add(new PageItem(R.drawable.ic_tutorial_animation_background,
                R.string.speedo_how_to_tag_desc_1,
                true, mTaggingAnimationFrameNames));
        pageItems.add(new PageItem(R.drawable.ic_speedo_tips_130,
                R.string.speedo_how_to_tag_desc_2_changed,
                false, null));
        pageItems.add(new PageItem(R.drawable.ic_speedo_tips_strokes,
                R.string.speedo_how_to_tag_desc_3,
                false, null));
        pageItems.add(new PageItem(R.drawable.ic_tutorial_animation_background,
                R.string.speedo_how_to_tag_desc_4,
                true, mTaggingAnimationFrameNames));
        return pageItems;
    }

    /**
     * Starts or pauses the animation of the page item at the given position.
     */
    private void startOrPausePageItemAnimation(int id, boolean start) {
        // Pages without animation are ignored whether starting or pausing.
        PageItem mCurrentPageItem = mPageItems.get(id);

        if (mCurrentPageItem.supportAnimation) {
            if (start) {
                // stop the last item play animation
                if (mLastAnimPlayingItem != null) {
                    mLastAnimPlayingItem.stopAnimation();
                }
                mCurrentPageItem.startPlayAnimation();
                mLastAnimPlayingItem = mCurrentPageItem;
            } else {
                // Pausing keeps `mLastAnimPlayingItem`, so the next start on another page still
                // stops this one first.
                mCurrentPageItem.stopAnimation();
            }
        }
    }

    private class PageItem {
        private FrameAnimationPlayer mAnimationPlayer;
        @DrawableRes
        public int pageImage;

        @StringRes
        public int pageDesc;

        public boolean supportAnimation;
        public String[] animationFrames;

        public PageItem(@DrawableRes int image, @StringRes int desRes, boolean supportAnimation, String[] animationFrames) {
            this.pageImage = image;
            this.pageDesc = desRes;
            this.supportAnimation = supportAnimation;
            this.animationFrames = animationFrames;
        }

        public void setupAnimationPlayer(ImageView pageAnimationStage) {
            mAnimationPlayer = new FrameAnimationPlayer(pageAnimationStage);
            // The adapter may create a page after it became current, and a start requested earlier
            // found no player and did nothing; so the current page starts itself once its player
            // exists.
            if (mPageItems.get(mCurrentPos) == this) {
                startPlayAnimation();
            }
        }

        public void startPlayAnimation() {
            if (supportAnimation && mAnimationPlayer != null) {
                // Stopping and clearing before re-adding makes each start replay from the first
                // frame without stacking duplicate frames.
                mAnimationPlayer.stop();
                mAnimationPlayer.removeAllFrames();
                mAnimationPlayer.addAllFrames(animationFrames, 1000 / RECOMMENDED_ANIMATION_FPS);

                // Playback begins 500 ms after the call.
                mAnimationPlayer.startDelayed(500);
            }
        }

        public void stopAnimation() {
            if (supportAnimation && mAnimationPlayer != null) {
                mAnimationPlayer.stop();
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
            final PageItem item = mPageItems.get(position);
            View view = getLayoutInflater().inflate(R.layout.item_how_to_tag, container, false);

            ImageView pageImage = (ImageView) view.findViewById(R.id.page_image);
            // Animated pages use the drawable as a background so the player's frames draw over it;
            // static pages show it as the image.
            if (item.supportAnimation) {
                pageImage.setBackgroundResource(item.pageImage);
                item.setupAnimationPlayer(pageImage);
            } else {
                pageImage.setImageResource(item.pageImage);
            }

            TextView pageDesc = (TextView) view.findViewById(R.id.page_desc);
            pageDesc.setText(item.pageDesc);

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its own inflated view, as returned from `instantiateItem`.
            return view == object;
        }
    }
}

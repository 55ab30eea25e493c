/*
 * Shows a swipeable introduction to a companion app as three pages, each with a background, a
 * large icon and a formatted step caption. onCreate builds the page list and then gives the pager
 * an inner adapter that reads that list. The adapter is also the click listener for every page.
 * Its close button ends the activity, and its get-the-app button tries the store intent first and
 * falls back to the web intent.
 */
package com.obladex.prometheus.ui.device.linkapp;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.view.ViewPagerWithIndicator;
import com.obladex.prometheus.ui.BaseActionBarActivity;

import java.util.ArrayList;
import java.util.List;

public class LinkAppIntroductionActivity extends BaseActionBarActivity {
    private ViewPagerWithIndicator mViewPager;
    /**
     * Holds the page data in display order; getCount and instantiateItem read it, so it must be
     * filled before the adapter is attached.
     */
    private List<PageItem> mPageItems;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_link_app_introduction);

        // This must run before setAdapter, because the pager may ask the adapter for its count
        // straight away and a null list would throw.
        mPageItems = generatePageItems();

        mViewPager = (ViewPagerWithIndicator) findViewById(R.id.pager);
        mViewPager.setAdapter(new IntroductionPageAdapter());
    }

    /**
     * The order of the adds is the page order: music, then selfie, then button.
     */
    private List<PageItem> generatePageItems() {
        List<PageItem> pageItems = new ArrayList<>();

        pageItems.add(new PageItem(
                R.drawable.link_app_introduction_page_music_bg,
                R.drawable.link_app_introduction_music,
                R.string.link_app_introduction_step_pick_music));
        pageItems.add(new PageItem(
                R.drawable.link_app_introduction_page_selfie_bg,
                R.drawable.link_app_introduction_selfie,
                R.string.link_app_introduction_step_pick_selfie));
        pageItems.add(new PageItem(
                R.drawable.link_app_introduction_page_button_bg,
                R.drawable.link_app_introduction_button,
                R.string.link_app_introduction_step_pick_button));

        return pageItems;
    }

    /**
     * Holds only resource ids: two drawables and one string, all resolved when a page is inflated.
     */
    private static class PageItem {
        public @DrawableRes int background;
        public @DrawableRes int bigIcon;
        public @StringRes int stepPickText;

        public PageItem(@DrawableRes int background, @DrawableRes int bigIcon,
                        @StringRes int stepPickText) {
            this.background = background;
            this.bigIcon = bigIcon;
            this.stepPickText =  stepPickText;
        }
    }

    /**
     * An inner class, so it can call finish, getString and startActivity on the activity, and one
     * instance handles the clicks of every page.
     */
    private class IntroductionPageAdapter extends ViewPagerWithIndicator.PagerAdapter implements View.OnClickListener {
        @Override public int getCount() {
            return mPageItems.size();
        }

        @Override public Object instantiateItem(ViewGroup container, int position) {
            PageItem item = mPageItems.get(position);
            // Inflated with attachToRoot false, so the view is added to the container by hand
            // further down.
            View view = getLayoutInflater().inflate(R.layout.link_app_introduction_page, container, false);

            View content = view.findViewById(R.id.content);
            content.setBackgroundResource(item.background);

            View close = view.findViewById(R.id.close);
            close.setOnClickListener(this);

            ImageView bigIcon = (ImageView) view.findViewById(R.id.big_icon);
            bigIcon.setImageResource(item.bigIcon);

            TextView stepPick = (TextView) view.findViewById(R.id.step_pick_text);
            // The step string is put into a shared format string, so each page's caption keeps the
            // same surrounding wording.
            stepPick.setText(getString(R.string.link_app_introduction_step_pick_format, getString(item.stepPickText)));

            View button = view.findViewById(R.id.get_the_app);
            button.setOnClickListener(this);

            // The pager expects instantiateItem to add the page itself; the returned key is that
            // same view, which is what isViewFromObject and destroyItem rely on.
            container.addView(view);
            return view;
        }

        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override public void onClick(View v) {
            switch (v.getId()) {
                case R.id.close:
                    finish();
                    break;
                case R.id.get_the_app:
                    // The store intent is tried first; if no app can handle it, the web intent is
                    // started instead.
                    try {
                        startActivity(LinkAppIntent.getMarketIntent());
                    } catch (ActivityNotFoundException e) {
                        startActivity(LinkAppIntent.getHttpsIntent());
                    }
                    break;
            }
        }
    }
}

/*
 * Builds a story card from one inflated layout and caches its child views. It colours the card
 * from styled attributes and switches between expanded and collapsed states. The constructors call
 * setupViews, which inflates, looks up children and then applies colours. setCollapsed and
 * refreshEventCircleViewBackgroundColor share mIsCollapsed, mPrimaryColor and the two session icon
 * ids, so the icon's image and colour follow the collapse state. refresh and the
 * refreshMisfitxFooter overloads set visibilities for callers. Edit clicks and collapse changes go
 * out through two listener interfaces.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.EventCircleView.EventCircleView;

public class AbstractStoryCardView extends LinearLayout {

    protected EventCircleView mEventIv;

    protected TriangleView mTriangleIv;

    protected TextView mTitleTv;

    protected TextView mSubTitleTv;

    protected TextView mNoStoryTv;

    protected View mRightTopView;

    protected TextView mTopRightMainTv;

    protected TextView mTopRightSubTv;

    protected View mHeadView;

    protected LinearLayout mToggleLinearLayout;

    protected EvlariaStoryNumberCard mNumberView;

    protected int tag;

    protected EvlariaStoryFooter mFooterView;

    protected View mHalfLine;
    
    protected View mTotalLine;

    protected View mShadowLayout;

    /**
     * Starts false and is changed only by setCollapsed. refreshEventCircleViewBackgroundColor
     * reads it to pick the icon colour.
     */
    private boolean mIsCollapsed;

    private OnCollapseStateChangedListener mOnCollapseStateChangedListener;

    /**
     * Shown on the event icon when setCollapsed expands the card. The collapsed id below is shown
     * when it collapses. Both are set through setSessionIcon.
     */
    @DrawableRes
    private int mNormalSessionIconResId;

    @DrawableRes
    private int mCollapsedSessionIconResId;

    /**
     * Kept so the icon can return to this colour after being white while collapsed.
     */
    @ColorInt
    private int mPrimaryColor;

    protected MaterialButton mEditButton;

    private View mEditButtonTopSpacer;

    private OnEditRequestedListener mOnEditRequestedListener;

    public AbstractStoryCardView(Context context) {
        super(context);
        setupViews(context, null);
    }

    public AbstractStoryCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context, attrs);
    }

    /**
     * Inflation must come first so findViewById can reach the children. The colour setters run
     * after all lookups because they call methods on the title, number, toggle, triangle and
     * edit-button views.
     */
    protected void setupViews(Context context, AttributeSet attrs) {
        inflateView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        setOrientation(VERTICAL);
        mEventIv = (EventCircleView) findViewById(R.id.story_card_icon);
        mTriangleIv = (TriangleView) findViewById(R.id.story_card_triangle_iv);

        mTitleTv = (TextView) findViewById(R.id.story_card_title_tv);
        mSubTitleTv = (TextView) findViewById(R.id.story_card_subtitle_tv);
        mNoStoryTv = (TextView) findViewById(R.id.story_nodata__title_tv);
        mRightTopView = findViewById(R.id.story_card_right_top_view);
        mTopRightMainTv = (TextView) findViewById(R.id.story_card_right_top_main_tv);
        mTopRightSubTv = (TextView) findViewById(R.id.story_card_right_top_sub_tv);
        mHeadView = findViewById(R.id.story_card_header_view);
        mTotalLine = findViewById(R.id.story_card_vertiacl_seperator);
        mHalfLine = findViewById(R.id.story_card_vertiacl_seperator_half);
        mToggleLinearLayout = (LinearLayout) findViewById(R.id.story_card_abstract_linear_layout);
        mNumberView = (EvlariaStoryNumberCard) findViewById(R.id.story_card_abstract_number_layer);
        mShadowLayout = findViewById(R.id.story_card_edit_button_container);
        mEditButton = (MaterialButton) findViewById(R.id.misfitx_story_card_action_edit);
        // The listener receives the Object set through View.setTag, not the int field tag. Nothing
        // happens until setOnEditRequestedListener supplies a listener.
        mEditButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnEditRequestedListener != null) {
                    mOnEditRequestedListener.onEditRequested(getTag());
                }
            }
        });
        mFooterView = (EvlariaStoryFooter) findViewById(R.id.story_card_footer);
        mEditButtonTopSpacer = findViewById(R.id.edit_button_top_spacer);

        // The single-argument constructor passes null attrs, so every colour below falls back to
        // its default.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AbstractStoryCardView);
        // 2, 3, 8 and 9 are raw positions in the R.styleable.AbstractStoryCardView array, so they
        // depend on the order in which that styleable declares its attributes.
        @ColorInt int primaryColor = ta.getColor(2, Color.BLACK);
        setPrimaryColor(primaryColor);

        @ColorInt int primaryTextColor = ta.getColor(3, Color.WHITE);
        setPrimaryTextColor(primaryTextColor);
        @ColorInt int numberValueColor = ta.getColor(8, Color.WHITE);
        setNumberValueColor(numberValueColor);
        // With this default, setContentBackgroundColor gives the edit button rgb(243,129,114), as
        // traced at blendColors.
        @ColorInt int contentBackgroundColor = ta.getColor(9, 0xFFF0624F);
        setContentBackgroundColor(contentBackgroundColor);

        ta.recycle();
    }

    /**
     * While collapsed, the new colour is only stored and the icon stays white. It appears when
     * setCollapsed expands the card.
     */
    public void setPrimaryColor(@ColorInt int primaryColor) {
        mPrimaryColor = primaryColor;
        refreshEventCircleViewBackgroundColor();

    }

    public void setPrimaryTextColor(@ColorInt int primaryTextColor) {
        mTitleTv.setTextColor(primaryTextColor);
        mTopRightMainTv.setTextColor(primaryTextColor);
    }

    public void setNumberValueColor(@ColorInt int numberValueColor) {
        mNumberView.setTitleColor(numberValueColor);
    }

    /**
     * The toggle area and the triangle get the same colour, so the triangle matches the area it
     * points into.
     */
    public void setContentBackgroundColor(@ColorInt int contentBackgroundColor) {
        mToggleLinearLayout.setBackgroundColor(contentBackgroundColor);
        mTriangleIv.setColor(contentBackgroundColor);
        int buttonColor = blendColors(contentBackgroundColor,
                0x00FFFFFF, 0.8f); // 80% of the content background blended with white
        mEditButton.setButtonColor(buttonColor);
    }

    /**
     * Each channel is color1*ratio + color2*(1-ratio), truncated to int. For 0xFFF0624F with white
     * and ratio 0.8: red 240*0.8+255*0.2=243, green 98*0.8+51=129.4 -> 129, blue 79*0.8+51=114.2
     * -> 114.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRation = 1f - ratio;
        final float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRation);
        final float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRation);
        final float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRation);
        // Color.rgb makes the result fully opaque, so the alpha of both inputs is ignored.
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * The normal and pressed colours are set to the same value, so the icon does not change colour
     * when pressed.
     */
    private void refreshEventCircleViewBackgroundColor() {
        if (isCollapsed()) {
            @ColorInt int collapsedSessionIconBackgroundColor = getResources().getColor(R.color.white);
            mEventIv.setButtonColor(collapsedSessionIconBackgroundColor);
            mEventIv.setButtonColorPressed(collapsedSessionIconBackgroundColor);
        } else {
            mEventIv.setButtonColor(mPrimaryColor);
            mEventIv.setButtonColorPressed(mPrimaryColor);
        }
    }

    @ColorInt
    protected int getPrimaryColor() {
        return mPrimaryColor;
    }

    /**
     * Applies one display configuration in a single call. isNoData swaps the title and subtitle
     * for the no-data text.
     */
    public void refresh(int cardColor,
            boolean isShowNumberLayer,
            boolean isShowEditTv,
            boolean isShowFooter,
            boolean isShowHeader,
            boolean isNoData) {
        // cardColor is used as a drawable or colour resource id, and it replaces any colour set by
        // setContentBackgroundColor on this view only; the triangle and edit button keep theirs.
        mToggleLinearLayout.setBackgroundResource(cardColor);
        // The top-right view and both separators are shown on every refresh, whatever the flags.
        mRightTopView.setVisibility(View.VISIBLE);
        mNumberView.setVisibility(isShowNumberLayer ? View.VISIBLE : View.GONE);
        mEditButton.setVisibility(isShowEditTv ? View.VISIBLE : View.GONE); // 修改按钮
        mFooterView.setVisibility(isShowFooter ? View.VISIBLE : View.GONE);
        mHeadView.setVisibility(isShowHeader ? View.VISIBLE : View.GONE);
        mTotalLine.setVisibility(View.VISIBLE);
        mHalfLine.setVisibility(View.VISIBLE);
        mTitleTv.setVisibility(isNoData ? View.GONE : View.VISIBLE); // 标题
        mSubTitleTv.setVisibility(isNoData ? View.GONE : View.VISIBLE); // 副标题
        mNoStoryTv.setVisibility(isNoData ? View.VISIBLE : View.GONE); // No_data
    }

    /**
     * The footer text is resolved to a String here. When hasData is false the icon and text are
     * left untouched and only visibility changes.
     */
    public void refreshMisfitxFooter(boolean hasData,
            @DrawableRes int footerLeftIconSource,
            @StringRes int footerLeftStrId) {
        if (hasData) {
            mFooterView.setValues(footerLeftIconSource, getResources().getString(footerLeftStrId));
            mFooterView.setVisibility(View.VISIBLE);
        } else {
            mFooterView.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the other overload, this passes resource ids straight to the footer for the icon, the
     * prefix and the main text.
     */
    public void refreshMisfitxFooter(boolean hasData,
            @DrawableRes int footerleftIconSource,
            @StringRes int footrPrefixId,
            @StringRes int footerMainTextId) {
        if (hasData) {
            mFooterView.setSourceIcon(footerleftIconSource);
            mFooterView.setPrefix(footrPrefixId);
            mFooterView.setSourceText(footerMainTextId);
            mFooterView.setVisibility(View.VISIBLE);
        } else {
            mFooterView.setVisibility(View.GONE);
        }
    }

    public void setOnEditRequestedListener(OnEditRequestedListener listener) {
        mOnEditRequestedListener = listener;
    }

    public EventCircleView getEventIv() {
        return mEventIv;
    }

    public TriangleView getTriangleIv() {
        return mTriangleIv;
    }

    public TextView getTitleTv() {
        return mTitleTv;
    }

    public TextView getSubTitleTv() {
        return mSubTitleTv;
    }

    public TextView getTopRightMainTv() {
        return mTopRightMainTv;
    }

    public TextView getTopRightSubTv() {
        return mTopRightSubTv;
    }

    public LinearLayout getToggleLinearLayout() {
        return mToggleLinearLayout;
    }

    public EvlariaStoryFooter getFooterView() {
        return mFooterView;
    }

    public View getRightTopView() {
        return mRightTopView;
    }

    public EvlariaStoryNumberCard getNumberView() {
        return mNumberView;
    }

    public View getEditButton() {
        return mEditButton;
    }

    public View getEditButtonTopSpacer() {
        return mEditButtonTopSpacer;
    }

    public View getShadowLayout() {
        return mShadowLayout;
    }

    public TextView getNoStoryTv() {
        return mNoStoryTv;
    }

    public View getHalfLine() {
        return mHalfLine;
    }
    
    public View getTotalLine() {
    	return mTotalLine;
    }
    
    public boolean isCollapsed() {
        return mIsCollapsed;
    }

    /**
     * Always notifies the collapse listener.
     */
    public void setCollapsed(boolean collapsed, boolean hasFooters) {
    	setCollapsed(collapsed, hasFooters, true);
    }
    
    /**
     * notifyStateChanged false lets a caller restore a state without triggering the listener's
     * reaction.
     */
    public void setCollapsed(boolean collapsed, boolean hasFooters, boolean notifyStateChanged) {
        mIsCollapsed = collapsed;
        if (collapsed) {
            getToggleLinearLayout().setVisibility(View.GONE);
            getTriangleIv().setVisibility(View.GONE);
            getFooterView().setVisibility(View.GONE);
            // Uses the ids from setSessionIcon; until it is called both ids are still 0.
            mEventIv.setImageResource(mCollapsedSessionIconResId);
        } else {
            getToggleLinearLayout().setVisibility(View.VISIBLE);
            getTriangleIv().setVisibility(View.VISIBLE);
            // When expanding, the footer reappears only if the caller says there are footers,
            // because collapsing hid it unconditionally.
            getFooterView().setVisibility(hasFooters ? View.VISIBLE : View.GONE);
            mEventIv.setImageResource(mNormalSessionIconResId);
        }
        // Must follow the mIsCollapsed assignment, since it reads isCollapsed to choose white or
        // mPrimaryColor.
        refreshEventCircleViewBackgroundColor();
        if (notifyStateChanged) {
            if (mOnCollapseStateChangedListener != null) {
                mOnCollapseStateChangedListener.onCollapseStateChanged(collapsed);
            }
        }
    }

    /**
     * Only stores the ids; the visible icon changes on the next setCollapsed call.
     */
    public void setSessionIcon(@DrawableRes int normalSessionIconResId, @DrawableRes int collapsedSessionIconResId) {
        mNormalSessionIconResId = normalSessionIconResId;
        mCollapsedSessionIconResId = collapsedSessionIconResId;
    }

    public void setOnEventClickListener(OnClickListener onEventClickListener) {
        mEventIv.setOnClickListener(onEventClickListener);
    }

    public void setOnCollapseStateChangedListener(OnCollapseStateChangedListener listener) {
        mOnCollapseStateChangedListener = listener;
    }

    /**
     * Attaches the layout to this view. An override must inflate views with the ids setupViews
     * looks up, because setupViews calls methods on several of them.
     */
    protected void inflateView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.misfitx_story_card_abstract_layout, this, true);
    }

    /**
     * Called from setCollapsed with the new state, unless notification was turned off.
     */
    public interface OnCollapseStateChangedListener {
        void onCollapseStateChanged(boolean isCollapsed);
    }

    /**
     * tag is the card's View tag at the moment of the click.
     */
    public interface OnEditRequestedListener {
        void onEditRequested(Object tag);
    }

}

/*
 * Full-screen overlay that dims the activity and shows a tip, a copy of a lap counting bar, a
 * swimming icon and its title over a target view. show decides whether to display; after the
 * configured delay the view attaches itself to the activity's decor view, fades in and listens for
 * global layouts of the target view. The first such layout builds the children for the current
 * step. onMeasure and onLayout size and place those children from fractions of
 * Constants.sDeviceWidth and sDeviceHeight and from the two baselines given to setBaselines,
 * ignoring the bounds passed in. Each tap advances the step, and reaching ENDFALG detaches the
 * overlay and its layout listener.
 */
package com.obladex.prometheus.common.widget.tutorialview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.app.Constants;
import com.obladex.prometheus.common.utils.MLog;

import java.util.concurrent.atomic.AtomicInteger;

public class SwimmingLapCountTutorialView extends RelativeLayout {

    /**
     * Step value at which a tap closes the overlay. Step 1 is the only step that builds views, so
     * a tutorial started at step 1 ends on the first tap. One started at 0 shows nothing until the
     * first tap builds step one, and ends on the second tap.
     */
    public static final int ENDFALG = 2;
    private static final String TAG = "SwimLCTutorialView";

    /**
     * Child sizes as fractions of the device width or height. On a 1080x1920 screen the tip is
     * 470x258, the icon 247x240, the title 232x60, the gap below the icon 36 and the bar 216 tall.
     */
    private static final float SWIMMING_TITLE_WIDTH_COEFF = 0.2153f;
    private static final float SWIMMING_TITLE_HEIGHT_COEFF = 0.03125f;
    private static final float SWIMMING_TITLE_VERTICAL_GAP_COEFF = 0.01875f;
    private static final float SWIMMING_ICON_HEIGHT_COEFF = 0.125f;
    private static final float SWIMMING_ICON_WIDTH_COEFF = 0.2292f;
    private static final float SPEEDO_TIP_LAYOUT_HEIGHT_COEFF = 0.1344f;
    private static final float SPEEDO_TIP_LAYOUT_WIDTH_COEFF = 0.436f;
    private static final float AUTO_LAP_COUNTING_BAR_HEIGHT_COEFF = 0.1125f;
    private static final int TUTORIAL_TIP_VIEW_PAGES = 1;
    /**
     * Fixed id passed to the shown-store; getDisplayOneTimeID always returns it, so every instance
     * of this view checks and records the same id.
     */
    private static final int DISPLAY_ONE_TIME_ID = 10;

    private int mDelay = 0;
    private int mStep;                          //What step the tutorial is currently on

    //buffers
    private String mBarTitle = "";              //Title of PoolLengthBar
    private String mBarDetail = "";             //Detail info of PoolLengthBar
    private Point mTargetViewLocation = new Point();  //Target view location on screen
    private View mTargetView;                  //Target view (PoolLengthBar)
    private boolean mDisplayOneTime = false;    //A flag implies if the tip show only one time
    private AtomicInteger mLoadingStatus = new AtomicInteger(0);    //Counts layout passes of the target view; tip views are created on the first one
    /**
     * Becomes true on the first global layout where the target has a positive width and height;
     * after that the layout listener stops updating the target location.
     */
    private boolean mMeasured;
    private FrameLayout mTipViewLayout;              //Tip view
    private LinearLayout mLapCountingBar;       //Auto lap counting bar
    private TextView mSwimmingTitleView;        //Swimming title text view
    private ImageView mSwimmingIconView;        //Swimming icon image view
    private StoreUtils mShowTipsStore;
    // paints and defs
    private Paint mFirstTextPaint;
    private int mTipWidth = 0;
    private int mTipHeight = 0;
    private int mIconWidth = 0;
    private int mIconHeight = 0;
    private int mTitleWidth = 0;
    private int mTitleHeight = 0;
    private int mPoolLengthBarHeight = 0;
    private int mPoolLengthBarTop;
    private int mSwimmingIconTop;

    /**
     * Runs on each global layout of the target's tree until mMeasured turns true. The first call
     * always reaches updateViewStatus, which builds the children, even if the target is still
     * zero-sized at that point.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onFirstViewGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            MLog.d(TAG, "onFirstViewGlobalLayoutListener(), isMeasured is " + mMeasured);
            if (!mMeasured) {
                //Set measured flag according to target view
                mMeasured = (mTargetView.getHeight() > 0 && mTargetView.getWidth() > 0);

                int[] locationInParent = new int[2];
                // getLocationInWindow fills window coordinates, the same space as the decor view
                // this overlay is attached to.
                mTargetView.getLocationInWindow(locationInParent);
                mTargetViewLocation.set(locationInParent[0], locationInParent[1]); //Update PoolLengthBar location according to target view

                updateViewStatus();
            }
        }
    };

    public SwimmingLapCountTutorialView(Context context) {
        super(context);
        init();
    }

    public SwimmingLapCountTutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwimmingLapCountTutorialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Starts hidden and clickable, so once shown, taps on the overlay land here rather than on the
     * views beneath it. The shown-store and text paint are prepared before any display.
     */
    private void init() {
        setVisibility(GONE);
        setBackgroundColor(0x00000000);
        setClickable(true);
        mShowTipsStore = new StoreUtils(getContext());
        initPaints();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The step is bumped before navigation, so a view at step 1 moves to 2 and, since
                // that equals ENDFALG, closes in the same tap.
                mStep++;
                MLog.d(TAG, "onClick() -> naviToNextStep(), step is " + mStep + ", showID is " + getDisplayOneTimeID());
                naviToNextStep(mStep); //Switch to next step

                //After display tutorial view for all steps, finish it and clean up left things.
                if (mStep == ENDFALG) {
                    setVisibility(GONE);
                    ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).removeView(SwimmingLapCountTutorialView.this);
                    // Unregistering the listener keeps later layouts of the target from reaching
                    // this detached overlay; mTargetView must still be set at this point.
                    ViewTreeObserver observer = mTargetView.getViewTreeObserver();
                    observer.removeOnGlobalLayoutListener(onFirstViewGlobalLayoutListener);
                }
            }
        });
    }

    private void initPaints() {

        // text paint
        mFirstTextPaint = new Paint();
        mFirstTextPaint.setTextAlign(Paint.Align.LEFT);
        mFirstTextPaint.setColor(getResources().getColor(R.color.misfitx_progress_main_text_color));
        mFirstTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.misfitx_text_size_2));
        mFirstTextPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever sizes the specs carry, regardless of mode, then lets measureChildren give
        // every child a first pass with the parent specs.
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        final int h = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(w, h);
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        // measure children
        measureTipView();
        measureSwimmingIcon();
        measureSwimmingTitle();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed at absolute positions derived from device size and the baselines, so
        // the bounds passed in are ignored. Vertically the tip ends where the icon begins, and the
        // title follows below the icon.
        layoutTipView();
        layoutLapCountingBar();
        layoutSwimmingIcon();
        layoutSwimmingTitle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fills the whole canvas with the translucent black color before the children draw over
        // it.
        drawTransparentBackground(canvas);
        // Alpha is set on every draw and applies to the view as a whole, so both the dim layer and
        // the children are slightly see-through.
        setAlpha(0.95f);
    }

    private void drawTransparentBackground(Canvas canvas) {
        canvas.drawColor(getResources().getColor(R.color.device_black_opacity_80));
    }


    /**
     * setTarget must have been called first, because the delayed runnable reads mTargetView. With
     * the one-time flag on, an id already recorded removes the view without showing it. Otherwise
     * the id is recorded right away, before the delay elapses and before anything appears.
     */
    public void show(final Activity activity) {
        //If the speedo tutorial showed before, then no need to show it again.
        if (isDisplayOneTime() && mShowTipsStore.hasShown(getDisplayOneTimeID())) {
            setVisibility(GONE);
            ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).removeView(this);
        } else {
            if (isDisplayOneTime())
                mShowTipsStore.storeShownId(getDisplayOneTimeID());
            postAllViewMeasureListener(activity);
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so show must run on a thread that has
     * one, normally the main thread.
     */
    private void postAllViewMeasureListener(final Activity activity) {

        //Show the view after mDelay milliseconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) activity.getWindow().getDecorView()).addView(SwimmingLapCountTutorialView.this);
                setVisibility(VISIBLE);
                Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                startAnimation(fadeInAnimation);
                //Get first target view(Auto lap counting bar) observer.
                ViewTreeObserver observer = mTargetView.getViewTreeObserver();
                // Children are not built here; they appear only once the target's tree reports a
                // layout.
                observer.addOnGlobalLayoutListener(onFirstViewGlobalLayoutListener);
            }
        }, getDelay());

    }

    private void updateViewStatus() {
        // Only the first call builds views. A second layout arriving before the target has a size
        // bumps the counter to 2 and is ignored.
        if (mLoadingStatus.incrementAndGet() == 1) {
            invalidate();
            // Builds for whatever step is current at that moment, so setStep must be called before
            // show.
            createTipsViewByStep(mStep);
        }
    }

    private void createTipsViewByStep(int step) {
        // Only step 1 has views; any other step, including ENDFALG, leaves the current children
        // unchanged.
        switch (step) {
            case 1:
                createStepOneTipsView();
                break;
            default:
                break;
        }
    }

    private void createStepOneTipsView() {
        // Cached views are re-added here, and addView throws for a view that still has a parent,
        // so they are detached first. The add order sets the drawing order, so the icon and title
        // draw over the bar and the tip.
        removeAllViews();
        addView(getTipViewLayout());
        addView(getLapCountingBarLayout());
        addView(getSwimmingIconView());
        addView(getSwimmingTitleView());
    }

    public SwimmingLapCountTutorialView setTarget(View target) {
        mTargetView = target;
        return this;
    }

    public boolean isDisplayOneTime() {
        return mDisplayOneTime;
    }


    public int getDelay() {
        return mDelay;
    }

    /**
     * Set this value if you want the action of show speedo tips has a delay
     *
     * @param delay The delay in milliseconds
     */
    public SwimmingLapCountTutorialView setDelay(int delay) {
        mDelay = delay;
        return this;
    }

    public int getDisplayOneTimeID() {
        return DISPLAY_ONE_TIME_ID;
    }


    public SwimmingLapCountTutorialView setStep(int step) {
        mStep = step;
        return this;
    }

    public int getStep() {
        return mStep;
    }

    /**
     * The click handler has already stored the step. invalidate requests a redraw before the
     * children for the step are rebuilt.
     */
    private void naviToNextStep(int step) {
        setStep(step);
        invalidate();
        createTipsViewByStep(step);
    }

    /**
     * These strings are read only when the bar is first inflated, so this must be called before
     * the step-one views are built; empty strings keep the layout's own text.
     */
    public SwimmingLapCountTutorialView setBarTitleAndDetailStr(String title, String detail) {
        mBarTitle = title;
        mBarDetail = detail;
        return this;
    }

    /**
     * Both values are y positions used directly as child top edges in this overlay. barTop is the
     * top of the bar copy; iconTop is the top of the icon and also the bottom of the tip. Set them
     * before the first layout, since layout reads them directly.
     */
    public SwimmingLapCountTutorialView setBaselines(int barTop, int iconTop) {
        mPoolLengthBarTop = barTop;
        mSwimmingIconTop = iconTop;
        MLog.d(TAG, String.format("mPoolLengthBarTop = %d, mSwimmingIconTop = %d)", mPoolLengthBarTop, mSwimmingIconTop));
        return this;
    }

    private FrameLayout getTipViewLayout() {
        if (mTipViewLayout == null) {
            // Inflated with no parent, so the root's layout attributes from XML are dropped; the
            // size comes from measureTipView instead.
            mTipViewLayout = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.speedo_tip_view, null);
            TextView tipText = (TextView) mTipViewLayout.findViewById(R.id.tip_text);
            tipText.setText(R.string.Speedo_enable_auto_lapcount);
        }
        return mTipViewLayout;
    }

    private LinearLayout getLapCountingBarLayout() {
        if (mLapCountingBar == null) {
            mLapCountingBar = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.speedo_auto_lap_counting_bar, null);
            mLapCountingBar.setBackgroundColor(getResources().getColor(R.color.fab_material_white));
            TextView titleText = (TextView) mLapCountingBar.findViewById(R.id.lap_counting_title);
            if (!mBarTitle.isEmpty())
                titleText.setText(mBarTitle);
            TextView detailText = (TextView) mLapCountingBar.findViewById(R.id.lap_counting_detail);
            if (!mBarDetail.isEmpty())
                detailText.setText(mBarDetail);
        }
        return mLapCountingBar;
    }

    private ImageView getSwimmingIconView() {
        if (mSwimmingIconView == null) {
            mSwimmingIconView = new ImageView(getContext());
            mSwimmingIconView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mSwimmingIconView.setImageResource(R.drawable.ic_device_tagging_swimming);
        }
        return mSwimmingIconView;
    }

    private TextView getSwimmingTitleView() {
        if (mSwimmingTitleView == null) {
            mSwimmingTitleView = new TextView(getContext());
            mSwimmingTitleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mSwimmingTitleView.setGravity(Gravity.CENTER_HORIZONTAL);
            mSwimmingTitleView.setText(R.string.swimming);
            mSwimmingTitleView.setTextColor(getResources().getColor(R.color.white));
            mSwimmingTitleView.setAllCaps(true);
            mSwimmingTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
        }
        return mSwimmingTitleView;
    }

    private void measureTipView() {
        if (mTipViewLayout != null) {
            // Width is a ceiling (AT_MOST) while height is exact, so the tip may narrow to fit its
            // content but is measured at exactly mTipHeight tall; on a 1080-wide screen the
            // ceiling is 470.
            mTipWidth = (int) (Constants.sDeviceWidth * SPEEDO_TIP_LAYOUT_WIDTH_COEFF);
            mTipHeight = (int) (Constants.sDeviceHeight * SPEEDO_TIP_LAYOUT_HEIGHT_COEFF);

            final int tipWidthSpec = MeasureSpec.makeMeasureSpec(mTipWidth, MeasureSpec.AT_MOST);
            final int tipHeightSpec = MeasureSpec.makeMeasureSpec(mTipHeight, MeasureSpec.EXACTLY);
            mTipViewLayout.measure(tipWidthSpec, tipHeightSpec);

            int childCounts = mTipViewLayout.getChildCount();
            // Each direct child of the tip layout is measured again with the tip's own specs, so
            // it gets the same bounds as the container.
            for (int i = 0; i < childCounts; i++) {
                View childView = mTipViewLayout.getChildAt(i);
                childView.measure(tipWidthSpec, tipHeightSpec);
            }
        }
    }

    private void measureSwimmingIcon() {
        if (mSwimmingIconView != null) {
            // Both dimensions are exact, so the icon box is fixed at the device-relative size
            // whatever the drawable's own size.
            mIconWidth = (int) (Constants.sDeviceWidth * SWIMMING_ICON_WIDTH_COEFF);
            mIconHeight = (int) (Constants.sDeviceHeight * SWIMMING_ICON_HEIGHT_COEFF);
            final int iconWidthSpec = MeasureSpec.makeMeasureSpec(mIconWidth, MeasureSpec.EXACTLY);
            final int iconHeightSpec = MeasureSpec.makeMeasureSpec(mIconHeight, MeasureSpec.EXACTLY);
            mSwimmingIconView.measure(iconWidthSpec, iconHeightSpec);
        }
    }

    private void measureSwimmingTitle() {
        if (mSwimmingTitleView != null) {
            mTitleWidth = (int) (Constants.sDeviceWidth * SWIMMING_TITLE_WIDTH_COEFF);
            mTitleHeight = (int) (Constants.sDeviceHeight * SWIMMING_TITLE_HEIGHT_COEFF);
            final int titleWidthSpec = MeasureSpec.makeMeasureSpec(mTitleWidth, MeasureSpec.EXACTLY);
            final int titleHeightSpec = MeasureSpec.makeMeasureSpec(mTitleHeight, MeasureSpec.EXACTLY);
            mSwimmingTitleView.measure(titleWidthSpec, titleHeightSpec);
        }
    }

    private void layoutTipView() {
        if (mTipViewLayout != null) {
            // Centers the tip horizontally: 540 - 235 = 305 for a 470-wide tip on 1080. Its bottom
            // sits on mSwimmingIconTop, so it rests right above the icon.
            int tipViewLeft = (int) ((Constants.sDeviceWidth / 2.0f) - (mTipWidth / 2.0f));
            int tipViewBottom = mSwimmingIconTop;
            mTipViewLayout.layout(tipViewLeft, tipViewBottom - mTipHeight, tipViewLeft + mTipWidth, tipViewBottom);
        }
    }

    private void layoutLapCountingBar() {
        if (mLapCountingBar != null) {
            // Height is computed once and then reused; the bar spans the full device width
            // starting at x 0.
            if (mPoolLengthBarHeight == 0) {
                mPoolLengthBarHeight = (int) (Constants.sDeviceHeight * AUTO_LAP_COUNTING_BAR_HEIGHT_COEFF);
            }
            int barLeft = 0;
            int barTop = mPoolLengthBarTop;
            mLapCountingBar.layout(barLeft, barTop, barLeft + Constants.sDeviceWidth, barTop + mPoolLengthBarHeight);
        }
    }

    private void layoutSwimmingIcon() {
        if (mSwimmingIconView != null) {
            int iconTop = mSwimmingIconTop;
            // Same centering as the tip: 540 - 123.5 = 416.5, truncated to 416 for a 247-wide icon
            // on 1080.
            int iconLeft = (int) ((Constants.sDeviceWidth / 2.0f) - (mIconWidth / 2.0f));
            mSwimmingIconView.layout(iconLeft, iconTop, iconLeft + mIconWidth, iconTop + mIconHeight);
        }
    }

    private void layoutSwimmingTitle() {
        if (mSwimmingTitleView != null) {
            // Sits below the icon by a gap: with iconTop 800 on a 1920-high screen, 800 + 240 + 36
            // = 1076.
            int titleTop = mSwimmingIconTop + mIconHeight + (int) (Constants.sDeviceHeight * SWIMMING_TITLE_VERTICAL_GAP_COEFF);
            // Centered on its own width: 540 - 116 = 424 for a 232-wide title on a 1080 width.
            int titleLeft = (int) ((Constants.sDeviceWidth / 2.0f) - (mTitleWidth / 2.0f));
            mSwimmingTitleView.layout(titleLeft, titleTop, titleLeft + mTitleWidth, titleTop + mTitleHeight);
        }
    }
}

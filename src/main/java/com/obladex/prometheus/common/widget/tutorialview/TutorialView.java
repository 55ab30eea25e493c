/*
 * Draws a dimmed tutorial overlay on top of an activity's window and walks the user through
 * numbered steps, one per tap. show() can record a one-time id, then after a delay adds the
 * overlay to the decor view and hooks layout listeners onto up to five target views. Each listener
 * writes its view's window position and size into fields and a map, which the drawing and
 * tip-layout code read. When the shared counter reaches five, the tip bubbles for the current step
 * are built. onDraw paints the dim layer plus step-specific icons and text, and each tap advances
 * the step, swaps titles, rebuilds the bubbles and detaches the overlay at the end value.
 */
package com.obladex.prometheus.common.widget.tutorialview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.db.chart.Tools;
import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.ImageUtils;
import com.obladex.prometheus.common.utils.TypefaceUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class TutorialView extends RelativeLayout {

    private static final String TAG = "TutorialView";

    /**
     * Step value at which a tap hides the overlay and removes it from the decor view. Starting
     * from step 1, the third tap (1→2→3→4) ends the tutorial.
     */
    public static final int ENDFALG = 4;

    /**
     * Filled by onSizeChanged with the overlay's own size; the layout math uses them as the screen
     * size, and they stay 0 until the first layout.
     */
    private int screenWidth;
    private int screenHeight;
    private Paint paint;
    private Paint firstTextPaint;

    private Paint secondTextPaint;
    private Paint bitmapPaint;


    /**
     * Required: postAllViewMeasureListener registers a listener on it without a null check, unlike
     * the other four targets.
     */
    private View targetView;

    private View secondTargetView;

    private View thirdTargetView;

    private View fourthTargetView;

    private View fifthTargetView;

    /**
     * Holds the fifth target's full bounds in window coordinates rather than a centre point,
     * because drawTodayText aligns text to its left edge and vertical centre.
     */
    private Rect fifthTargetViewBound;

    /**
     * Padding applied on all four sides of every tip TextView the step builders create.
     */
    private int mUnitLeftRightPadding;
    private int mUnitTopBottomPadding;

    private Drawable targetDrawable;

    /**
     * Current tutorial step; it is 0 unless setStep is called before show. Both onDraw and the tip
     * builders switch on it, and each tap adds one.
     */
    private int step;

    private ShowTipsViewInterface callback;

    /**
     * Persists which one-time ids have been shown, so show() can skip the overlay on later calls.
     */
    private StoreUtils showTipsStore;

    private int targetType;
    private String title;
    private String secondTitle;
    private String description;

    private String buttonText;

    private boolean displayOneTime;

    private int circleColor;

    private int titleColor;
    private int displayOneTimeID = 0;

    /**
     * Milliseconds before the overlay is attached and the layout listeners are registered.
     */
    private int delay = 0;

    /**
     * Counts listener reports; updateViewStatus acts only when it reaches exactly 5.
     */
    private AtomicInteger loadingStatus = new AtomicInteger(0);

    /**
     * Centre points of the target views in window coordinates. They stay null until the matching
     * listener runs, and the draw helpers then fall back to (0,0).
     */
    private Point showFirstViewPoints;
    private Point showSecondViewPoints;
    private Point showThirdViewPoints;
    private Point showFourthViewPoints;

    private Point showSixthViewPoints;

    /**
     * Keyed by names such as "third_view_width"; the step layout code unboxes these values, so
     * each key it reads must already have been stored by its listener.
     */
    private HashMap<String, Integer> stepWidthAndHeightKeymap;

    /**
     * Once set, each flag stops its listener from re-measuring; it is set only after the view
     * reports a nonzero width and height.
     */
    boolean isSecondMeasured;
    boolean isMeasured;
    boolean isThirdMeasured;

    boolean isFourthMeasured;

    boolean isFifthMeasured;

    public TutorialView(Context context) {
        super(context);
        init();
    }

    public TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // As a clickable view with a click listener, the overlay takes the taps that land on it,
        // and each tap drives the step advance below.
        setClickable(true);
        // A layout skips its own onDraw unless told otherwise, and the overlay is all drawn there.
        setWillNotDraw(false);
        showTipsStore = new StoreUtils(getContext());

        stepWidthAndHeightKeymap = new HashMap<String, Integer>();
        fifthTargetViewBound = new Rect();
        initPaints();
        mUnitLeftRightPadding = getResources().getDimensionPixelSize(R.dimen.tutorial_unit_left_right_padding);
        mUnitTopBottomPadding = getResources().getDimensionPixelSize(R.dimen.tutorial_unit_top_bottom_padding);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances before navigating, so naviToNextStep sees the new value, e.g. step 1
                // becomes 2 and the step-two tips are built.
                step++;
                naviToNextStep(step);
                if (step == ENDFALG) {
                    // At step 4, naviToNextStep has already run but draws and builds nothing for
                    // this step; the overlay is then hidden and detached. This requires the
                    // context to be an Activity.
                    setVisibility(View.GONE);
                    ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).removeView(TutorialView.this);
                }
            }
        });
    }


    private void initPaints() {
        paint = new Paint();
        paint.setAntiAlias(true);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        // Centre-aligned, so the x passed to drawText is the text's horizontal middle.
        firstTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        firstTextPaint.setTextAlign(Paint.Align.CENTER);
        firstTextPaint.setColor(
                getResources().getColor(R.color.misfitx_progress_main_text_color));
        firstTextPaint.setTextSize(getResources().getDimensionPixelSize(
                R.dimen.misfitx_text_size_2));
        firstTextPaint.setTypeface(TypefaceUtils.getTypeface(getContext()
                , 1));

        secondTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Left-aligned, so drawText's x is where the text starts.
        secondTextPaint.setTextAlign(Paint.Align.LEFT);
        secondTextPaint.setColor(
                getResources().getColor(R.color.misfitx_progress_main_text_color));
        secondTextPaint.setTextSize(getResources().getDimensionPixelSize(
                R.dimen.profile_hightlight_textsize_9));
        secondTextPaint.setTypeface(TypefaceUtils.getTypeface(getContext(), 2));

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The view is a child of the decor view, and these values become the bounds for the tip
        // margins.
        screenWidth = w;
        screenHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The dim layer is painted first so the step's icons and labels appear on top of it.
        drawTransparentBackground(canvas);

        drawViewsByStepType(getStep(), canvas);
    }

    private void drawViewsByStepType(int step, Canvas canvas) {
        switch (step) {
            case 1:
                // Step 1 redraws the activity tab icon at the first target's centre and the label
                // at the second target's centre, so they show through the dim layer.
                drawIcon(canvas, showFirstViewPoints, R.drawable.ic_tab_activity, R.dimen.activity_image_width);
                drawText(canvas, showSecondViewPoints, R.string.activity, true);
                break;
            case 2:
                // Step 2 redraws both toolbar icons at the third and fourth centres and a "today"
                // label inside the fifth target's bounds.
                drawIcon(canvas, showThirdViewPoints, R.drawable.ic_menu_day_light, R.dimen.toolbar_image_width);
                drawIcon(canvas, showFourthViewPoints, R.drawable.ic_menu_bar_graph, R.dimen.toolbar_image_width);
                drawTodayText(canvas);
                break;
            // Any other step, including 3, gets only the dim background; step 3 relies on its tip
            // bubble alone.
            default:
                break;
        }
    }

    private void drawTodayText(Canvas canvas) {
        Paint.FontMetricsInt fontMetricsInt = secondTextPaint.getFontMetricsInt();
        // Centres the text's font box vertically in the bounds. E.g. top 100, bottom 140, metrics
        // top -30, bottom 8: (240 - 8 + 30) / 2 = 131, so the text spans 101 to 139.
        int baseline = (fifthTargetViewBound.bottom + fifthTargetViewBound.top - fontMetricsInt.bottom -
                fontMetricsInt.top) / 2;

        float adjustX = fifthTargetViewBound.left;

        canvas.drawText(getResources().getString(R.string.today), adjustX, baseline, secondTextPaint);

    }

    private void drawText(Canvas canvas, Point showPoints, int stringID, boolean isFirstText) {
        // A null point means the listener has not run yet, so the text falls back to the window
        // origin.
        int third_x = 0;
        int third_y = 0;
        if (showPoints != null) {
            third_x = showPoints.x;
            third_y = showPoints.y;
        }
        if (isFirstText) {
            // First text is upper-cased with the default locale and centred on the point. Its
            // baseline sits 7dp below the centre so the glyphs roughly straddle it.
            canvas.drawText(getResources().getString(stringID).toUpperCase(Locale.getDefault()), third_x, third_y + Tools.fromDpToPx(7), firstTextPaint);
        } else {
            // Second text starts 7dp left of the point, with the same 7dp baseline shift.
            canvas.drawText(getResources().getString(stringID), third_x - Tools.fromDpToPx(7), third_y + Tools.fromDpToPx(7), secondTextPaint);
        }
    }

    private void drawTransparentBackground(Canvas canvas) {
        canvas.drawColor(getResources().getColor(R.color.device_black_opacity_10));
    }

    private void drawIcon(Canvas canvas, Point showPoints, int resID, int dimensID) {
        int second_x = 0;
        int second_y = 0;
        if (showPoints != null) {
            second_x = showPoints.x;
            second_y = showPoints.y;
        }
        // The drawable is converted and scaled to a square of the given dimension on every draw
        // call; filtering is off.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(ImageUtils.convertToBitmapFromDrawable(getResources().getDrawable(resID)),
                getResources().getDimensionPixelOffset(dimensID), getResources().getDimensionPixelOffset(dimensID), false);
        // Top-left corner is placed 10dp up and left of the target centre, which roughly overlays
        // an icon of about 20dp on the target.
        canvas.drawBitmap(scaledBitmap, second_x - Tools.fromDpToPx(10), second_y - Tools.fromDpToPx(10), bitmapPaint);
    }


    public void show(final Activity activity) {
        // The overlay is skipped only when one-time mode is on and the store already holds this
        // id.
        if (isDisplayOneTime() && showTipsStore.hasShown(
                getDisplayOneTimeID())) {
            // Removing from the decor view casts the context to Activity, so this view must be
            // created with an Activity context.
            setVisibility(View.GONE);
            ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).removeView(TutorialView.this);

        } else {
            // The id is stored before the overlay appears, so a second show() call with the same
            // id takes the skip branch even if this one is never completed.
            if(isDisplayOneTime()) {
                showTipsStore.storeShownId(getDisplayOneTimeID());
            }
            step = getStep();
            postAllViewMeasureListener(activity);
        }
    }

    private void postAllViewMeasureListener(final Activity activity) {
        // Every runnable is posted with the same delay, in this order. This one adds the overlay
        // to the window before the other listeners are registered, and the add triggers the layout
        // pass they wait for.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) activity.getWindow().getDecorView()).addView(TutorialView.this);
                setVisibility(View.VISIBLE);
                Animation fadeInAnimation = AnimationUtils.loadAnimation(
                        getContext(), R.anim.fade_in);
                startAnimation(fadeInAnimation);
                // Listening on the target's tree catches the layout after the overlay is added,
                // when window positions are final.
                ViewTreeObserver viewTreeObserver = targetView.getViewTreeObserver();
                viewTreeObserver
                        .addOnGlobalLayoutListener(onFirstViewGlobalLayoutListener);
            }
        }, getDelay());

        // A null optional target gets no listener, so it never adds to the counter in
        // updateViewStatus.
        if (secondTargetView != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewTreeObserver viewTreeObserver = secondTargetView.getViewTreeObserver();
                    viewTreeObserver
                            .addOnGlobalLayoutListener(onSecondGlobalLayoutListener);
                }
            }, getDelay());
        }
        if (thirdTargetView != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewTreeObserver viewTreeObserver = thirdTargetView.getViewTreeObserver();
                    viewTreeObserver
                            .addOnGlobalLayoutListener(onThirdViewGlobalLayoutListener);
                }
            }, getDelay());
        }

        if (fourthTargetView != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewTreeObserver viewTreeObserver = fourthTargetView.getViewTreeObserver();
                    viewTreeObserver
                            .addOnGlobalLayoutListener(onFourthViewGlobalLayoutListener);
                }
            }, getDelay());
        }

        if (fifthTargetView != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewTreeObserver viewTreeObserver = fifthTargetView.getViewTreeObserver();
                    viewTreeObserver
                            .addOnGlobalLayoutListener(onFifthViewGlobalLayoutListener);
                }
            }, getDelay());
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener onSecondGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            if (!isSecondMeasured) {
                // The flag is set only for a nonzero size. A zero-size view still records its
                // point and counts again on each later layout pass until it has a size.
                if (secondTargetView.getHeight() > 0 && secondTargetView.getWidth() > 0) {
                    isSecondMeasured = true;
                }
                int[] location = new int[2];
                secondTargetView.getLocationInWindow(location);

                // Centre in window coordinates; the overlay fills the decor view at the window
                // origin, so these also serve as overlay coordinates. E.g. location (40, 1700),
                // size 120x60 gives (100, 1730).
                int x = location[0] + secondTargetView.getWidth() / 2;
                int y = location[1] + secondTargetView.getHeight() / 2;
                Point p = new Point(x, y);
                showSecondViewPoints = p;

                // The second target's height feeds the step-one container's top margin.
                stepWidthAndHeightKeymap.put("second_view_width", secondTargetView.getWidth());
                stepWidthAndHeightKeymap.put("second_view_height", secondTargetView.getHeight());

                // Each pass with the flag still false adds one to the shared counter.
                updateViewStatus();
            }

        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener onFirstViewGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {

            // Same pattern as the second listener: measure, store centre and size, count.
            if (!isMeasured) {
                if (targetView.getHeight() > 0 && targetView.getWidth() > 0) {
                    isMeasured = true;
                }
                int[] location = new int[2];
                targetView.getLocationInWindow(location);

                int x = location[0] + targetView.getWidth() / 2;
                int y = location[1] + targetView.getHeight() / 2;

                // The first target's width and height set the step-one container's margins.
                stepWidthAndHeightKeymap.put("first_view_width", targetView.getWidth());
                stepWidthAndHeightKeymap.put("first_view_height", targetView.getHeight());

                Point p = new Point(x, y);
                showFirstViewPoints = p;

                updateViewStatus();

            }

        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener onThirdViewGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // The third target's centre anchors step two's left bubble and its icon drawing; its
            // width is reused in the step-two and step-three right margins.
            if (!isThirdMeasured) {
                if (thirdTargetView.getHeight() > 0 && thirdTargetView.getWidth() > 0) {
                    isThirdMeasured = true;
                }
                int[] location = new int[2];
                thirdTargetView.getLocationInWindow(location);

                int x = location[0] + thirdTargetView.getWidth() / 2;
                int y = location[1] + thirdTargetView.getHeight() / 2;
                Point p = new Point(x, y);
                showThirdViewPoints = p;

                stepWidthAndHeightKeymap.put("third_view_width", thirdTargetView.getWidth());
                stepWidthAndHeightKeymap.put("third_view_height", thirdTargetView.getHeight());

                updateViewStatus();
            }

        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener onFourthViewGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // The fourth target's centre anchors the right-hand bubbles of steps two and three.
            if (!isFourthMeasured) {
                if (fourthTargetView.getHeight() > 0 && fourthTargetView.getWidth() > 0) {
                    isFourthMeasured = true;
                }
                int[] location = new int[2];
                fourthTargetView.getLocationInWindow(location);

                int x = location[0] + fourthTargetView.getWidth() / 2;
                int y = location[1] + fourthTargetView.getHeight() / 2;
                Point p = new Point(x, y);
                showFourthViewPoints = p;

                stepWidthAndHeightKeymap.put("fourth_view_width", fourthTargetView.getWidth());
                stepWidthAndHeightKeymap.put("fourth_view_height", fourthTargetView.getHeight());

                updateViewStatus();
            }

        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener onFifthViewGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            if (!isFifthMeasured) {
                if (fifthTargetView.getHeight() > 0 && fifthTargetView.getWidth() > 0) {
                    isFifthMeasured = true;
                }
                int[] location = new int[2];
                fifthTargetView.getLocationInWindow(location);

                // Keeps the top-left corner rather than the centre, so the bounds rectangle below
                // can be built from it.
                int x = location[0];
                int y = location[1];
                // The rectangle is reused in place, so each pass overwrites the previous bounds.
                fifthTargetViewBound.set(x, y, x + fifthTargetView.getWidth(), y + fifthTargetView.getHeight());

                stepWidthAndHeightKeymap.put("fifth_view_width", fifthTargetView.getWidth());
                stepWidthAndHeightKeymap.put("fifthview_height", fifthTargetView.getHeight());

                updateViewStatus();
            }

        }
    };


    // Tips are built once all five target views have reported their layout.
    private void updateViewStatus() {
        // The exact match builds the tips once; calls that push the counter past 5 do nothing.
        // E.g. five listeners each report once: the fifth call builds the tips, and a later sixth
        // call is ignored.
        if (loadingStatus.incrementAndGet() == 5) {
            // Forces onDraw to repaint icons and labels at the newly recorded points.
            invalidate();
            createTipsViewByStep(step);
        }
    }

    private void createTipsViewByStep(int step) {
        // Step 3 is reached only through taps, since show() builds at most the starting step's
        // tips.
        switch (step) {
            case 1:
                createStepOneTipsView();
                break;
            case 2:
                createStepTwoTipsView();
                break;
            case 3:
                createStepThreeTipsView();
                break;
            default:
                break;
        }
    }

    private void createStepThreeTipsView() {
        // Clears the previous step's bubbles so only one step's container is on screen.
        removeAllViews();
        RelativeLayout tipsStepThreeRelativeLayout = new RelativeLayout(getContext());
        addStepThreeOfTextView(tipsStepThreeRelativeLayout);
        setTipContainerParamsByStep(tipsStepThreeRelativeLayout, step);
        addView(tipsStepThreeRelativeLayout);
    }

    private void addStepThreeOfTextView(RelativeLayout tipsStepThreeRelativeLayout) {
        TextView stepThreeTipTextview = new TextView(getContext());
        // Caps the width so long tip text wraps inside the bubble background.
        stepThreeTipTextview.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.tutorial_one_three_unit_max_width));
        stepThreeTipTextview.setText(getTitle());
        stepThreeTipTextview.setPadding(mUnitLeftRightPadding, mUnitTopBottomPadding, mUnitLeftRightPadding, mUnitTopBottomPadding);
        initTextViewStyle(stepThreeTipTextview, getResources().getDrawable(R.drawable.ic_onboarding_sync_tip));
        tipsStepThreeRelativeLayout.addView(stepThreeTipTextview);
        RelativeLayout.LayoutParams threeTextViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        threeTextViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Uses the same right margin as step two's right bubble, placing the sync tip's right edge
        // near the fourth target. The map must already hold "third_view_width".
        threeTextViewLayoutParams.setMargins(0, 0, screenWidth - showFourthViewPoints.x - stepWidthAndHeightKeymap.get("third_view_width") / 2, 0);
        stepThreeTipTextview.setLayoutParams(threeTextViewLayoutParams);
    }

    private void initTextViewStyle(TextView targetTextview, Drawable drawable) {
        // A title colour of 0 counts as unset, and the text falls back to white.
        if (getTitleColor() != 0) {
            targetTextview.setTextColor(getTitleColor());
        } else {
            targetTextview.setTextColor(getResources().getColor(android.R.color.white));
        }
        TypefaceUtils.applyTypeface(targetTextview, 0);
        // The single-argument setTextSize takes scaled pixels, so this is 11sp.
        targetTextview.setTextSize(11);
        targetTextview.setGravity(Gravity.CENTER);
        // The drawable becomes the bubble shape behind the padded text.
        targetTextview.setBackground(drawable);
    }

    private void createStepOneTipsView() {
        removeAllViews();
        RelativeLayout tipsStepOneRelativeLayout = new RelativeLayout(getContext());
        addStepOneOfTextView(tipsStepOneRelativeLayout);
        setTipContainerParamsByStep(tipsStepOneRelativeLayout, step);
        addView(tipsStepOneRelativeLayout);
    }

    /**
     * Sets no layout params on the text view; its position comes entirely from the container
     * margins set for step one.
     */
    private void addStepOneOfTextView(RelativeLayout tipsStepOneRelativeLayout) {
        TextView stepOneTipTextView = new TextView(getContext());
        stepOneTipTextView.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.tutorial_one_three_unit_max_width));
        stepOneTipTextView.setText(getTitle());
        stepOneTipTextView.setPadding(mUnitLeftRightPadding, mUnitTopBottomPadding, mUnitLeftRightPadding, mUnitTopBottomPadding);
        initTextViewStyle(stepOneTipTextView, getResources().getDrawable(R.drawable.ic_onboarding_activity_tip));

        tipsStepOneRelativeLayout.addView(stepOneTipTextView);

    }

    private void createStepTwoTipsView() {
        removeAllViews();
        RelativeLayout tipsStepTwoRelativeLayout = new RelativeLayout(getContext());
        addStepTwoOfFirstTextView(tipsStepTwoRelativeLayout);
        // Both bubbles go in one container so setTipContainerParamsByStep positions them together
        // vertically.
        addStepTwoOfSecondTextView(tipsStepTwoRelativeLayout);
        setTipContainerParamsByStep(tipsStepTwoRelativeLayout, step);
        addView(tipsStepTwoRelativeLayout);
    }


    private void setTipContainerParamsByStep(RelativeLayout tipsRelativeLayout, int step) {
        // Default used for any step the switch does not match, and kept for steps 1 and 2 when
        // their condition fails.
        RelativeLayout.LayoutParams paramsTexts = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        switch (step) {
            case 1:
                // Reads both first and second points and map entries, so all must be recorded
                // before step 1 tips are built.
                if (screenHeight / 2 > showFirstViewPoints.y || screenHeight > showSecondViewPoints.y) {
                    paramsTexts = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    // E.g. first centre y 1800, first height 60, second height 40, 20dp = 60px:
                    // 1800 - 120 - 80 + 60 = 1660. The bubble sits above the targets.
                    paramsTexts.topMargin = (int) (showFirstViewPoints.y - stepWidthAndHeightKeymap.get("first_view_height") * 2 - stepWidthAndHeightKeymap.get("second_view_height") * 2 + Tools.fromDpToPx(20));
                    // E.g. first centre x 200, width 50: 200 - 200 = 0. Wider targets or a smaller
                    // x make this margin negative.
                    paramsTexts.leftMargin = showFirstViewPoints.x - stepWidthAndHeightKeymap.get("first_view_width") * 4;
                }
                break;
            case 2:
                if (screenHeight / 2 > showThirdViewPoints.y || screenHeight > showFourthViewPoints.y) {
                    paramsTexts = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    // The container starts a fixed 100 pixels below the third target's centre.
                    paramsTexts.topMargin = showThirdViewPoints.y + 100;
                    paramsTexts.width = screenWidth;
                }
                break;
            case 3:
                paramsTexts = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // Step 3 ignores the target positions and uses a fixed top margin from resources.
                paramsTexts.topMargin = getResources().getDimensionPixelOffset(R.dimen.tutorial_top_margin);
                paramsTexts.width = screenWidth;
                break;

        }
        // Applied after the bubbles are added, but before the container is attached to the
        // overlay.
        tipsRelativeLayout.setLayoutParams(paramsTexts);
    }

    private void addStepTwoOfSecondTextView(RelativeLayout tipsRelativeLayout) {
        TextView secondTextView = new TextView(getContext());
        secondTextView.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.tutorial_first_second_unit_max_width));
        secondTextView.setText(getSecondTitle());
        secondTextView.setPadding(mUnitLeftRightPadding, mUnitTopBottomPadding, mUnitLeftRightPadding, mUnitTopBottomPadding);
        initTextViewStyle(secondTextView, getResources().getDrawable(R.drawable.ic_onbarding_intensity_tip));
        RelativeLayout.LayoutParams secondTextViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        secondTextViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Right margin from the screen edge to the fourth centre plus half the third width. E.g.
        // 1080 - 1000 - 96/2 = 32.
        secondTextViewLayoutParams.setMargins(0, 0, screenWidth - showFourthViewPoints.x - stepWidthAndHeightKeymap.get("third_view_width") / 2, 0);
        secondTextView.setLayoutParams(secondTextViewLayoutParams);
        tipsRelativeLayout.addView(secondTextView);

    }

    private void addStepTwoOfFirstTextView(RelativeLayout texts_layout) {
        TextView firstTextView = new TextView(getContext());
        firstTextView.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.tutorial_first_second_unit_max_width));
        firstTextView.setText(getTitle());
        firstTextView.setPadding(mUnitLeftRightPadding, mUnitTopBottomPadding, mUnitLeftRightPadding, mUnitTopBottomPadding);
        initTextViewStyle(firstTextView, getResources().getDrawable(R.drawable.ic_onboarding_day_change_tip));
        RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The left margin equals the third target's left edge, since centre x minus half its
        // width. E.g. 300 - 96/2 = 252.
        textViewLayoutParams.setMargins(showThirdViewPoints.x - stepWidthAndHeightKeymap.get("third_view_width") / 2, 0, 0, 0);
        firstTextView.setLayoutParams(textViewLayoutParams);
        texts_layout.addView(firstTextView);
    }


    /**
     * Must be set before show(); the first listener is always attached to this view.
     */
    public void setTarget(View v) {
        targetView = v;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public boolean isDisplayOneTime() {
        return displayOneTime;
    }

    public void setDisplayOneTime(boolean displayOneTime) {
        this.displayOneTime = displayOneTime;
    }

    public void setCallback(ShowTipsViewInterface callback) {
        this.callback = callback;
    }

    public ShowTipsViewInterface getCallback() {
        return callback;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getDisplayOneTimeID() {
        return displayOneTimeID;
    }

    public void setDisplayOneTimeID(int displayOneTimeID) {
        this.displayOneTimeID = displayOneTimeID;
    }

    public int getTitleColor() {
        return titleColor;
    }

    /**
     * Set before show() to choose the starting step; a tap also sets it through naviToNextStep.
     */
    public void setStep(int step) {
        this.step = step;
    }

    public int getStep() {
        return step;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getSecondTitle() {
        return secondTitle;
    }

    public void setSecondTitle(String secondTitle) {
        this.secondTitle = secondTitle;
    }

    public void setSecondTargetView(View secondTargetView) {
        this.secondTargetView = secondTargetView;
    }

    public void setThirdTargetView(View thirdTargetView) {
        this.thirdTargetView = thirdTargetView;
    }

    public void setFourthTargetView(View fourthTargetView) {
        this.fourthTargetView = fourthTargetView;
    }

    public void setFifthTargetView(View fifthTargetView) {
        this.fifthTargetView = fifthTargetView;
    }

    /**
     * The titles are updated before the tips are rebuilt, because the step builders read getTitle
     * and getSecondTitle.
     */
    private void naviToNextStep(int step) {
        setStep(step);
        invalidate();
        setTitles(step);
        createTipsViewByStep(step);
    }

    /**
     * Step 2 needs two bubble texts and step 3 reuses the first title for its single bubble; other
     * steps keep whatever titles were set.
     */
    private void setTitles(int step) {
        switch (step) {
            case 2:
                setTitle(getResources().getString(R.string.tutorial_left_icon_tips));
                setSecondTitle(getResources().getString(R.string.tutorial_right_icon_tips));
                break;
            case 3:
                setTitle(getResources().getString(R.string.tutorial_sync_tips));
                break;
        }
    }
}

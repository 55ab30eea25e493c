/*
 * Draws a daily activity chart, painted in three layers. The first is an optional goal marker: a
 * vertical line plus an icon at a fraction of the width. The second is five vertical grid lines
 * that fade towards the top. The third is one bar per data column, or centred placeholder text
 * when there is no data. The constructor creates the reusable RectF before init; init first runs
 * the base attribute reading, then builds the goal paints and reads this view's colours.
 * onSizeChanged sets the right-hand clamp for the goal icon, and drawGraph reads it.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.db.chart.Tools;
import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.CollectionUtils;

public class EvlariaActivityGraphView extends EvlariaAbsGraphView {

    private static final String TAG = "GraphView";

    /**
     * Side of the square goal icon in dp. The same value sizes the scaled bitmap and sets the
     * right-hand clamp in onSizeChanged.
     */
    private static final int GOAL_PIC_SIZE_DP = 21;

    // layout related
    private RectF mTmpRectF;
    private int mActivityColor;
    private int mGridLineColor;

    private int mGridLineStartColor;
    private int mGridLineEndColor;

    /**
     * Fraction of the width, multiplied by layoutWidth when drawing: 0.5 on a 400 px view puts the
     * line at x = 200. The value 0 draws neither the line nor the icon.
     */
    private float goalXAxisPostion;

    private float goalPicLeftLimit;

    private Paint goalLinePaint;
    private Paint goalPicPaint;

    public EvlariaActivityGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mTmpRectF = new RectF();
        init(context, attrs);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        goalLinePaint = new Paint();
        goalLinePaint.setStyle(Paint.Style.FILL);
        goalLinePaint.setColor(getResources().getColor(R.color.white));
        // Alpha 128 makes the white goal line about half transparent.
        goalLinePaint.setAlpha(128);
        goalLinePaint.setStrokeWidth(Tools.fromDpToPx(1));
        goalPicPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        goalPicPaint.setDither(true);

        // With null attrs, both colours stay 0 (transparent) until setActivityColor or
        // setGridLineColor is called.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EvlariaActivityGraphView);
            mActivityColor = ta.getColor(R.styleable.EvlariaActivityGraphView_activityColor, ContextCompat.getColor(getContext(), R.color.color_activity));
            mGridLineColor =
                    ta.getColor(R.styleable.EvlariaActivityGraphView_gridLineActivityColor, ContextCompat.getColor(getContext(), R.color.color_graph_daily_grid_line_activity));
            ta.recycle();
        }
    }

    public void setActivityColor(@ColorInt int activityColor) {
        this.mActivityColor = activityColor;
        invalidate();
    }

    public void setGridLineColor(@ColorInt int gridLineColor) {
        this.mGridLineColor = gridLineColor;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != 0) {
            // Rightmost x for the icon so it stays inside the view, e.g. width 300 px with a 42 px
            // icon gives 258; clamped at 0 for narrow views.
            goalPicLeftLimit = Math.max(0, w - Tools.fromDpToPx(GOAL_PIC_SIZE_DP));
        }
    }

    @Override
    protected void drawGraph(Canvas canvas) {
        if (goalXAxisPostion != 0f) {
            // draw vertical goal line
            canvas.drawLine(goalXAxisPostion * layoutWidth, Tools.fromDpToPx(10.5f), goalXAxisPostion * layoutWidth, layoutHeight, goalLinePaint);

            // draw goal icon
            Bitmap srcBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_activity_graph_goal);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(srcBitmap, (int) Tools.fromDpToPx(GOAL_PIC_SIZE_DP), (int) Tools.fromDpToPx(GOAL_PIC_SIZE_DP), false);
            // Shifts left by half the icon width to centre the icon on the line, then clamps the x
            // to the range from 0 to goalPicLeftLimit. With a goal at x = 10 and a 42 px icon, 10
            // − 21 gives −11, which clamps to 0.
            canvas.drawBitmap(scaledBitmap, Math.min(Math.max(0, goalXAxisPostion * layoutWidth - Tools.fromDpToPx(10.5f)), goalPicLeftLimit), 0, goalPicPaint);
        }

        int startXPosition = 0;

        mGridLineStartColor = mGridLineColor;
        // Same RGB at alpha 10. The gradient runs from this colour at y = 0 to the full colour at
        // the bottom, so the lines fade towards the top.
        mGridLineEndColor = Color.argb(10, Color.red(mGridLineColor), Color.green(mGridLineColor), Color.blue(mGridLineColor));

        // Places lines at 0, s, 2s, 3s and 4s, where s = (layoutWidth − columnPadding) / 4 in
        // integer division. For a width of 401 and padding of 1, s is 100, giving lines at 0 to
        // 400.
        for (int i = 0; i < 5; i++) {
            Shader shader = new LinearGradient(startXPosition, 0, startXPosition, layoutHeight, mGridLineEndColor, mGridLineStartColor, Shader.TileMode.MIRROR);
            linePaint.setShader(shader);
            canvas.drawLine(startXPosition, 0, startXPosition, layoutHeight, linePaint);
            startXPosition += (layoutWidth - columnPadding) / 4;
        }

        // The placeholder text takes the grid colour, overriding the colour set in the base init.
        emptyPaint.setColor(mGridLineColor);
        // Null data and an empty point list both show the same text. Centre alignment and a
        // baseline at half the height put it mid-canvas.
        if (graphData == null) {
            final int startX = canvas.getWidth() / 2;
            final int startY = canvas.getHeight() / 2;
            canvas.drawText(getResources().getString(R.string.empty_activity_text), startX, startY, emptyPaint);
        } else if (CollectionUtils.isEmpty(graphData.getUnscaledPoints())) {
            final int startX = canvas.getWidth() / 2;
            final int startY = canvas.getHeight() / 2;
            canvas.drawText(getResources().getString(R.string.empty_activity_text), startX, startY, emptyPaint);
        } else {
            int margin = getResources().getDimensionPixelOffset(R.dimen.fragment_padding_base_back_3);
            // Caps the tallest scaled bar at the height minus the margin, leaving a gap at the
            // top.
            graphData.setMaxHeight(layoutHeight - margin);

            int nColumns = graphData.getNumberOfElements();
            int totalPadding = (nColumns - 1) * columnPadding;

            // Drawing columns
            // padding sits between columns only, columns number will be divider
            int columnDivisor = nColumns;
            // Padding lies only between columns: width = (layoutWidth − (n − 1) × padding) / n.
            // For 300 px, 24 columns and 2 px padding, that is (300 − 46) / 24, about 10.58 px.
            float columnWidth = (layoutWidth - totalPadding) / ((float) columnDivisor);

            // Drawing data columns
            int nColumnsWithData = graphData.getNumberOfElementsHavingData();

            float startPos = 0;
            RectF rect = mTmpRectF;

            dataPaint.setColor(mActivityColor);
            // Draws only the first nColumnsWithData columns from the left, so the remaining
            // columns stay empty.
            for (int i = 0; i < nColumnsWithData; i++) {
                // Adding zeroDataHeight lets a zero value still show a stub. The sum is truncated
                // to int before the top edge is set.
                int scaledHeight = (int) graphData.getScaledHeight(i) + zeroDataHeight;
                rect.set(startPos, layoutHeight - scaledHeight, startPos + columnWidth, layoutHeight);
                canvas.drawRect(rect, dataPaint);
                // The next left edge is computed from the index rather than by adding to a running
                // total, so float rounding does not pile up across columns.
                startPos = (columnPadding + columnWidth) * (i + 1);
            }
        }
    }

    public float getGoalXAxisPostion() {
        return goalXAxisPostion;
    }

    /**
     * The new value shows on the next draw pass, such as one started by setGraphData or a colour
     * setter.
     */
    public void setGoalXAxisPostion(float goalXAxisPostion) {
        this.goalXAxisPostion = goalXAxisPostion;
    }
}

/*
 * Base for custom graph views: a subclass constructor must call init, because the base constructor
 * does not, and init reads the styled attributes and builds the data, line and empty-text paints.
 * onSizeChanged records the view size in layoutWidth and layoutHeight. onDraw hands the canvas to
 * the subclass's drawGraph. setGraphData swaps in new data and invalidates, so drawGraph runs
 * again with it.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.TypefaceUtils;
import com.obladex.prometheus.ui.home.uidata.ActivityGraphData;

public abstract class EvlariaAbsGraphView extends View {

    private static final int DEFAULT_HEIGHT = 0;
    private static final int DEFAULT_PADDING = 1;

    protected ActivityGraphData graphData;

    // data related painters
    protected Paint dataPaint;
    protected Paint linePaint;
    protected Paint emptyPaint;

    // layout related
    protected int layoutWidth;
    protected int layoutHeight;
    protected int zeroDataHeight;
    protected int columnPadding;

    public EvlariaAbsGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reads the ActivityGraphView styleable. dataColor defaults to 0, which is fully transparent.
     * zeroDataHeight defaults to 0 px and columnPadding to 1 px. Both dimensions are truncated to
     * int.
     */
    protected void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ActivityGraphView);
        int dataColor1Id = ta.getColor(R.styleable.ActivityGraphView_dataColor, 0);
        zeroDataHeight = (int) ta.getDimension(R.styleable.ActivityGraphView_zeroDataHeight, DEFAULT_HEIGHT);
        columnPadding = (int) ta.getDimension(R.styleable.ActivityGraphView_columnPadding, DEFAULT_PADDING);
        ta.recycle();

        // Until init runs, all three paints are null, so any draw before init would fail.
        dataPaint = new Paint();
        dataPaint.setStyle(Paint.Style.FILL);
        dataPaint.setColor(dataColor1Id);

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);

        emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        emptyPaint.setTextAlign(Paint.Align.CENTER);
        emptyPaint.setColor(getResources().getColor(R.color.misfitx_progress_main_text_color));
        emptyPaint.setTextSize(getResources().getDimension(R.dimen.evlaria_text_size));
        emptyPaint.setTypeface(TypefaceUtils.getTypeface(context, 1));
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutWidth = w;
        layoutHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGraph(canvas);
    }

    /**
     * Runs on every onDraw. layoutWidth and layoutHeight stay 0 until the first onSizeChanged, so
     * an implementation sees a zero size before layout.
     */
    protected abstract void drawGraph(Canvas canvas);

    /**
     * Keeps the reference rather than a copy, then schedules a redraw. A null value is accepted
     * here and is left for drawGraph to handle.
     */
    public void setGraphData(ActivityGraphData graphData, boolean isActivityType) {
        this.graphData = graphData;
        invalidate();
    }
}

/*
 * Draws five vertical gradient grid lines, then either a centred empty-state message or one
 * bottom-aligned bar for each element that has data. The sizes, paints and graphData come from
 * EvlariaAbsGraphView, and the bar pass also sets the model's maximum height.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.CollectionUtils;

/**
 * Sleep graph with vertical grid lines and an empty-state message when there is no data.
 */
public class EvlariaSleepEmptyGraphView extends EvlariaAbsGraphView {

    private static final String TAG = "GraphView";

    private RectF mTmpRectF = new RectF();

    public EvlariaSleepEmptyGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @Override
    protected void drawGraph(Canvas canvas) {

        // The step is (layoutWidth - columnPadding) / 4, and positionX is an int, so each step is
        // truncated: a width of 300 with padding 10 puts lines at 0, 72, 144, 216 and 288.
        int positionX = 0;
        for (int i = 0; i < 5; i++) {
            // Each line gets its own vertical gradient between the two white resource colours,
            // spanning the full height.
            linePaint.setShader(new LinearGradient(positionX, 0, positionX, layoutHeight,
                    getResources().getColor(R.color.gradient_color_white7),
                    getResources().getColor(R.color.gradient_color_white1),
                    Shader.TileMode.MIRROR));
            canvas.drawLine(positionX, 0, positionX, layoutHeight, linePaint);
            positionX += (layoutWidth - columnPadding) / 4;
        }

        // A null model and a model with no points both show the empty text, drawn after the grid
        // lines.
        if (graphData == null) {
            int centerX = canvas.getWidth() / 2;
            int centerY = canvas.getHeight() / 2;
            canvas.drawText(getResources().getString(R.string.empty_sleep_text), centerX, centerY, emptyPaint);
            return;
        }

        if (CollectionUtils.isEmpty(graphData.getUnscaledPoints())) {
            int centerX = canvas.getWidth() / 2;
            int centerY = canvas.getHeight() / 2;
            canvas.drawText(getResources().getString(R.string.empty_sleep_text), centerX, centerY, emptyPaint);
        } else {
            int topPabckgroundPadding = getResources().getDimensionPixelOffset(R.dimen.fragment_padding_base_back_3);
            // The bar height is capped below the view height by the top padding, and this is set
            // before any scaled height is read.
            graphData.setMaxHeight(layoutHeight - topPabckgroundPadding);
            int nElements = graphData.getNumberOfElements();
            int totalPadding = (nElements - 1) * columnPadding;
            // The divisor is the element count, so n bars and n - 1 gaps fill the width. For example,
            // width 300, 4 elements and padding 10 give (300 - 30) / 4 = 67.5.
            int divideBy = nElements;
            float baseWidth = ((layoutWidth - totalPadding) / ((float) divideBy));
            float left = 0;
            // Bars are drawn only for elements that have data, but the width is split over all
            // elements, so trailing elements without data leave blank space on the right.
            int size = graphData.getNumberOfElementsHavingData();
            RectF rectF = mTmpRectF;
            for (int i = 0; i < size; i++) {
                // zeroDataHeight is added to every bar, so a value of zero still shows a stub of
                // that height.
                int scaledHeight = (int) graphData.getScaledHeight(i) + zeroDataHeight;
                rectF.set(left, layoutHeight - scaledHeight, left + baseWidth, layoutHeight);
                canvas.drawRect(rectF, dataPaint);
                // The left edge comes from the index rather than a running sum: with a base width
                // of 67.5 and padding 10, the second bar starts at 77.5.
                left = (baseWidth + columnPadding) * (i + 1);
            }
        }

    }
}

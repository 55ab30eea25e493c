/*
 * Draws EvlariaLineChartView into a real bitmap and checks that the highest point of the first
 * series lands at the top-left border. It then taps that spot and reads the tooltip text the chart
 * adds.
 */
package com.obladex.prometheus.common.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.db.chart.Tools;
import com.obladex.prometheus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/**
 * Native graphics mode makes the canvas draw real pixels, so getPixel can read the line colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EvlariaLineChartViewTest {

    @Test
    public void tapOnTheDrawnTopPointOpensItsTooltip() {
        Application app = RuntimeEnvironment.getApplication();
        EvlariaLineChartView view = new EvlariaLineChartView(app);
        float[] none = new float[7];
        Arrays.fill(none, -1);
        // Only the first series holds positive values, so its 3000 is the largest value given to
        // the chart.
        view.setGraphData(new String[]{"M", "T", "W", "T", "F", "S", "S"}, 1,
                Arrays.asList(new float[]{3000, 500, 800, 200, 900, 100, 600}, none, none),
                new double[]{1000, 480, 150}, 0, 0);
        view.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // An exact measure and layout give the view the bitmap's 700 by 400 size, so drawn pixels
        // and touch coordinates share one frame.
        view.layout(0, 0, 700, 400);
        Bitmap bitmap = Bitmap.createBitmap(700, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        // The highest value is the chart's top, so the first point sits in the top left corner,
        // inside the 5 dp border.
        int corner = (int) Tools.fromDpToPx(5);
        assertEquals(ContextCompat.getColor(app, R.color.color_graph_line_activity), bitmap.getPixel(corner, corner));
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap on the first point.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, corner, corner, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, corner, corner, 0));

        ViewGroup chart = (ViewGroup) view.findViewById(R.id.misfitx_linechart);
        assertEquals("3000pts", ((TextView) chart.getChildAt(0)).getText().toString());
    }
}

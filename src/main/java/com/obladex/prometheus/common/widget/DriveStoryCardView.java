/*
 * Story card that places a DriveChartView in the base card's content and, on refresh, either fills
 * the chart from a DriveUIData or shows a loading text in its place. The base class handles the
 * header, footer, number layer and no-data flags; this class adds only the chart part.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.ui.home.uidata.DriveUIData;

public class DriveStoryCardView extends AbstractStoryCardView {
    private TextView loadingTextView;
    private DriveChartView driveChartView;

    public DriveStoryCardView(Context context) {
        super(context);
    }

    public DriveStoryCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void inflateView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The base layout must be inflated first so that the content layout looked up below
        // exists.
        super.inflateView(context);
        // The chart goes first in the card's content, above the numbers.
        ViewGroup content = (ViewGroup) findViewById(R.id.story_card_abstract_linear_layout);
        // Inflating against the parent without attaching lets the child take that parent's layout
        // params, and the explicit addView then inserts it at index 0.
        content.addView(inflater.inflate(R.layout.misfitx_story_drive_card_layout, content, false), 0);
    }

    @Override
    protected void setupViews(Context context, AttributeSet attrs) {
        super.setupViews(context, attrs);
        // Both lookups need the chart layout already added by inflateView; otherwise they return
        // null.
        driveChartView = (DriveChartView) findViewById(R.id.drive_card_chart_view);
        loadingTextView = (TextView) findViewById(R.id.drive_card_chart_loading_tv);
    }

    /**
     * driveUIData must not be null, because it is read right after the base refresh.
     */
    public void refresh(int headerColorResId, DriveUIData driveUIData, boolean showNumberLayer,
        boolean showEditButton, boolean showFooter, boolean showHeader, boolean showNoData) {
        super.refresh(headerColorResId, showNumberLayer, showEditButton, showFooter,
                showHeader, showNoData);
        refreshLineChartView(driveUIData);
    }

    private void refreshLineChartView(DriveUIData driveUIData) {
        // The labels alone decide the state. Non-null labels show the chart with fresh data and
        // hide the loading text. Null labels do the reverse and leave the chart's earlier data in
        // place.
        if (driveUIData.getDriveLabels() != null) {
            loadingTextView.setVisibility(GONE);
            driveChartView.setVisibility(VISIBLE);
            driveChartView.setGraphData(driveUIData.getDriveLabels(),
                driveUIData.getLabelColorResId(), driveUIData.getLabelInterval(),
                driveUIData.getLineValues(), driveUIData.getLineColorResId(),
                driveUIData.getThresholdValue(), driveUIData.getThresholdLineColorResId(),
                driveUIData.getTopValue());
        } else {
            loadingTextView.setVisibility(VISIBLE);
            driveChartView.setVisibility(GONE);
        }
    }
}

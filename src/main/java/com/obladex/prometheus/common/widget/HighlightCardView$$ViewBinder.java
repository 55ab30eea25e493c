/*
 * Binds HighlightCardView's view fields from a view hierarchy and clears them again. bind looks up
 * each required view by resource ID in source, casts it to the field's type and assigns it, then
 * loads the goal-met drawable from the source's resources; unbind nulls the view fields.
 * HighlightCardView.init depends on bind having run, because it calls setBounds on that drawable
 * right after binding.
 */
package com.obladex.prometheus.common.widget;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obladex.prometheus.R;

public class HighlightCardView$$ViewBinder<T extends HighlightCardView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup before its cast and assignment.
        View view;
        // findRequiredView throws an exception naming the given field when the ID is absent from
        // source, so every listed view must exist in the inflated layout.
        view = finder.findRequiredView(source, R.id.tv_best_day_point, "field 'mBestDayPointTv'");
        target.mBestDayPointTv = finder.castView(view, R.id.tv_best_day_point, "field 'mBestDayPointTv'");
        view = finder.findRequiredView(source, R.id.tv_goal_met, "field 'mGoalMetTv'");
        target.mGoalMetTv = finder.castView(view, R.id.tv_goal_met, "field 'mGoalMetTv'");
        view = finder.findRequiredView(source, R.id.tv_best_strike, "field 'mBestStrikeTv'");
        target.mBestStrikeTv = finder.castView(view, R.id.tv_best_strike, "field 'mBestStrikeTv'");
        view = finder.findRequiredView(source, R.id.tv_best_day_date, "field 'mBestDayDateTv'");
        target.mBestDayDateTv = finder.castView(view, R.id.tv_best_day_date, "field 'mBestDayDateTv'");
        view = finder.findRequiredView(source, R.id.tv_best_day_year, "field 'mBestDayYearTv'");
        target.mBestDayYearTv = finder.castView(view, R.id.tv_best_day_year, "field 'mBestDayYearTv'");
        view = finder.findRequiredView(source, R.id.tv_best_day_title, "field 'mBestDayTitleTv'");
        target.mBestDayTitleTv = finder.castView(view, R.id.tv_best_day_title, "field 'mBestDayTitleTv'");
        view = finder.findRequiredView(source, R.id.tv_goal_met_title, "field 'mGoalMetTitleTv'");
        target.mGoalMetTitleTv = finder.castView(view, R.id.tv_goal_met_title, "field 'mGoalMetTitleTv'");
        view = finder.findRequiredView(source, R.id.tv_best_strike_title, "field 'mBestStrikeTitleTv'");
        target.mBestStrikeTitleTv = finder.castView(view, R.id.tv_best_strike_title, "field 'mBestStrikeTitleTv'");
        view = finder.findRequiredView(source, R.id.tv_highlight_card_title, "field 'mHighlightsTitle'");
        target.mHighlightsTitle = finder.castView(view, R.id.tv_highlight_card_title, "field 'mHighlightsTitle'");
        view = finder.findRequiredView(source, R.id.average_sleep_circle_progress, "field 'mAverageSleepProgressView'");
        target.mAverageSleepProgressView = finder.castView(view, R.id.average_sleep_circle_progress, "field 'mAverageSleepProgressView'");
        view = finder.findRequiredView(source, R.id.tv_average_sleep, "field 'mAverageSleepTv'");
        target.mAverageSleepTv = finder.castView(view, R.id.tv_average_sleep, "field 'mAverageSleepTv'");
        view = finder.findRequiredView(source, R.id.container_average_sleep, "field 'mAverageSleepContainer'");
        // No cast is needed here because the field is a plain View.
        target.mAverageSleepContainer = view;
        view = finder.findRequiredView(source, R.id.iv_best_strike, "field 'mBestStrikeIv'");
        target.mBestStrikeIv = finder.castView(view, R.id.iv_best_strike, "field 'mBestStrikeIv'");
        // The drawable comes from the resources of the Context behind source, not from any of the
        // bound views.
        Resources res = finder.getContext(source).getResources();
        target.mGoalMetDrawable = res.getDrawable(R.drawable.ic_profile_highlight_goal_met);
    }

    @Override
    public void unbind(T target) {
        // Only view fields are cleared; mGoalMetDrawable keeps its reference after unbind.
        target.mBestDayPointTv = null;
        target.mGoalMetTv = null;
        target.mBestStrikeTv = null;
        target.mBestDayDateTv = null;
        target.mBestDayYearTv = null;
        target.mBestDayTitleTv = null;
        target.mGoalMetTitleTv = null;
        target.mBestStrikeTitleTv = null;
        target.mHighlightsTitle = null;
        target.mAverageSleepProgressView = null;
        target.mAverageSleepTv = null;
        target.mAverageSleepContainer = null;
        target.mBestStrikeIv = null;
    }
}

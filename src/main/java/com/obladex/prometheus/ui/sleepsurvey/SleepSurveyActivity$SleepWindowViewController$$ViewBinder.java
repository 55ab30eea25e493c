/*
 * Fills a sleep-window row holder's four time text views and its header view from the row layout.
 * castView checks that each view matches its field's type. Binding fails if any of these IDs is
 * absent.
 */
package com.obladex.prometheus.ui.sleepsurvey;

import android.view.View;

import butterknife.ButterKnife;

import com.obladex.prometheus.R;

public class SleepSurveyActivity$SleepWindowViewController$$ViewBinder<T extends SleepSurveyActivity.SleepWindowViewController> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_start_time, "field 'mStartTime'");
    target.mStartTime = finder.castView(view, R.id.tv_start_time, "field 'mStartTime'");
    view = finder.findRequiredView(source, R.id.tv_start_time_unit, "field 'mStartTimeUnit'");
    target.mStartTimeUnit = finder.castView(view, R.id.tv_start_time_unit, "field 'mStartTimeUnit'");
    view = finder.findRequiredView(source, R.id.tv_end_time, "field 'mEndTime'");
    target.mEndTime = finder.castView(view, R.id.tv_end_time, "field 'mEndTime'");
    view = finder.findRequiredView(source, R.id.tv_end_time_unit, "field 'mEndTimeUnit'");
    target.mEndTimeUnit = finder.castView(view, R.id.tv_end_time_unit, "field 'mEndTimeUnit'");
    view = finder.findRequiredView(source, R.id.header, "field 'mHeader'");
    // The header stays a plain View with no cast, since the holder only toggles its visibility.
    target.mHeader = view;
  }

  /**
   * Nulls every bound field so a recycled or detached row no longer holds its views.
   */
  @Override public void unbind(T target) {
    target.mStartTime = null;
    target.mStartTimeUnit = null;
    target.mEndTime = null;
    target.mEndTimeUnit = null;
    target.mHeader = null;
  }
}

/*
 * Binds SleepSurveyActivity's toolbar, window list and add button to their layout views by ID. It
 * also wires the add button to addNewWindow. findRequiredView fails fast if a view is missing from
 * the layout.
 */
package com.obladex.prometheus.ui.sleepsurvey;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obladex.prometheus.R;

public class SleepSurveyActivity$$ViewBinder<T extends SleepSurveyActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.list_sleep_window, "field 'mSleepWindowLv'");
    target.mSleepWindowLv = finder.castView(view, R.id.list_sleep_window, "field 'mSleepWindowLv'");
    view = finder.findRequiredView(source, R.id.btn_add, "field 'mAddBtn' and method 'addNewWindow'");
    target.mAddBtn = view;
    // The debouncing listener drops rapid repeat taps, so one press opens only one add screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addNewWindow();
      }
    });
  }

  /**
   * Clearing the references lets the views be released after unbinding.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mSleepWindowLv = null;
    target.mAddBtn = null;
  }
}

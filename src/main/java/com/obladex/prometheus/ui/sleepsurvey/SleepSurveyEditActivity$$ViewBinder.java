/*
 * Binds SleepSurveyEditActivity's toolbar, delete button and preference container by ID. It also
 * routes delete-button clicks to delete(). Binding fails fast if any of these views is missing.
 */
package com.obladex.prometheus.ui.sleepsurvey;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obladex.prometheus.R;

public class SleepSurveyEditActivity$$ViewBinder<T extends SleepSurveyEditActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.btn_delete, "field 'mDeleteBtn' and method 'delete'");
    target.mDeleteBtn = view;
    // Debouncing keeps a quick double tap from calling delete twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.delete();
      }
    });
    view = finder.findRequiredView(source, R.id.prefs_container, "field 'mPrefContainer'");
    target.mPrefContainer = finder.castView(view, R.id.prefs_container, "field 'mPrefContainer'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mDeleteBtn = null;
    target.mPrefContainer = null;
  }
}

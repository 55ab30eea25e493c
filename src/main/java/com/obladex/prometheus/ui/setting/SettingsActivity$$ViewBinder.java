/*
 * Connects SettingsActivity to its layout: it finds the version and sign-out views, stores the
 * version view in mVersionTv, and routes taps to onClickVersionTv and onClickSignOut through
 * debouncing listeners.
 */
package com.obladex.prometheus.ui.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obladex.prometheus.R;

public class SettingsActivity$$ViewBinder<T extends SettingsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Both lookups are required, so a layout without either id fails at bind time.
    view = finder.findRequiredView(source, R.id.tv_version, "field 'mVersionTv' and method 'onClickVersionTv'");
    target.mVersionTv = finder.castView(view, R.id.tv_version, "field 'mVersionTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClickVersionTv();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_sign_out, "method 'onClickSignOut'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClickSignOut();
      }
    });
  }

  /**
   * Only the field is cleared; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.mVersionTv = null;
  }
}

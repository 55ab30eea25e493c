/*
 * Connects the lap counting license button to DebugActivity.getLicense through a debouncing click
 * listener. No fields are bound, so unbind does nothing, and the button must exist in the layout
 * or bind fails.
 */
package com.obladex.prometheus.ui.debug;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obladex.prometheus.R;

@SuppressWarnings("unchecked")
public class DebugActivity$$ViewBinder<T extends com.obladex.prometheus.ui.debug.DebugActivity>
  implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bt_lap_counting_license, "method 'getLicense'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.getLicense();
        }
      });
  }

  @Override public void unbind(T target) {
  }
}

/*
 * Binds three views of the heart rate result screen into fields of the target activity and hooks
 * its save and redo buttons to the activity's methods. bind must run after the layout is set,
 * because each lookup is required and fails if the id is absent; unbind clears only the three view
 * fields.
 */
package com.obladex.prometheus.ui.home.tagging.fingertiphr;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.EcgView;

public class HeartRateResultActivity$$ViewBinder<T extends HeartRateResultActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.tv_heart_rate, "field 'mHeartRateTv'");
    target.mHeartRateTv = finder.castView(view, R.id.tv_heart_rate, "field 'mHeartRateTv'");
    view = finder.findRequiredView(source, R.id.ecg_view, "field 'mEcgView'");
    target.mEcgView = finder.castView(view, R.id.ecg_view, "field 'mEcgView'");
    view = finder.findRequiredView(source, R.id.btn_save, "method 'saveSession'");
    // The debouncing listener drops repeated clicks that arrive in quick succession, so one tap
    // starts only one save.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.saveSession();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_redo, "method 'redoDetection'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.redoDetection();
      }
    });
  }

  /**
   * The click listeners set in bind stay on the buttons; only the field references are cleared
   * here.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mHeartRateTv = null;
    target.mEcgView = null;
  }
}

/*
 * Wires the activity's views and click handler from a layout root. bind looks up the camera
 * texture view and the toolbar, failing if either id is missing, and assigns them to the target's
 * fields. It then attaches a debounced click listener to the info button that calls
 * openNoticeDialog. unbind clears only the two fields and leaves the button listener in place.
 */
package com.obladex.prometheus.ui.home.tagging.fingertiphr;

import android.support.v7.widget.Toolbar;
import android.view.TextureView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obladex.prometheus.R;

public class HeartRateDetectionActivity$$ViewBinder<T extends com.obladex.prometheus.ui.home.tagging.fingertiphr.HeartRateDetectionActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.camera_view, "field 'mTexture'");
    target.mTexture = finder.castView(view, R.id.camera_view, "field 'mTexture'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.btn_info, "method 'openNoticeDialog'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.openNoticeDialog();
        }
      });
  }

  @Override public void unbind(T target) {
    target.mTexture = null;
    target.mToolbar = null;
  }
}

/*
 * Connects a FriendRequestView to its inflated children. bind finds the name, handle and avatar
 * views by id, stores them in the target's fields, and wires the confirm and not-now buttons to
 * onConfirm and onIgnore. unbind clears the three view fields but leaves the click listeners
 * attached.
 */
package com.obladex.prometheus.common.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obladex.prometheus.R;

public class FriendRequestView$$ViewBinder<T extends com.obladex.prometheus.common.widget.FriendRequestView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is missing. The description
    // string names the field in that error.
    view = finder.findRequiredView(source, R.id.tv_name, "field 'mNameTv'");
    target.mNameTv = finder.castView(view, R.id.tv_name, "field 'mNameTv'");
    view = finder.findRequiredView(source, R.id.tv_handle, "field 'mHandleTv'");
    target.mHandleTv = finder.castView(view, R.id.tv_handle, "field 'mHandleTv'");
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'mAvatarNetIv'");
    target.mAvatarNetIv = finder.castView(view, R.id.iv_avatar, "field 'mAvatarNetIv'");
    view = finder.findRequiredView(source, R.id.btn_confirm, "method 'onConfirm'");
    // The debouncing listener ignores further clicks until the main thread runs again after the
    // first click, so a fast double tap calls onConfirm once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onConfirm();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_not_now, "method 'onIgnore'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onIgnore();
      }
    });
  }

  /**
   * Only the fields are cleared; the buttons keep their listeners, which still point at the
   * target.
   */
  @Override public void unbind(T target) {
    target.mNameTv = null;
    target.mHandleTv = null;
    target.mAvatarNetIv = null;
  }
}

/*
 * Binds the card's five views from the inflated layout to its fields by id and routes avatar
 * clicks to onClickedAvatar; unbind clears the same fields. Each lookup uses findRequiredView,
 * which fails with the given description when an id is missing from the layout.
 */
package com.obladex.prometheus.common.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obladex.prometheus.R;

public class UserInfoCardView$$ViewBinder<T extends com.obladex.prometheus.common.widget.UserInfoCardView> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
      View view;
      view = finder.findRequiredView(source, R.id.action_avatar, "field 'mAvatarNetIv' and method 'onClickedAvatar'");
      target.mAvatarNetIv = finder.castView(view, R.id.action_avatar, "field 'mAvatarNetIv'");
      // DebouncingOnClickListener drops a further click that arrives before the previous one has
      // been handled, so a fast double tap reaches onClickedAvatar once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClickedAvatar(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_profile_name, "field 'mNameTv'");
      target.mNameTv = finder.castView(view, R.id.tv_profile_name, "field 'mNameTv'");
      view = finder.findRequiredView(source, R.id.container_custom, "field 'mCustomViewContainer'");
      target.mCustomViewContainer = finder.castView(view, R.id.container_custom, "field 'mCustomViewContainer'");
      view = finder.findRequiredView(source, R.id.tv_handle_and_joined_date, "field 'mHandleAndJoinedTv'");
      target.mHandleAndJoinedTv = finder.castView(view, R.id.tv_handle_and_joined_date, "field 'mHandleAndJoinedTv'");
      view = finder.findRequiredView(source, R.id.tv_original_evlaria, "field 'mOriginalTv'");
      target.mOriginalTv = finder.castView(view, R.id.tv_original_evlaria, "field 'mOriginalTv'");
    }

  /**
   * Only the fields are cleared; the click listener stays on the avatar view.
   */
  @Override public void unbind(T target) {
      target.mAvatarNetIv = null;
      target.mNameTv = null;
      target.mCustomViewContainer = null;
      target.mHandleAndJoinedTv = null;
      target.mOriginalTv = null;
    }
}

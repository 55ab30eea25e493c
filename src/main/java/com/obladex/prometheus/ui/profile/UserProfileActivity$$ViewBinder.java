/*
 * Connects UserProfileActivity's layout to its fields. bind looks up six views in source through
 * the Finder, casts five of them to their widget types and stores them on the target, and attaches
 * a click handler to the cancel-add-friend container. unbind clears the same six fields. The
 * activity runs bind through ButterKnife.bind before it uses any of these fields.
 */
package com.obladex.prometheus.ui.profile;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.AchievementsCard;
import com.obladex.prometheus.common.widget.HighlightCardView;
import com.obladex.prometheus.common.widget.NotifyingScrollView;
import com.obladex.prometheus.common.widget.UserInfoCardView;

public class UserProfileActivity$$ViewBinder<T extends com.obladex.prometheus.ui.profile.UserProfileActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a layout without this id fails here instead of leaving a null
    // field. The quoted text names the field in that failure message.
    view = finder.findRequiredView(source, R.id.profile_user_info_card, "field 'mUserInfoCardView'");
    target.mUserInfoCardView = (UserInfoCardView) finder.castView(view, R.id.profile_user_info_card, "field 'mUserInfoCardView'");
    view = finder.findRequiredView(source, R.id.profile_highlight_card, "field 'mHighlightCardView'");
    target.mHighlightCardView = (HighlightCardView) finder.castView(view, R.id.profile_highlight_card, "field 'mHighlightCardView'");
    view = finder.findRequiredView(source, R.id.profile_achievement_card, "field 'mAchievementsCard'");
    target.mAchievementsCard = (AchievementsCard) finder.castView(view, R.id.profile_achievement_card, "field 'mAchievementsCard'");
    view = finder.findRequiredView(source, R.id.container_cancel_add_friend, "field 'mCancelAddFriendContainer' and method 'onCancelAddFriend'");
    // The view is stored uncast because the field is a plain View. It also gets a debouncing click
    // listener that calls onCancelAddFriend, so a quick burst of taps does not fire repeatedly.
    target.mCancelAddFriendContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelAddFriend();
      }
    });
    view = finder.findRequiredView(source, R.id.scrollview, "field 'mScrollerView'");
    target.mScrollerView = (NotifyingScrollView) finder.castView(view, R.id.scrollview, "field 'mScrollerView'");
    view = finder.findRequiredView(source, R.id.iv_background, "field 'mBackgroundIv'");
    target.mBackgroundIv = (ImageView) finder.castView(view, R.id.iv_background, "field 'mBackgroundIv'");
  }

  /**
   * Drops the view references held by the activity; the click listener set in bind stays on the
   * container view.
   */
  @Override public void unbind(T target) {
    target.mUserInfoCardView = null;
    target.mHighlightCardView = null;
    target.mAchievementsCard = null;
    target.mCancelAddFriendContainer = null;
    target.mScrollerView = null;
    target.mBackgroundIv = null;
  }
}

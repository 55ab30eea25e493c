/*
 * Binds the view fields of ProfileDetailFragment for ButterKnife. bind looks up each required view
 * by id in the source, casts it to the field's type and assigns it to the target. The field name
 * goes into the message used when a view is missing. unbind sets the same nine fields back to
 * null, so the fragment must not touch them until bind runs again.
 */
package com.obladex.prometheus.ui.profile;

import android.view.View;

import butterknife.ButterKnife;

import com.obladex.prometheus.R;

public class ProfileDetailFragment$$ViewBinder<T extends ProfileDetailFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails on the first id it cannot find, so every one of these ids must be in
   * the layout.
   */
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    // One holder, reused for each lookup before its cast.
    View view;
    view = finder.findRequiredView(source, R.id.profile_user_info_card, "field 'mUserInfoCardView'");
    target.mUserInfoCardView = finder.castView(view, R.id.profile_user_info_card, "field 'mUserInfoCardView'");
    view = finder.findRequiredView(source, R.id.container_friend_request, "field 'mFriendRequestContainer'");
    target.mFriendRequestContainer = finder.castView(view, R.id.container_friend_request, "field 'mFriendRequestContainer'");
    view = finder.findRequiredView(source, R.id.list_friend_request, "field 'mFriendRequestListContainer'");
    target.mFriendRequestListContainer = finder.castView(view, R.id.list_friend_request, "field 'mFriendRequestListContainer'");
    view = finder.findRequiredView(source, R.id.profile_highlight_card, "field 'mHighlightCardView'");
    target.mHighlightCardView = finder.castView(view, R.id.profile_highlight_card, "field 'mHighlightCardView'");
    view = finder.findRequiredView(source, R.id.profile_achievement_card, "field 'mAchievementsCard'");
    target.mAchievementsCard = finder.castView(view, R.id.profile_achievement_card, "field 'mAchievementsCard'");
    view = finder.findRequiredView(source, R.id.scrollview, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollview, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.iv_background, "field 'mBackgroundBg'");
    target.mBackgroundBg = finder.castView(view, R.id.iv_background, "field 'mBackgroundBg'");
    view = finder.findRequiredView(source, R.id.mifsitx_home_revealview, "field 'revealColorView'");
    target.revealColorView = finder.castView(view, R.id.mifsitx_home_revealview, "field 'revealColorView'");
    view = finder.findRequiredView(source, R.id.swipe_container, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipe_container, "field 'swipeRefreshLayout'");
  }

  /**
   * The fields are cleared, which lets the views be released while the fragment lives on.
   */
  @Override public void unbind(T target) {
    target.mUserInfoCardView = null;
    target.mFriendRequestContainer = null;
    target.mFriendRequestListContainer = null;
    target.mHighlightCardView = null;
    target.mAchievementsCard = null;
    target.scrollView = null;
    target.revealColorView = null;
    target.mBackgroundBg = null;
    target.swipeRefreshLayout = null;
  }
}

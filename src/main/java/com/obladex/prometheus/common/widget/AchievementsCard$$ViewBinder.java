/*
 * Binds the achievement card's five text views by id into its package-visible fields, and unbind
 * clears them again.
 */
package com.obladex.prometheus.common.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obladex.prometheus.R;

public class AchievementsCard$$ViewBinder<T extends com.obladex.prometheus.common.widget.AchievementsCard> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted field description when a view id is absent from source,
   * so a layout missing any of these views fails right at bind time.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_distance_value, "field 'mDistanceTv'");
    target.mDistanceTv = finder.castView(view, R.id.tv_distance_value, "field 'mDistanceTv'");
    view = finder.findRequiredView(source, R.id.tv_marathon_text, "field 'mMarathonTv'");
    target.mMarathonTv = finder.castView(view, R.id.tv_marathon_text, "field 'mMarathonTv'");
    view = finder.findRequiredView(source, R.id.tv_california_text, "field 'mCaliforniaTv'");
    target.mCaliforniaTv = finder.castView(view, R.id.tv_california_text, "field 'mCaliforniaTv'");
    view = finder.findRequiredView(source, R.id.tv_moon_text, "field 'mMoonTv'");
    target.mMoonTv = finder.castView(view, R.id.tv_moon_text, "field 'mMoonTv'");
    view = finder.findRequiredView(source, R.id.tv_card_title, "field 'mCardTitleTv'");
    target.mCardTitleTv = finder.castView(view, R.id.tv_card_title, "field 'mCardTitleTv'");
  }

  /**
   * Nulling the fields drops the card's references to the views that bind assigned.
   */
  @Override public void unbind(T target) {
    target.mDistanceTv = null;
    target.mMarathonTv = null;
    target.mCaliforniaTv = null;
    target.mMoonTv = null;
    target.mCardTitleTv = null;
  }
}

/*
 * Connects an EvlariaDialog's view fields to the views of its layout and clears them again. bind
 * finds each view by id in source and stores it in the matching field, and unbind sets those
 * fields back to null.
 */
package com.obladex.prometheus.common.dialog;

import android.view.View;

import butterknife.ButterKnife;

import com.obladex.prometheus.R;

public class EvlariaDialog$$ViewBinder<T extends EvlariaDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails with the given field description when the layout lacks the id, and
    // castView then casts the found view to the field's type.
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTitleTv'");
    target.mTitleTv = finder.castView(view, R.id.tv_title, "field 'mTitleTv'");
    // The divider is stored as a plain View, so no cast step is needed.
    target.mTitleDivider = finder.findRequiredView(source, R.id.divider_below_title, "field 'mTitleDivider'");
    view = finder.findRequiredView(source, R.id.tv_message, "field 'mMessageTv'");
    target.mMessageTv = finder.castView(view, R.id.tv_message, "field 'mMessageTv'");
    view = finder.findRequiredView(source, R.id.container_custom, "field 'mCustomContainer'");
    target.mCustomContainer = finder.castView(view, R.id.container_custom, "field 'mCustomContainer'");
    view = finder.findRequiredView(source, R.id.container_button, "field 'mButtonContainer'");
    target.mButtonContainer = finder.castView(view, R.id.container_button, "field 'mButtonContainer'");
  }

  /**
   * Dropping the references lets the views be released once the dialog is gone, and the fields
   * stay null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.mTitleTv = null;
    target.mTitleDivider = null;
    target.mMessageTv = null;
    target.mCustomContainer = null;
    target.mButtonContainer = null;
  }
}

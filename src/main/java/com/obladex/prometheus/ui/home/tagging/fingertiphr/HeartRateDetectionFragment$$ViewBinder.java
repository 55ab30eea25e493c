/*
 * Binds seven views of the heart-rate detection screen to the fragment's fields and clears them
 * again. bind looks up each id in the given source, and findRequiredView fails when a view is
 * missing. Each view is then cast to its field's type, and the quoted field name appears in any
 * failure message. unbind sets the same fields back to null, so the fragment keeps no views once
 * they are released. The two methods must match field for field.
 */
package com.obladex.prometheus.ui.home.tagging.fingertiphr;

import android.view.View;

import butterknife.ButterKnife;

import com.obladex.prometheus.R;

public class HeartRateDetectionFragment$$ViewBinder<T extends HeartRateDetectionFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_heart, "field 'mHeartImg'");
    target.mHeartImg = finder.castView(view, R.id.img_heart, "field 'mHeartImg'");
    view = finder.findRequiredView(source, R.id.tv_heart_rate, "field 'mHeartRateTv'");
    target.mHeartRateTv = finder.castView(view, R.id.tv_heart_rate, "field 'mHeartRateTv'");
    view = finder.findRequiredView(source, R.id.ecg_view, "field 'mEcgView'");
    target.mEcgView = finder.castView(view, R.id.ecg_view, "field 'mEcgView'");
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.tv_action, "field 'mActionTv'");
    target.mActionTv = finder.castView(view, R.id.tv_action, "field 'mActionTv'");
    view = finder.findRequiredView(source, R.id.tv_bpm, "field 'mBpmTv'");
    target.mBpmTv = finder.castView(view, R.id.tv_bpm, "field 'mBpmTv'");
    view = finder.findRequiredView(source, R.id.tv_msg, "field 'mMsgTv'");
    target.mMsgTv = finder.castView(view, R.id.tv_msg, "field 'mMsgTv'");
  }

  @Override public void unbind(T target) {
    target.mHeartImg = null;
    target.mHeartRateTv = null;
    target.mEcgView = null;
    target.mProgressBar = null;
    target.mActionTv = null;
    target.mBpmTv = null;
    target.mMsgTv = null;
  }
}

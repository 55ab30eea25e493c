/*
 * Wires the debug BLE command screen's views into BleCommandTestActivity: bind looks up each view
 * by id, stores it in the activity's field and, for the four buttons, attaches a click listener
 * that calls the matching activity method. ButterKnife's DebouncingOnClickListener drops clicks
 * that arrive while an earlier click is still being handled, so rapid taps lead to one call.
 * unbind nulls the same six fields.
 */
package com.obladex.prometheus.ui.debug;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obladex.prometheus.R;

@SuppressWarnings("unchecked")
public class BleCommandTestActivity$$ViewBinder<T extends com.obladex.prometheus.ui.debug.BleCommandTestActivity>
  implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this description string if the layout lacks the id, so every id
    // used here must exist in the inflated layout before bind runs.
    view = finder.findRequiredView(source, R.id.play_animation, "field 'mPlayAnimation' and method 'playAnimation'");
    target.mPlayAnimation = finder.castView(view, R.id.play_animation, "field 'mPlayAnimation'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.playAnimation();
        }
      });
    view = finder.findRequiredView(source, R.id.stop_animation, "field 'mStopAnimation' and method 'stopAnimation'");
    target.mStopAnimation = finder.castView(view, R.id.stop_animation, "field 'mStopAnimation'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.stopAnimation();
        }
      });
    view = finder.findRequiredView(source, R.id.get_config, "field 'mGetConfig' and method 'getConfig'");
    target.mGetConfig = finder.castView(view, R.id.get_config, "field 'mGetConfig'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.getConfig();
        }
      });
    // The text input gets a field but no listener; connectionParameters reads it when the button
    // bound below is tapped.
    view = finder.findRequiredView(source, R.id.connection_parameters_value, "field 'mConnectionParametersInput'");
    target.mConnectionParametersInput = finder.castView(view, R.id.connection_parameters_value, "field 'mConnectionParametersInput'");
    view = finder.findRequiredView(source, R.id.connection_parameters, "field 'mConnectionParameters' and method 'connectionParameters'");
    target.mConnectionParameters = finder.castView(view, R.id.connection_parameters, "field 'mConnectionParameters'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.connectionParameters();
        }
      });
    view = finder.findRequiredView(source, R.id.message, "field 'mMessage'");
    target.mMessage = finder.castView(view, R.id.message, "field 'mMessage'");
  }

  /**
   * Only the fields are cleared; the click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.mPlayAnimation = null;
    target.mStopAnimation = null;
    target.mGetConfig = null;
    target.mConnectionParametersInput = null;
    target.mConnectionParameters = null;
    target.mMessage = null;
  }
}

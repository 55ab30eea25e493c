/*
 * Bare activity holding one Shine connection callback whose state-change handler does nothing; it
 * has no lifecycle code of its own.
 */
package com.obladex.prometheus.ui.debug;

import android.app.Activity;

import com.evlaria.ble.shine.ShineProfile;

public class BugFixingActivity extends Activity {

  // Connection callback that ignores all state changes.
  ShineProfile.ConnectionCallback bugFixingObject = new ShineProfile.ConnectionCallback() {
    @Override public void onConnectionStateChanged(ShineProfile shineProfile, ShineProfile.State state) {

    }
  };
}

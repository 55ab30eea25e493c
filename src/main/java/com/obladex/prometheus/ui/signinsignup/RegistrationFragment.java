package com.obladex.prometheus.ui.signinsignup;

import android.app.Fragment;

/**
 * A step shown by DeviceSetupActivity, whose back and next buttons move between the steps.
 */
public abstract class RegistrationFragment extends Fragment {
}

/*
 * Runs the device-linking step of sign-up. It reads the device type and a first-time flag from the
 * launching intent and shows the matching connect fragment. The Next button handled by the base
 * activity leads to the no-argument navigateToFragment, which starts the Pebble tutorial for a
 * result while the Pebble fragment is current. An OK result from the tutorial closes this activity
 * with RESULT_OK; on first-time setup it also goes through Router first. Back closes the activity.
 */
package com.obladex.prometheus.ui.signinsignup;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obladex.prometheus.R;
import com.obladex.prometheus.app.Router;
import com.obladex.prometheus.common.utils.DialogUtils;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.ui.BaseNoActionBarActivity;

public class DeviceSetupActivity extends BaseNoActionBarActivity {

    private static final String TAG = "DeviceSetupActivity";

    private static final int REQUEST_PEBBLE_TUTORIAL = 1;

    private RegistrationFragment currentFragment;
    private boolean isSetupDeviceFirstTime = false;
    private int currentDeviceType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);

        // When the extra is absent the type defaults to 0, and then no fragment is placed in the
        // container.
        int deviceType = getIntent().getIntExtra("prometheus.intent.extra.DEVICE_TYPE", 0);
        isSetupDeviceFirstTime = getIntent().getBooleanExtra("prometheus.intent.extra.SETUP_DEVICE_FIRST_TIME", false);
        if(deviceType != 0){
            navigateToFragment(deviceType);
        }
    }

    /**
     * Records the type, then replaces the content container with the connect fragment and adds the
     * change to the back stack. Only type 2 assigns currentFragment here.
     */
    private void navigateToFragment(int deviceType){
        setCurrentDeviceType(deviceType);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        String fragmentTag = "";
        // device type 2 is the Pebble
        if(deviceType == 2){
            currentFragment = PebbleConnectFragment.newInstance();
            fragmentTag = PebbleConnectFragment.class.getName();
            // nextButton and preButton come from the base activity. On this step only Next is
            // shown.
            nextButton.setVisibility(View.VISIBLE);
            preButton.setVisibility(View.GONE);
        }

        ft.replace(R.id.fragment_content, currentFragment, fragmentTag);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Triggered by Next. While the Pebble fragment is current it starts the tutorial and leaves
     * the fragment in place. Otherwise it commits currentFragment again with an empty tag.
     */
    private void navigateToFragment(){
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        String fragmentTag = "";
        if(currentFragment instanceof PebbleConnectFragment){
            goToPebbleTutorialActivity();
        }
        else{
            ft.replace(R.id.fragment_content, currentFragment, fragmentTag);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    @Override
    public void performPressBackBtn() {
        // Back closes the whole activity instead of popping the fragment back stack.
        supportFinishAfterTransition();
    }

    @Override
    public void performPressNextBtn() {
        navigateToFragment();
    }

    private void goToPebbleTutorialActivity() {
        Intent intent = new Intent(getContext(), PebbleTutorialActivity.class);
        intent.putExtra("add_new_device", true);
        startActivityForResult(intent, REQUEST_PEBBLE_TUTORIAL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MLog.d(TAG, "onActivityResult");
        switch (requestCode) {
            // Only RESULT_OK from the tutorial closes this screen. Any other result leaves the
            // connect step showing.
            case REQUEST_PEBBLE_TUTORIAL: {
                if (resultCode == RESULT_OK) {
                    if (isSetupDeviceFirstTime) {
                        // On first-time setup the Router receives this activity's launching intent
                        // before the activity finishes.
                        Router.considerGoToSplash(this, getIntent());
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        finishDeviceSetup();
                    }
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dismisses any progress dialog shown through DialogUtils, then reports RESULT_OK to the
     * caller and closes.
     */
    public void finishDeviceSetup() {
        DialogUtils.dismissProgress(this);
        setResult(RESULT_OK);
        finish();
    }

    private void setCurrentDeviceType(int type){
        currentDeviceType = type;
    }
}

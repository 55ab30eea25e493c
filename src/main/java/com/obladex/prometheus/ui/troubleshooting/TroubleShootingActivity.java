/*
 * Hosts a stack of troubleshooting screens, each a TroubleShootingFragment, inside one activity.
 * The static factory methods build an intent that names the first fragment class and can carry an
 * argument bundle. onCreate instantiates that fragment and pushes it through navigateTo. Every
 * stack change reaches the back stack listener, which reads the top entry's tag, finds that
 * fragment, stores it in mFragment and updates the top close/back buttons and the bottom yes/no
 * bar from the fragment's hook methods. Static fields let other code ask whether this screen is in
 * front and whether it was ever opened.
 */
package com.obladex.prometheus.ui.troubleshooting;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.obladex.prometheus.R;
import com.obladex.prometheus.app.PrometheusApplication;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.model.User;

public class TroubleShootingActivity extends AppCompatActivity implements View.OnClickListener {

    public static int sContinuousManualSyncFailures = 0;
    public static boolean sIsBatteryLow = false;

    /**
     * Set only in onCreate and never cleared here, so once any fresh instance is created it stays
     * true for the rest of the process.
     */
    private static boolean sIsTroubleEverShot;
    private View mTopClose;
    private View mTopBack;
    private View mBottomBar;
    private View mBottomYesNoContainer;
    private View mBottomConfirmedText;
    private View mBottomYes;
    private View mBottomNo;

    private TroubleShootingFragment mFragment;

    /**
     * Opens on ResetBluetoothEntryFragment with no argument bundle, so that fragment gets no
     * arguments.
     */
    public static Intent getShootTroubleIntent(Context context) {
        Intent i = new Intent(context, TroubleShootingActivity.class);
        i.putExtra("prometheus.intent.extra.FRAGMENT", ResetBluetoothEntryFragment.class.getName());
        return i;
    }

    /**
     * Opens on LowBatteryEntryFragment and passes need_syncing as false in its arguments.
     */
    public static Intent getLowBatteryIntent(Context context) {
        Intent i = new Intent(context, TroubleShootingActivity.class);
        i.putExtra("prometheus.intent.extra.FRAGMENT", LowBatteryEntryFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putBoolean("need_syncing", false);
        i.putExtra("prometheus.intent.extra.ARGUMENTS", bundle);
        return i;
    }

    /**
     * Skips the entry screens and opens the support email form directly, passing the issue type
     * and message through to it.
     */
    public static Intent getEmailSupportIntent(Context context, int issueType, String issueMesage) {
        Intent i = new Intent(context, TroubleShootingActivity.class);
        i.putExtra("prometheus.intent.extra.FRAGMENT", SupportEmailFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putBoolean("contact_cs_directly", true);
        bundle.putInt("issue_type", issueType);
        bundle.putString("issue_message", issueMesage);
        i.putExtra("prometheus.intent.extra.ARGUMENTS", bundle);
        return i;
    }

    /**
     * True only while the application's active activity is an instance of this class.
     */
    public static boolean isShootingTrouble() {
        return PrometheusApplication.getActiveActivity() instanceof TroubleShootingActivity;
    }

    public static boolean isTroubleEverShot() {
        return sIsTroubleEverShot;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passing null to super stops the framework from restoring old fragments, and a recreated
        // instance that receives a saved bundle finishes instead of rebuilding its screen stack.
        super.onCreate(null);
        if (savedInstanceState != null) {
            finish();
        } else {
            setContentView(R.layout.activity_trouble_shooting);

            initViews();

            String keyFragment = getIntent().getStringExtra("prometheus.intent.extra.FRAGMENT");
            Bundle args = getIntent().getBundleExtra("prometheus.intent.extra.ARGUMENTS");
            // Without a fragment name there is no first screen, so the launch fails at once.
            if (keyFragment == null) {
                throw new IllegalArgumentException("Please specify the fragment name of the initial screen using " +
                        "PrometheusIntent.EXTRA_FRAGMENT");
            }
            // The listener is registered before the first transaction, so committing the initial
            // fragment also runs onFragmentChange and sets up both bars.
            getFragmentManager().addOnBackStackChangedListener(mBackStackChangedListener);
            initScreen(keyFragment, args);

            sIsTroubleEverShot = true;
        }
    }

    /**
     * super is not called, so no fragment or view state is written for a later restore.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // no resume
    }

    /**
     * The system back key is ignored; the user leaves through the close button or steps back with
     * the top back button.
     */
    @Override
    public void onBackPressed() {
        // can't use back press to exit but only close button, for we handle fragment layer by ourself
    }

    @Override
    public void onClick(View v) {
        if (v == mTopClose) {
            onPressClose();
        } else if (v == mTopBack) {
            onPressTopBack();
        } else if (v == mBottomYes) {
            showConfirmedText();
            String event = mFragment.getEventOnYes();
            if (TextUtils.isEmpty(event)) {
                throw new IllegalStateException("You should override the getEventOnYes() since you return " +
                        "true in needBottomBar()");
            } else {
                UserEventManager.sharedInstance().logEvent(event);
            }
        } else if (v == mBottomNo) {
            // No leads to support: without an email on the current user it opens the email form,
            // otherwise it opens the content screen seeded with that address, and both are pushed
            // onto the stack.
            String email = User.getCurrentUser().getEmail();
            if (TextUtils.isEmpty(email)) {
                navigateTo(new SupportEmailFragment(), false);
            } else {
                navigateTo(SupportContentFragment.newInstance(email), false);
            }
        }
    }

    /**
     * The simple class name serves as both the fragment tag and the back stack entry name, so the
     * listener can find the fragment again; for example, pushing SupportEmailFragment gives
     * "SupportEmailFragment". Two fragments of the same class would share a tag.
     */
    void navigateTo(TroubleShootingFragment fragment, boolean replace) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        String fragmentTag = generateFragmentTag(fragment.getClass());
        if (replace) { // replace last fragment
            // With replace set, the current top entry is popped before the new fragment is added,
            // so the stack depth stays the same.
            getFragmentManager().popBackStack();
            ft.add(R.id.fragment_container, fragment, fragmentTag);
            ft.addToBackStack(fragmentTag);
        } else {
            // used in the stack
            ft.add(R.id.fragment_container, fragment, fragmentTag);
            ft.addToBackStack(fragmentTag);
        }
        // commitAllowingStateLoss lets the transaction go through even after the activity's state
        // has been saved.
        ft.commitAllowingStateLoss();
        // Set at once so mFragment points at the new screen before the listener runs, and the
        // listener later sets it again from the stack.
        mFragment = fragment;
    }

    private void initViews() {
        mTopClose = findViewById(R.id.top_close);
        mTopClose.setOnClickListener(this);

        mTopBack = findViewById(R.id.top_back);
        mTopBack.setOnClickListener(this);

        mBottomBar = findViewById(R.id.bottom_bar);
        mBottomYesNoContainer = mBottomBar.findViewById(R.id.yes_no_container);
        mBottomConfirmedText = mBottomBar.findViewById(R.id.confirmed_text);
        mBottomYes = mBottomBar.findViewById(R.id.bottom_yes);
        mBottomYes.setOnClickListener(this);
        mBottomNo = mBottomBar.findViewById(R.id.bottom_no);
        mBottomNo.setOnClickListener(this);
    }

    private void initScreen(String keyFragment, Bundle args) {
        // Built by reflection from the class name; a class that is not a TroubleShootingFragment
        // fails at this cast.
        TroubleShootingFragment fragment = (TroubleShootingFragment) Fragment.instantiate(this, keyFragment);
        if (args != null) {
            fragment.setArguments(args);
        }
        navigateTo(fragment, false);
    }

    private String generateFragmentTag(Class<?> fragmentClass) {
        return fragmentClass.getSimpleName();
    }

    private void onPressClose() {
        ActivityCompat.finishAfterTransition(this);
    }

    private void onPressTopBack() {
        // If only the initial entry is left, popping it empties the stack; the listener then sees
        // a count of zero and leaves the bars as they were.
        getFragmentManager().popBackStackImmediate();
    }

    private FragmentManager.OnBackStackChangedListener mBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            FragmentManager fm = getFragmentManager();
            int count = fm.getBackStackEntryCount();
            if (count > 0) {
                FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(count - 1);
                // Fragment found by the top entry's name, which navigateTo made equal to its tag.
                mFragment = (TroubleShootingFragment) fm.findFragmentByTag(entry.getName());

                onFragmentChange(mFragment);
            }
        }
    };

    private void onFragmentChange(TroubleShootingFragment fragment) {
        updateTopNavigation();

        boolean needBottomBar = fragment.needBottomBar();
        setBottomBarVisible(needBottomBar);

        // Resets the bar to yes/no so a confirmation shown on the previous screen does not carry
        // over.
        showYesNo();
    }

    private void updateTopNavigation() {
        // Exactly one of back or close is visible at a time, chosen by the fragment's
        // canGoPrevious.
        boolean showBack = mFragment.canGoPrevious();
        if (showBack) {
            mTopClose.setVisibility(View.GONE);
            mTopBack.setVisibility(View.VISIBLE);
        } else {
            mTopBack.setVisibility(View.GONE);
            mTopClose.setVisibility(View.VISIBLE);
        }
    }

    private void setBottomBarVisible(boolean visibility) {
        mBottomBar.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    private void showConfirmedText() {
        // INVISIBLE rather than GONE keeps the container's space, so the bar does not change
        // height when the confirmation text replaces the buttons.
        mBottomYesNoContainer.setVisibility(View.INVISIBLE);
        mBottomConfirmedText.setVisibility(View.VISIBLE);
    }

    private void showYesNo() {
        mBottomConfirmedText.setVisibility(View.INVISIBLE);
        mBottomYesNoContainer.setVisibility(View.VISIBLE);
    }


}

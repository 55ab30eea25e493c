/*
 * Runs the onboarding wizard. It picks a first fragment from an intent extra, then lets each
 * fragment drive navigation, the toolbar and the progress bar through an inner
 * SetupWizardController. Every fragment goes onto the fragment back stack under its simple class
 * name, and a back-stack listener keeps mCurrentFragment on the top entry. The toolbar Next
 * button, back presses and activity results all go to that current fragment first. When linking
 * ends, exitSetup either finishes with RESULT_OK or returns to device-type selection and shows an
 * error dialog picked by the error code. Button clicks in those dialogs come back through onClick,
 * keyed by the dialog tag.
 */
package com.obladex.prometheus.ui.onboarding;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.app.Router;
import com.obladex.prometheus.common.enums.DeviceType;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.DialogUtils;
import com.obladex.prometheus.common.utils.GmsUtils;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.common.widget.LineProgressBar;
import com.obladex.prometheus.common.widget.ShineDialogBuilder;
import com.obladex.prometheus.common.wrapper.AlertDialogWrapper;
import com.obladex.prometheus.model.User;
import com.obladex.prometheus.service.DeviceManager;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.ui.BaseActionBarActivity;
import com.obladex.prometheus.ui.onboarding.linking.SelectDeviceTypeFragment;
import com.obladex.prometheus.ui.onboarding.signinsignup.SignInFragment;
import com.obladex.prometheus.ui.onboarding.signinsignup.SignUpFragment;
import com.obladex.prometheus.ui.onboarding.standalone.ActivityTrackingFragment;
import com.obladex.prometheus.ui.signinsignup.UserInfoFragment;
import com.obladex.prometheus.ui.ticket.TicketDialogFragment;
import com.obladex.prometheus.ui.ticket.TicketRequest;

/**
 * This has all actions should be fired by onboarding wizard
 */

public class SetupWizardActivity extends BaseActionBarActivity implements SetupWizardControllerProvider, ShineDialogBuilder.OnClickOnShineDialog, TicketDialogFragment.SubmitTicketDelegate {

    private static final String TAG = "SetupWizardActivity";
    private static final boolean DEBUG_TUTORIAL = false;

    /**
     * Intent extra key read by initScreen. Each create*Intent factory stores one of the
     * INIT_SCREEN_* values under it.
     */
    public static final String EXTRA_INIT_SCREEN = "init_screen";

    /**
     * initScreen maps each INIT_SCREEN_* value to a first fragment, and both add-device values
     * open device-type selection. On success, exitSetup treats INIT_SCREEN_ADD_DEVICE_MANUALLY
     * differently from every other value.
     */
    private static final int INIT_SCREEN_SIGN_IN = 0;
    private static final int INIT_SCREEN_SIGN_UP = 1;
    private static final int INIT_SCREEN_SETUP_USER_INFO = 2;
    private static final int INIT_SCREEN_ADD_DEVICE_MANUALLY = 3;
    private static final int INIT_SCREEN_ADD_DEVICE_WHEN_LAUNCH = 4;

    private Toolbar mToolbar;
    private TextView mNext;
    private LineProgressBar mProgressBar;

    private int mInitialScreen;

    private SetupWizardFragment mCurrentFragment;
    private SetupWizardController mSetupWizardController;

    private static final String DIALOG_FRAGMENT_TAG = "DIALOG_FRAGMENT_TAG";
    private AlertDialogWrapper mAlertDialogWrapper;
    /**
     * Tags handed to ShineDialogBuilder.setTag and returned as the tag argument of onClick. Only
     * DIALOG_TAG_UNABLE_TO_LINK and DIALOG_TAG_UNABLE_TO_LINK_SPA are handled there, and other
     * tags fall to the default branch.
     */
    private static final int DIALOG_TAG_IGNORE_TAGIN = 4;
    private static final int DIALOG_TAG_UNABLE_TO_LINK = 3;
    private static final int DIALOG_TAG_USE_AS_CURRENT = 5;
    private static final int DIALOG_TAG_IGNORE_CURRENT_DEVICE_DATA = 6;
    private static final int DIALOG_TAG_UNABLE_TO_LINK_SPA = 7;

    public static Intent createSignInIntent(Context context) {
        Intent intent = new Intent(context, SetupWizardActivity.class);
        intent.putExtra(EXTRA_INIT_SCREEN, INIT_SCREEN_SIGN_IN);
        return intent;
    }

    public static Intent createSignUpIntent(Context context) {
        Intent intent = new Intent(context, SetupWizardActivity.class);
        intent.putExtra(EXTRA_INIT_SCREEN, INIT_SCREEN_SIGN_UP);
        return intent;
    }

    public static Intent createSetupUserInfoIntent(Context context) {
        Intent intent = new Intent(context, SetupWizardActivity.class);
        intent.putExtra(EXTRA_INIT_SCREEN, INIT_SCREEN_SETUP_USER_INFO);
        return intent;
    }

    /**
     * The launching flag picks the extra value. Only the manual value skips
     * Router.considerGoToSplash when setup succeeds.
     */
    public static Intent createAddDeviceIntent(Context context, boolean launching) {
        Intent intent = new Intent(context, SetupWizardActivity.class);
        if (launching) {
            intent.putExtra(EXTRA_INIT_SCREEN, INIT_SCREEN_ADD_DEVICE_WHEN_LAUNCH);
        } else {
            intent.putExtra(EXTRA_INIT_SCREEN, INIT_SCREEN_ADD_DEVICE_MANUALLY);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState stops the framework from restoring old
        // fragments. With the empty onSaveInstanceState, a recreated activity starts the wizard
        // fresh from initScreen.
        super.onCreate(null);
        // The controller must exist before initScreen, which hands it to the first fragment.
        mSetupWizardController = new SetupWizardControllerImpl();
        setContentView(R.layout.activity_setup_wizard);

        setupToolbar();

        mProgressBar = (LineProgressBar) findViewById(R.id.progress);

        // The listener is registered before the first transaction, so that commit also updates
        // mCurrentFragment. onDestroy removes it.
        getFragmentManager().addOnBackStackChangedListener(mBackStackChangedListener);

        initScreen();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is intentionally not saved
    }

    private void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);

        mNext = (TextView) getLayoutInflater().inflate(R.layout.view_toolbar_next_btn, null, false);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next forwards to whichever fragment is current. initScreen sets mCurrentFragment
                // during onCreate, before the button can be tapped.
                mCurrentFragment.onNext();
            }
        });

        // Places the Next view at the end of the toolbar, vertically centred and at full toolbar
        // height.
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        actionBar.setCustomView(mNext, lp);
    }

    private void initScreen() {
        // A missing extra defaults to sign-up. Any value outside the five constants throws
        // IllegalArgumentException below.
        mInitialScreen = getIntent().getIntExtra(EXTRA_INIT_SCREEN, INIT_SCREEN_SIGN_UP);
        SetupWizardFragment fragment;
        if (mInitialScreen == INIT_SCREEN_SIGN_IN) {
            fragment = SignInFragment.newInstance();
        } else if (mInitialScreen == INIT_SCREEN_SIGN_UP) {
            fragment = SignUpFragment.newInstance();
        } else if (mInitialScreen == INIT_SCREEN_SETUP_USER_INFO) {
            fragment = UserInfoFragment.newInstance();
        } else if (mInitialScreen == INIT_SCREEN_ADD_DEVICE_MANUALLY
                || mInitialScreen == INIT_SCREEN_ADD_DEVICE_WHEN_LAUNCH) {
            fragment = SelectDeviceTypeFragment.newInstance();
        } else {
            throw new IllegalArgumentException("Illegal init screen value: " + mInitialScreen);
        }

        fragment.setSetupWizardController(mSetupWizardController);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        String fragmentTag = generateFragmentTag(fragment.getClass());
        ft.add(R.id.fragment_container, fragment, fragmentTag);
        // The back-stack entry is named with the same tag as the fragment, so the listener can
        // look the fragment up by entry name.
        ft.addToBackStack(fragmentTag);
        ft.commitAllowingStateLoss();

        // The commit is asynchronous, so mCurrentFragment is set here directly and is valid before
        // the transaction runs.
        mCurrentFragment = fragment;
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        // Nothing happens when the current toolbar has no navigation, or when the fragment's
        // onBack returns true to consume the press.
        if (mCurrentFragment.getToolbarConfiguration().hasNavigation() && !mCurrentFragment.onBack()) {
            if (fm.getBackStackEntryCount() > 1) {
                // popBackStackImmediate runs the pop and the back-stack listener at once.
                // mCurrentFragment is therefore already the new top when the toolbar and progress
                // bar are refreshed from it.
                fm.popBackStackImmediate();
                updateToolbar(mCurrentFragment.getToolbarConfiguration());
                updateProgressBar(mCurrentFragment.getProgressBarConfiguration());
            } else if (mCurrentFragment instanceof SelectDeviceTypeFragment && mSetupWizardController.isUserNotFullySetup()) {
                // For the case user try to add a device at first time, if user back from Select Device page,
                // it should go to UserInfo page, instead of finishing.
                mSetupWizardController.navigateTo(UserInfoFragment.newInstance(), null, true);
            } else {
                // Reached with a single back-stack entry when the user-info redirect does not
                // apply, so the wizard closes as cancelled.
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    private void updateToolbar(ToolbarConfiguration config) {
        mToolbar.setBackgroundColor(config.getBackgroundColor());

        Drawable navigationIcon = null;
        if (config.hasNavigation()) {
            // The back arrow is tinted with the navigation colour. Without navigation the icon
            // stays null, which removes it from the toolbar.
            navigationIcon = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            navigationIcon.setColorFilter(config.getNavigationColor(), PorterDuff.Mode.SRC_ATOP);
        }
        mToolbar.setNavigationIcon(navigationIcon);

        mToolbar.setTitleTextColor(config.getTitleColor());

        mToolbar.setTitle(config.getTitle());

        if (config.hasNext()) {
            // An empty next text keeps the label the button already shows, so only the visibility
            // and colour change.
            if (!config.getNextText().isEmpty()) {
                mNext.setText(config.getNextText());
            }
            mNext.setVisibility(View.VISIBLE);
            mNext.setTextColor(config.getNextColor());
        } else {
            mNext.setVisibility(View.GONE);
        }
    }

    private void updateProgressBar(ProgressBarConfiguration config) {
        if (config.hasProgressBar()) {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setLineColor(config.getProgressColor());
            mProgressBar.setProgress(config.getProgress());
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    private FragmentManager.OnBackStackChangedListener mBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            FragmentManager fm = getFragmentManager();
            int count = fm.getBackStackEntryCount();
            // An empty back stack leaves mCurrentFragment unchanged.
            if (count > 0) {
                FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(count - 1);
                mCurrentFragment = (SetupWizardFragment) fm.findFragmentByTag(entry.getName());
            }
        }
    };

    /**
     * Tags are simple class names, so two instances of the same fragment class share a tag and an
     * entry name.
     */
    private String generateFragmentTag(Class<?> clazz) {
        return clazz.getSimpleName();
    }

    void navigateTo(SetupWizardFragment fragment, boolean replace) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        String fragmentTag = generateFragmentTag(fragment.getClass());

        // popBackStack is queued before this transaction commits, so the top entry is removed
        // before the new fragment is added. For example, a stack of SignUp then UserInfo, replaced
        // with SelectDeviceType, becomes SignUp then SelectDeviceType.
        if (replace) {
            getFragmentManager().popBackStack();
            ft.add(R.id.fragment_container, fragment, fragmentTag);
            ft.addToBackStack(fragmentTag);
        } else {
            ft.add(R.id.fragment_container, fragment, fragmentTag);
            ft.addToBackStack(fragmentTag);
        }
        ft.commitAllowingStateLoss();

        // Set directly so callers see the new fragment immediately, before the queued transaction
        // and the listener run.
        mCurrentFragment = fragment;
    }

    @Override
    public SetupWizardController getSetupWizardController() {
        return mSetupWizardController;
    }

    @Override
    public void onClick(TextView v, int itemIndex, int tag) {
        if (mAlertDialogWrapper != null) {
            mAlertDialogWrapper.dismiss();
        }

        switch (tag) {
            case DIALOG_TAG_UNABLE_TO_LINK:
                // In both unable-to-link dialogs the labels at positions 0 and 2 are contact-us
                // and cancel. Position 0 opens a ticket dialog, position 2 opens the SPA dialog
                // only when shouldShowStandaloneEntry allows it, and position 1 only dismisses.
                if (itemIndex == 0)
                    showTicketDialog(2, false, null);
                else if (itemIndex == 2 && shouldShowStandaloneEntry())
                    showSpaUnlinkDialog();
                break;
            case SetupWizardActivity.DIALOG_TAG_UNABLE_TO_LINK_SPA:
                // Clearing the device makes isStandalone true before moving on to phone-based
                // activity tracking.
                mSetupWizardController.setDevice(null);
                mSetupWizardController.navigateTo(ActivityTrackingFragment.newInstance(), null, false);
                UserEventManager.sharedInstance().logEvent("m_evlaria_event_device_type_select", "device", "phone");
                break;
            default:
                break;
        }
    }

    private boolean shouldShowStandaloneEntry() {
        // True only when the current profile has no standalone entry and Google Play services are
        // available.
        return !ProfileService.getInstance().getCurrentProfile().hasStandalone() && GmsUtils.isGooglePlayServiceAvailable(this);
    }

    private void backToSelectDeviceFragment() {
        FragmentManager fm = getFragmentManager();
        // Flag 0 pops every entry above the most recent SelectDeviceTypeFragment entry and leaves
        // that entry on top. Being immediate, the listener has already reset mCurrentFragment
        // before the refresh below.
        fm.popBackStackImmediate(generateFragmentTag(SelectDeviceTypeFragment.class), 0);
        updateToolbar(mCurrentFragment.getToolbarConfiguration());
        updateProgressBar(mCurrentFragment.getProgressBarConfiguration());
    }

    private void showUnableToLinkDialog() {
        // Closes any progress dialog and open alert so that only this dialog remains on screen.
        DialogUtils.dismissProgress(this);
        DialogUtils.dismissAlert();
        if (mAlertDialogWrapper != null && mAlertDialogWrapper.isShowing()) {
            mAlertDialogWrapper.dismiss();
        }

        final ShineDialogBuilder shineDialogBuilder = new ShineDialogBuilder(mSetupWizardController.getContext(), new String[]{getString(R.string.contact_us), getString(R.string.try_again), getString(android.R.string.cancel)});
        // The message is adapted to the current device type through
        // DeviceType.getContentAccordingToDevices.
        mAlertDialogWrapper = shineDialogBuilder.setMessage(DeviceType.getContentAccordingToDevices(getString(R.string.contact_cs_support_if_problem_persists), DeviceManager.getInstance().getCurrentDeviceType()))
                .setTitle(R.string.alert_unable_to_link_title)
                .setTag(DIALOG_TAG_UNABLE_TO_LINK)
                .setDelegate(this)
                .createWrapper();

        mAlertDialogWrapper.show();
    }

    private void showUnableToConnectDialog() {
        // Uses the same three buttons and tag as the unable-to-link dialog, so onClick handles its
        // buttons the same way. Only the message text differs.
        final ShineDialogBuilder shineDialogBuilder = new ShineDialogBuilder(mSetupWizardController.getContext(), new String[]{getString(R.string.contact_us), getString(R.string.try_again), getString(android.R.string.cancel)});
        String unableToConnectMessage = getString(R.string.contact_cs_support_if_couldnot_connect);
        unableToConnectMessage = DeviceType.getContentAccordingToSpecificDeviceType(unableToConnectMessage, DeviceManager.getInstance().getCurrentDeviceType());
        mAlertDialogWrapper = shineDialogBuilder.setTag(DIALOG_TAG_UNABLE_TO_LINK)
                .setDelegate(this)
                .setTitle(R.string.alert_unable_to_link_title)
                .setMessage(unableToConnectMessage)
                .createWrapper();
        mAlertDialogWrapper.show();
    }

    private void showSpaUnlinkDialog() {
        // A single OK button; its click reaches onClick under the SPA tag, which switches to
        // standalone tracking.
        final ShineDialogBuilder shineDialogBuilder = new ShineDialogBuilder(mSetupWizardController.getContext(), new String[]{getString(android.R.string.ok)});
        String unableToUseWithoutGmsMessage = getString(R.string.unable_to_link_spa);
        unableToUseWithoutGmsMessage = DeviceType.getContentAccordingToSpecificDeviceType(unableToUseWithoutGmsMessage, DeviceManager.getInstance().getCurrentDeviceType());
        mAlertDialogWrapper = shineDialogBuilder.setTag(DIALOG_TAG_UNABLE_TO_LINK_SPA)
                .setDelegate(this)
                .setMessage(unableToUseWithoutGmsMessage)
                .createWrapper();
        mAlertDialogWrapper.show();
    }

    private void showTicketDialog(int ticketType, boolean isInvalidSN, String sn) {
        TicketDialogFragment ticketDialog = (TicketDialogFragment) getFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_TAG);
        // If a ticket dialog with this tag is already attached, nothing new is shown, so taps
        // cannot stack duplicates.
        if (ticketDialog == null) {
            // The email stays empty when no user is signed in.
            String email = "";
            if (User.getCurrentUser() != null) {
                email = User.getCurrentUser().getEmail();
            }
            ticketDialog = TicketDialogFragment.newInstance(ticketType, isInvalidSN, sn, this, email);
            ticketDialog.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);
        }
    }

    @Override
    public void submitTicket(String email, int ticketType, boolean invalidSn, String invalidSnContent) {
        if (PrometheusUtils.isNetworkAvailable()) {
            // The request runs on the thread-pool executor, so it does not wait behind other
            // AsyncTasks. Without a network only an error alert appears.
            TicketRequest.createTicketRequest(this, ticketType, email, "", "", null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            DialogUtils.alertNetworkError(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to whichever fragment is current, since that fragment started the request.
        mCurrentFragment.onParentActivityResult(requestCode, resultCode, data);
    }

    /**
     * Bridges controller calls from fragments to this activity's toolbar, progress bar, navigation
     * and result handling.
     */
    private class SetupWizardControllerImpl extends SetupWizardController {

        @Override
        public Context getContext() {
            return SetupWizardActivity.this;
        }

        @Override
        public void requestUpdateToolbar(ToolbarConfiguration config) {
            updateToolbar(config);
        }

        @Override
        public void requestUpdateProgressBar(ProgressBarConfiguration config) {
            updateProgressBar(config);
        }

        @Override
        public void navigateTo(SetupWizardFragment fragment, Bundle arguments, boolean replace) {
            // The controller is attached before the transaction so the new fragment can use it
            // once created.
            fragment.setSetupWizardController(this);
            SetupWizardActivity.this.navigateTo(fragment, replace);
        }

        @Override
        public void navigateBack() {
            // Behaves exactly like a hardware back press, including the fragment's onBack veto.
            onBackPressed();
        }

        @Override
        public void exitSetup(int errorCode) {
            // Error code 0 means success. Unless the wizard was opened to add a device manually,
            // the router first gets a chance to send the user to the splash screen.
            if (errorCode == 0) {
                if (mInitialScreen != INIT_SCREEN_ADD_DEVICE_MANUALLY) {
                    Router.considerGoToSplash(SetupWizardActivity.this, getIntent());
                    setResult(RESULT_OK);
                    finish();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                // Any nonzero code first returns to device-type selection, so the error dialog
                // appears over that screen.
                backToSelectDeviceFragment();
                // Standalone means no device is set; the only alert then is a network error.
                if (isStandalone()) {
                    DialogUtils.alertNetworkError(SetupWizardActivity.this);
                } else {
                    // Codes 31, 39, 41 and 49 show the unable-to-connect dialog. Code 2 shows
                    // nothing beyond the return to selection, 501 shows a network error, and any
                    // other code shows the unable-to-link dialog.
                    switch (errorCode) {
                        case 31:
                        case 39:
                        case 41:
                        case 49:
                            showUnableToConnectDialog();
                            break;
                        case 2:
                            break;
                        case 501:
                            DialogUtils.alertNetworkError(SetupWizardActivity.this);
                            break;
                        default:
                            showUnableToLinkDialog();
                            break;
                    }

                    // mDevice is non-null here because isStandalone was false.
                    UserEventManager.sharedInstance().logEvent("m_evlaria_event_new_device_link_fail", "device", mDevice.getDeviceTypeName());
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed here because the listener holds a reference to this activity.
        getFragmentManager().removeOnBackStackChangedListener(mBackStackChangedListener);
    }
}

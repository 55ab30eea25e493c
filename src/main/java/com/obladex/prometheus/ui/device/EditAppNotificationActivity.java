/*
 * Runs a two-step editor for one app notification on one device: first the LED color, then the
 * blink sequence. Both steps share one available-items grid. renderStep swaps which controller
 * fills it, and shows the grid of colors already in use only on the color step. The selection
 * listeners write straight into the AppNotification taken from the intent. Next and back move
 * between the steps; finishing the sequence step saves the notification through
 * AppNotificationsManager and returns it as the result, while backing out of the color step
 * cancels.
 */
package com.obladex.prometheus.ui.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.GridLayout;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.service.DeviceManager;
import com.obladex.prometheus.service.appnotifications.AppNotification;
import com.obladex.prometheus.service.appnotifications.AppNotificationsManager;
import com.obladex.prometheus.service.appnotifications.LedColor;
import com.obladex.prometheus.ui.BaseActionBarActivity;
import com.obladex.prometheus.ui.device.appnotifications.editor.ColorGridController;
import com.obladex.prometheus.ui.device.appnotifications.editor.OnItemSelectedListener;
import com.obladex.prometheus.ui.device.appnotifications.editor.SequenceGridController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditAppNotificationActivity extends BaseActionBarActivity {
    private static final String EXTRA_DEVICE_SERIAL_NUMBER = "device_serial_number";
    private static final String EXTRA_APP_NOTIFICATION = "app_notification";
    /**
     * Set only by startAddAppNotification; the edit starter leaves it out, so it reads false. It
     * only changes the final button's label.
     */
    private static final String EXTRA_IS_ADD = "is_add";
    private static final int STEP_SELECT_COLOR = 0;
    private static final int STEP_SELECT_SEQUENCE = 1;

    private AppNotificationsManager mAppNotificationsManager;

    private Device mDevice;
    private AppNotification mAppNotification;
    private boolean mIsAdd;
    private List<Integer> mAvailableColors;
    private List<Integer> mAvailableSequences;
    private List<Integer> mUsedColors;

    /**
     * Holds STEP_SELECT_COLOR or STEP_SELECT_SEQUENCE; renderStep, next, back and
     * updateNextAppearance all switch on it.
     */
    private int mStep;

    private ImageView mDeviceImage;
    private TextView mDescription;
    private TextView mAvailableTitle;
    private GridLayout mAvailableGrid;
    private ColorGridController mAvailableColorGridController;
    private SequenceGridController mAvailableSequenceController;
    private TextView mUsedTitle;
    private GridLayout mUsedGrid;
    private ColorGridController mUsedColorGridController;
    private TextView mNext;

    /**
     * Both starters use startActivityForResult; the caller reads the saved notification back with
     * getAppNotification on RESULT_OK.
     */
    public static void startAddAppNotification(Activity activity, String deviceSerialNumber,
                                               AppNotification appNotification, int requestCode) {
        Intent intent = new Intent(activity, EditAppNotificationActivity.class);
        intent.putExtra(EXTRA_DEVICE_SERIAL_NUMBER, deviceSerialNumber);
        intent.putExtra(EXTRA_APP_NOTIFICATION, appNotification);
        intent.putExtra(EXTRA_IS_ADD, true);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startEditAppNotification(Activity activity, String deviceSerialNumber,
                                                AppNotification appNotification, int requestCode) {
        Intent intent = new Intent(activity, EditAppNotificationActivity.class);
        intent.putExtra(EXTRA_DEVICE_SERIAL_NUMBER, deviceSerialNumber);
        intent.putExtra(EXTRA_APP_NOTIFICATION, appNotification);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Reads the same extra key that next() fills when it finishes with RESULT_OK.
     */
    public static AppNotification getAppNotification(Intent data) {
        return data.getParcelableExtra(EXTRA_APP_NOTIFICATION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String deviceSerialNumber = intent.getStringExtra(EXTRA_DEVICE_SERIAL_NUMBER);
        if (TextUtils.isEmpty(deviceSerialNumber)) {
            throw new IllegalArgumentException(
                    "Please specify the serial number of device of which the app notification belong to");
        }
        mDevice = DeviceManager.getInstance().getDevice(deviceSerialNumber);
        mAppNotification = intent.getParcelableExtra(EXTRA_APP_NOTIFICATION);
        if (mAppNotification == null) {
            throw new IllegalArgumentException("Please specify a app notification to view");
        }
        mIsAdd = intent.getBooleanExtra(EXTRA_IS_ADD, false);

        mAppNotificationsManager = AppNotificationsManager.getInstance();

        mAvailableColors = new ArrayList<>();
        mUsedColors = new ArrayList<>();
        // Fills the available and used color lists for this device; this notification is also
        // passed to the call that builds both lists.
        mAppNotificationsManager.resolveColors(deviceSerialNumber, LedColor.getAllAssignableColors(),
                mAvailableColors, mUsedColors, mAppNotification);
        // Sequences are a fixed set from 1 to 4. Arrays.asList gives a fixed-size list, so it must
        // not be added to or removed from.
        mAvailableSequences = Arrays.asList(1, 2, 3, 4);

        setContentView(R.layout.activity_edit_app_notification);
        setupToolbar();
        setupViews();

        // Always starts at the color step, for both adding and editing.
        mStep = STEP_SELECT_COLOR;
        renderStep();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        // The Next button is a custom action bar view, pinned to the end and centered vertically,
        // rather than a menu item; updateNextAppearance controls its text and visibility.
        mNext = (TextView) getLayoutInflater().inflate(R.layout.view_toolbar_next_btn_skinnable,
                toolbar, false);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        actionBar.setCustomView(mNext, lp);
    }

    private void setupViews() {
        mDeviceImage = (ImageView) findViewById(R.id.device_image);
        mDeviceImage.setImageResource(mDevice.getImage());
        mDescription = (TextView) findViewById(R.id.description);

        mAvailableTitle = (TextView) findViewById(R.id.available_title);
        mAvailableGrid = (GridLayout) findViewById(R.id.available_grid);
        // Both available controllers wrap the same mAvailableGrid; only the one whose setItems ran
        // last in renderStep fills it.
        mAvailableColorGridController = new ColorGridController(mAvailableGrid) {
            @Override
            protected int getArgbColor(int item) {
                return LedColor.getArgbColor(EditAppNotificationActivity.this, item);
            }
        };
        mAvailableColorGridController.setSelectable(true);
        mAvailableSequenceController = new SequenceGridController(mAvailableGrid);
        mAvailableSequenceController.setSelectable(true);

        mUsedTitle = (TextView) findViewById(R.id.used_title);
        mUsedGrid = (GridLayout) findViewById(R.id.used_grid);
        // The used-colors grid draws disabled variants and is never made selectable, so it only
        // shows which colors are taken.
        mUsedColorGridController = new ColorGridController(mUsedGrid) {
            @Override
            protected int getArgbColor(int item) {
                return LedColor.getDisabledArgbColor(EditAppNotificationActivity.this, item);
            }
        };
    }

    /**
     * Redraws the whole screen for the current step, including the title, description, grid
     * contents and listener. The saved choice is reselected, so going back and forth keeps the
     * user's picks. Ends by refreshing the Next button for the new step.
     */
    private void renderStep() {
        switch (mStep) {
            case STEP_SELECT_COLOR: {
                getSupportActionBar().setTitle(R.string.edit_notification_select_color_title);
                mDescription.setText(getString(R.string.edit_notification_select_color_desc_format,
                        mAppNotificationsManager.getAppName(this, mAppNotification.packageName)));

                mAvailableTitle.setText(R.string.edit_notification_available_color);
                mAvailableColorGridController.setItems(mAvailableColors);
                mAvailableColorGridController.setOnItemSelectedListener(mOnColorSelectedListener);
                // The saved color is only preselected when it is a valid LED color, so a new
                // notification with no color yet starts with nothing selected.
                if (LedColor.isValidColor(mAppNotification.color)) {
                    mAvailableColorGridController.select(mAppNotification.color);
                }

                mUsedTitle.setVisibility(View.VISIBLE);
                mUsedTitle.setText(R.string.edit_notification_used_color);
                mUsedGrid.setVisibility(View.VISIBLE);
                mUsedColorGridController.setItems(mUsedColors);
            } break;
            case STEP_SELECT_SEQUENCE: {
                getSupportActionBar().setTitle(R.string.edit_notification_select_sequence_title);
                mDescription.setText(getString(R.string.edit_notification_select_sequence_desc_format,
                        getString(mDevice.getDeviceText())));

                mAvailableTitle.setText(R.string.edit_notification_available_sequence);
                mAvailableSequenceController.setItems(mAvailableSequences);
                mAvailableSequenceController.setOnItemSelectedListener(mOnSequenceSelectedListener);
                mAvailableSequenceController.select(mAppNotification.sequence);

                // The used-colors section only applies to colors, so it is hidden on the sequence
                // step and shown again by the color branch.
                mUsedTitle.setVisibility(View.GONE);
                mUsedGrid.setVisibility(View.GONE);
            } break;
        }
        updateNextAppearance();
    }

    @Override
    public void onBackPressed() {
        // Routes the system back action through back(), so back on the sequence step returns to
        // colors instead of closing the screen.
        back();
    }

    public void next() {
        switch (mStep) {
            case STEP_SELECT_COLOR:
                mStep = STEP_SELECT_SEQUENCE;
                renderStep();
                break;
            case STEP_SELECT_SEQUENCE:
                // Saves under the device object's own serial number. The same mutated
                // mAppNotification is then returned to the caller.
                mAppNotificationsManager.addOrUpdateAppNotification(mDevice.getSerialNumber(), mAppNotification);
                Intent data = new Intent();
                data.putExtra(EXTRA_APP_NOTIFICATION, mAppNotification);
                setResult(Activity.RESULT_OK, data);
                // finishAfterTransition lets a shared-element exit transition play where the
                // platform supports it, and plainly finishes otherwise.
                ActivityCompat.finishAfterTransition(this);
                break;
        }
    }

    public void back() {
        switch (mStep) {
            case STEP_SELECT_COLOR:
                setResult(Activity.RESULT_CANCELED);
                ActivityCompat.finishAfterTransition(this);
                break;
            case STEP_SELECT_SEQUENCE:
                mStep = STEP_SELECT_COLOR;
                renderStep();
                break;
        }
    }

    /**
     * Hides Next until the current step has a choice. On the last step the label reads create when
     * adding and save when editing.
     */
    public void updateNextAppearance() {
        switch (mStep) {
            case STEP_SELECT_COLOR:
                // 0 means no color has been chosen yet
                if (mAppNotification.color == 0) {
                    mNext.setVisibility(View.GONE);
                } else {
                    mNext.setVisibility(View.VISIBLE);
                    mNext.setText(R.string.next);
                }
                break;
            case STEP_SELECT_SEQUENCE:
                // -1 means no sequence has been chosen yet
                if (mAppNotification.sequence == -1) {
                    mNext.setVisibility(View.GONE);
                } else {
                    mNext.setVisibility(View.VISIBLE);
                    mNext.setText(mIsAdd ? R.string.profile_create : R.string.save);
                }
                break;
        }
    }

    private OnItemSelectedListener<Integer> mOnColorSelectedListener = new OnItemSelectedListener<Integer>() {
        @Override
        public void onItemSelected(Integer item) {
            // Changing the color only updates the model and the button; the step does not advance
            // until Next is pressed.
            mAppNotification.color = item;
            updateNextAppearance();
        }
    };

    private OnItemSelectedListener<Integer> mOnSequenceSelectedListener = new OnItemSelectedListener<Integer>() {
        @Override
        public void onItemSelected(Integer item) {
            mAppNotification.sequence = item;
            updateNextAppearance();
        }
    };
}

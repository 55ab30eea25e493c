/*
 * Activity that hosts one SessionDetailsEditor built from the launch intent. It binds the editor's
 * color, icon, optional intensity seeker and field views, and runs commit, delete and overlap
 * handling through it. Commit and delete show a progress dialog and pass a listener to the editor.
 * They also set a busy flag that blocks repeat taps; only failure clears it, since success sets
 * RESULT_OK and finishes. Overlap is checked on window attach and on each details change. When
 * sessions overlap, a jump button with a popup message appears and opens the overlapped session's
 * editor for a result.
 */
package com.obladex.prometheus.ui.home.tagging;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.DialogUtils;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.common.widget.MaterialButton;
import com.obladex.prometheus.common.widget.ShineDialogBuilder;
import com.obladex.prometheus.ui.BaseActionBarActivity;
import com.obladex.prometheus.view.widget.HorizontalValueSeeker;

public class SessionDetailsEditorActivity extends BaseActionBarActivity implements View.OnClickListener{
    /**
     * Seeker position i stands for intensity INTENSITY_TABLE[i], so position 1 means intensity 3
     * in the editor.
     */
    private static final int[] INTENSITY_TABLE = {2, 3, 4};

    private static final int MSG_COMMIT_SUCCESS = 1;
    private static final int MSG_COMMIT_FAILED = 2;
    private static final int MSG_DELETE_SUCCESS = 3;
    private static final int MSG_DELETE_FAILED = 4;

    private static final int REQUEST_EDIT_OVERLAPPED_SESSION = 1;

    /**
     * Set once a request starts and cleared only by onFailed, so a second commit or delete can't
     * start while one is pending.
     */
    private boolean mCommitting;
    private boolean mDeleting;

    private ViewGroup mHeaderContainer;
    private ImageView mLargeIconView;
    private View mLargeIconBottomSpacer;
    private HorizontalValueSeeker mIntensityView;
    private LinearLayout mEditableFieldsContainer;
    private MaterialButton mJumpButton;
    private MaterialButton mConfirmButton;

    private SessionDetailsEditor mSessionDetailsEditor;

    /**
     * Commit success returns RESULT_OK with no data, unlike delete, which adds the DELETED extra.
     */
    private ResultListener mCommitResultListener = new ResultListener() {
        @Override
        public void onSuccess() {
            DialogUtils.dismissProgress(SessionDetailsEditorActivity.this);
            setResult(Activity.RESULT_OK);
            finish();
        }

        @Override
        public void onFailed() {
            DialogUtils.dismissProgress(SessionDetailsEditorActivity.this);
            DialogUtils.alertNetworkError(SessionDetailsEditorActivity.this);
            // Clearing the flag lets the user tap confirm again to retry.
            mCommitting = false;
        };
    };

    private ResultListener mDeleteResultListener = new ResultListener() {
        @Override
        public void onSuccess() {
            DialogUtils.dismissProgress(SessionDetailsEditorActivity.this);
            Intent intent = new Intent();
            // This flag marks a deletion to the caller; onActivityResult below reads the same key
            // when the overlapped session's editor returns.
            intent.putExtra("prometheus.intent.extra.DELETED",true);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        @Override
        public void onFailed() {
            DialogUtils.dismissProgress(SessionDetailsEditorActivity.this);
            DialogUtils.alertNetworkError(SessionDetailsEditorActivity.this);
            mDeleting = false;
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null keeps an open picker dialog from being restored after a rotation: its
        // listener belonged to the old editor, which is rebuilt here from the intent.
        super.onCreate(null);
        // Must run before findViews and bindEditor, which both read mSessionDetailsEditor.
        handleIntent(getIntent());
        setContentView(R.layout.activity_session_details_editor);
        setupToolbar();
        findViews();
        bindEditor();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @SuppressLint("WrongViewCast")
    private void findViews() {
        mHeaderContainer = (ViewGroup) findViewById(R.id.header_container);
        mLargeIconView = (ImageView) findViewById(R.id.large_icon);
        mLargeIconBottomSpacer = findViewById(R.id.large_icon_bottom_spacer);
        mIntensityView = (HorizontalValueSeeker) findViewById(R.id.intensity_seeker);
        mEditableFieldsContainer = (LinearLayout) findViewById(R.id.editable_fields_container);
        mJumpButton = (MaterialButton) findViewById(R.id.btn_left);
        mJumpButton.setTextColor(getResources().getColor(R.color.black));
        mJumpButton.setButtonColor(getResources().getColor(R.color.white));
        // Stays hidden until checkOverlap finds an overlap.
        mJumpButton.setVisibility(View.GONE);
        mConfirmButton = (MaterialButton) findViewById(R.id.btn_right);
        mConfirmButton.setTextColor(getResources().getColor(R.color.white));
        mConfirmButton.setOnClickListener(this);
        // Starts disabled unless the editor is already ready to commit.
        refreshConfirmButton();
    }

    private void handleIntent(Intent intent) {
        mSessionDetailsEditor = SessionDetailsEditorCreator.createSessionDetailsEditor(this, intent);
        // initialize() runs before any overlap check, so getOverlapChecker() is non-null by the
        // time checkOverlap is called.
        mSessionDetailsEditor.initialize();
        mSessionDetailsEditor.setOnDetailsChangedListener(
                new SessionDetailsEditor.OnDetailsChangedListener() {

                    @Override
                    public void onDetailsChanged() {
                        // After each field change, the overlap state and the confirm button's
                        // enabled state are both re-evaluated.
                        checkOverlap();
                        refreshConfirmButton();
                    }
                });
    }

    private void refreshConfirmButton() {
        mConfirmButton.setEnabled(mSessionDetailsEditor.isReadyToCommit());
    }

    private void bindEditor() {
        mSessionDetailsEditor.onBeginBindEditor();

        mHeaderContainer.setBackgroundColor(mSessionDetailsEditor.getPrimaryColor());
        mLargeIconView.setImageResource(mSessionDetailsEditor.getLargeIconResId());

        if (mSessionDetailsEditor.isHasIntensityField()) {
            mIntensityView.setVisibility(View.VISIBLE);
            // Maximum index 2 gives one seeker position per table entry.
            mIntensityView.setMaxValue(INTENSITY_TABLE.length - 1);
            // An initial intensity missing from the table maps to position 0.
            mIntensityView.setValue(getValueOfIntensity(mSessionDetailsEditor.getInitIntensity()));
            mIntensityView.setOnValueChangedListener(new HorizontalValueSeeker.OnValueChangedListener() {

                @Override
                public void onValueChanged(int value) {
                    // Converts the seeker position back to the intensity value before storing it
                    // in the editor.
                    mSessionDetailsEditor.setIntensity(INTENSITY_TABLE[value]);
                }
            });
        } else {
            mIntensityView.setVisibility(View.GONE);
            ViewGroup.LayoutParams lp = mLargeIconBottomSpacer.getLayoutParams();
            // Sets the spacer's height to 1 pixel when there is no seeker below the icon.
            lp.height = 1;
            mLargeIconBottomSpacer.setLayoutParams(lp);
        }

        mConfirmButton.setButtonColor(mSessionDetailsEditor.getPrimaryColor());
        mConfirmButton.setText(mSessionDetailsEditor.getConfirmButtonTextResId());

        // buildEditableFieldViews throws on a non-empty container, so the fields can be bound only
        // once per container.
        mSessionDetailsEditor.buildEditableFieldViews(mEditableFieldsContainer);
    }

    /**
     * Reverse lookup from intensity to seeker position. An unknown value such as 5 falls back to
     * position 0, which is intensity 2.
     */
    private int getValueOfIntensity(int intensity) {
        int value = 0;

        int levels = INTENSITY_TABLE.length;
        for (int i = 0; i < levels; i++) {
            if (INTENSITY_TABLE[i] == intensity) {
                value = i;
                break;
            }
        }

        return value;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing EDIT_TYPE or a value of 0 counts as tag mode and picks the "enter details"
        // title; any other value picks "edit details".
        boolean isTagMode = (intent.getIntExtra("prometheus.intent.extra.EDIT_TYPE", 0)  == 0);
        if (mSessionDetailsEditor instanceof BaseActivityDetailsEditor
                && ((BaseActivityDetailsEditor) mSessionDetailsEditor).getActivityType() == 3) {
            getSupportActionBar().setTitle(getString(R.string.swim_activity_detail_edit_title));
        } else {
            getSupportActionBar().setTitle(getString(isTagMode ? R.string.activity_title_enter_details_format
                            : R.string.activity_title_edit_details_format,
                    getString(mSessionDetailsEditor.getTitleResId())));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete item exists only for deletable editors, which keeps delete()'s precondition
        // satisfied.
        if (mSessionDetailsEditor.isDeletable()) {
            getMenuInflater().inflate(R.menu.edit_session, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean stop = true;

        if (id == R.id.menu_delete) {
            DialogUtils.alert(this, getString(R.string.delete),
                    getString(mSessionDetailsEditor.getDeleteWarningMessageResId()),
                    new String[]{getString(R.string.alert_yes), getString(R.string.alert_no)},
                    new ShineDialogBuilder.OnClickOnShineDialog() {
                        @Override
                        public void onClick(TextView button, int position, int tag) {
                            DialogUtils.dismissAlert();
                            // Position 0 is the "yes" button. mDeleting ignores the confirmation
                            // while a delete is already pending.
                            if (position == 0 && ! mDeleting) {
                                if (PrometheusUtils.isNetworkAvailable()) {
                                    DialogUtils.alertProgress(SessionDetailsEditorActivity.this, R.string.deleting, false);
                                    mSessionDetailsEditor.delete(mDeleteResultListener);
                                    mDeleting = true;
                                } else {
                                    DialogUtils.alertNetworkError(SessionDetailsEditorActivity.this);
                                }

                            }
                        }
                    });
        } else {
            stop = super.onOptionsItemSelected(item);
        }
        return stop;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs the first overlap check once the window is attached.
        checkOverlap();
    }

    private void checkOverlap() {
        SessionDetailsEditor.OverlapChecker overlapChecker = mSessionDetailsEditor.getOverlapChecker();
        boolean overlapped = overlapChecker.checkOverlap();
        if (overlapped) {
            // Acts only when visibility changes, so repeated checks don't re-register the click
            // listener or open extra popups.
            if (mJumpButton.getVisibility() != View.VISIBLE) {
                mJumpButton.setVisibility(View.VISIBLE);
                mJumpButton.setText(mSessionDetailsEditor.getJumpButtonTextResId());
                mJumpButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = mSessionDetailsEditor.getEditOverlappedSessionIntent(getContext());

                        startActivityForResult(intent, REQUEST_EDIT_OVERLAPPED_SESSION);
                    }
                });

                // The popup's position uses the button's width, which is 0 before layout. A
                // one-shot layout listener waits for a real width and then removes itself.
                if (mJumpButton.getWidth() == 0) {
                    mJumpButton.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            if (v.getWidth() != 0) {
                                v.removeOnLayoutChangeListener(this);
                                displayJumpMessage();
                            }
                        }
                    });
                } else {
                    displayJumpMessage();
                }
            }
        } else {
            if (mJumpButton.getVisibility() == View.VISIBLE) {
                mJumpButton.setVisibility(View.GONE);
                mJumpButton.setText(null);
                mJumpButton.setOnClickListener(null);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void displayJumpMessage() {
        TextView messageView = new TextView(this);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.text_size_xsmall));
        messageView.setText(mSessionDetailsEditor.getJumpMessageResId());

        PopupWindow popupWindow = new PopupWindow(this);

        popupWindow.setBackgroundDrawable(
                getResources().getDrawable(R.drawable.tag_overlap_jump_message_background));
        popupWindow.setWidth(getResources().getDimensionPixelSize(R.dimen.tagging_jump_to_edit_message_width));
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(messageView);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);

        int[] loc = new int[2];
        mJumpButton.getLocationInWindow(loc);
        // With bottom gravity, yOffset is measured up from the window's bottom. For a
        // 1920-pixel-tall decor view with the button's top at 1700, yOffset is 220, so the popup's
        // bottom sits at the button's top. xOffset is the button's center minus half the decor
        // width: with a width of 1080 and a button from 100 to 300, that is 200 - 540 = -340.
        int xOffset = (loc[0] + mJumpButton.getWidth() / 2) - getWindow().getDecorView().getWidth() / 2;
        int yOffset = getWindow().getDecorView().getHeight() - loc[1];
        popupWindow.showAtLocation(mJumpButton, Gravity.BOTTOM, xOffset, yOffset);
    }

    @Override
    public void onClick(View v) {
        // Taps while mCommitting is set are ignored, and the network check comes before the
        // progress dialog.
        if (v == mConfirmButton && !mCommitting) {
            if (PrometheusUtils.isNetworkAvailable()) {
                DialogUtils.alertProgress(SessionDetailsEditorActivity.this, R.string.saving, false);
                mSessionDetailsEditor.commitEdit(mCommitResultListener);
                mCommitting = true;
            } else {
                DialogUtils.alertNetworkError(SessionDetailsEditorActivity.this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_EDIT_OVERLAPPED_SESSION) {
            // A result without DELETED means the overlapped session was saved, so this activity
            // also finishes with RESULT_OK. A deletion only notifies the editor. Other result
            // codes are ignored.
            if (resultCode == RESULT_OK) {
                boolean deleted = (data != null
                        && data.getBooleanExtra("prometheus.intent.extra.DELETED", false));
                if (deleted) {
                    mSessionDetailsEditor.onOverlappedSessionChanged();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, a cancel event is logged for SESSION_TYPE 1 or 2. The
        // -1 default for a missing extra logs nothing.
        int sessionType = getIntent().getIntExtra("prometheus.intent.extra.SESSION_TYPE", -1);
        if (sessionType == 1)
            UserEventManager.sharedInstance().logEvent("m_evlaria_event_sleep_edit_cancled");
        else if (sessionType == 2)
            UserEventManager.sharedInstance().logEvent("m_evlaria_event_weight_edit_cancled");
    }
}

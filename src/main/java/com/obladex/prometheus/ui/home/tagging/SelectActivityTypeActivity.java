/*
 * Shows a grid of activity types so the user can pick one, either to tag a new session (edit type
 * 0) or to retype an existing session passed in the intent (edit type 1). Selecting a cell reveals
 * the details button. That button opens SessionDetailsEditorActivity with this screen's extras
 * plus the chosen type. If the editor returns OK, that result is passed back and this screen
 * closes. In edit mode a delete button asks for confirmation and then runs a delete use case. The
 * activity registers on the UI bus for the result event, and flags prevent a second delete and let
 * onDestroy unregister a pending registration.
 */
package com.obladex.prometheus.ui.home.tagging;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.ble.tagging.ActivityTypeInfo;
import com.obladex.prometheus.common.BusProvider;
import com.obladex.prometheus.common.enums.ActivityType;
import com.obladex.prometheus.common.enums.IntensityLevel;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.DialogUtils;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.common.widget.MaterialButton;
import com.obladex.prometheus.common.widget.ShineDialogBuilder;
import com.obladex.prometheus.domain.UseCase;
import com.obladex.prometheus.domain.deletesession.DeleteActivitySessionEvent;
import com.obladex.prometheus.domain.deletesession.DeleteActivitySessionUseCaseImpl;
import com.obladex.prometheus.model.ActivitySession;
import com.obladex.prometheus.ui.BaseActionBarActivity;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelectActivityTypeActivity extends BaseActionBarActivity implements View.OnClickListener {
    /**
     * Request code used to match the editor's result in onActivityResult.
     */
    private static final int REQUEST_DETAILS_EDITOR = 1;

    private GridView mGridView;
    private MaterialButton mDelete;
    private MaterialButton mEnterDetail;
    private FlashTaggingAdapter mAdapter;
    private ActivitySession mActivitySession;
    /**
     * 0 means a new session and 1 means editing mActivitySession; onPostCreate throws for any
     * other value.
     */
    private int mEditType;
    /**
     * Set while a delete is running so that a second confirmation does not start another one;
     * cleared only when the delete fails.
     */
    private boolean mIsDeleting;
    /**
     * Tracks the UI bus registration so that onActivitySessionDeleted and onDestroy unregister
     * only while it holds.
     */
    private boolean mIsRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_activity_type);
        // The intent must be read first, since setupViews depends on mEditType and
        // mActivitySession.
        getDataFromIntent(getIntent());
        setupToolbar();
        setupViews();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The title is set here because setupToolbar has already installed the support action bar
        // by this point.
        String title;
        switch (mEditType) {
            case 0: {
                title = getString(R.string.activity_title_select_tagging_activity_type);
                break;
            }
            case 1: {
                int activityType = mActivitySession.getActivityType();
                String description;
                // Type 0 is described by an intensity worked out from the session's points and
                // shown in lower case; other types use their name together with the session's
                // stored intensity level.
                if (activityType == 0) {
                    int intensity = ActivityTypeInfo.getIntensityLevelForActivitySession(mActivitySession.getPoints());
                    description = IntensityLevel.getStringOfIntensity(this, intensity).toLowerCase(Locale.getDefault());
                } else {
                    int intensity = mActivitySession.getIntensityLevel();
                    description = ActivityType.getStringOfActivityType(this, activityType, intensity);
                }
                title = getString(R.string.activity_title_select_editing_activity_type_format, description);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid edit type " + mEditType);
            }
        }
        getSupportActionBar().setTitle(title);
    }

    private void getDataFromIntent(Intent intent) {
        // A missing extra means a new session (0).
        mEditType = intent.getIntExtra("prometheus.intent.extra.EDIT_TYPE",
                0);
        if (mEditType == 1) {
            Serializable session = intent.getSerializableExtra("prometheus.intent.extra.SESSION");
            // Edit mode cannot work without the session, so a missing or wrong-typed extra fails
            // fast.
            if (session == null || !(session instanceof ActivitySession)) {
                throw new IllegalArgumentException("Please pass the activity session using " +
                        "PrometheusIntent.EXTRA_SESSION if you are editing a exist session.");
            }
            mActivitySession = (ActivitySession) session;
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * Builds the grid and both buttons and preselects the edited session's type.
     */
    @SuppressLint("WrongViewCast")
    private void setupViews() {
        mGridView = (GridView) findViewById(R.id.grid);
        mAdapter = new FlashTaggingAdapter(this, populateActivityTypes());
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a cell selects it; select also reveals the details button.
                mAdapter.select(position);
            }
        });

        mDelete = (MaterialButton) findViewById(R.id.btn_left);
        if (mEditType == 1) {
            mDelete.setVisibility(View.VISIBLE);
            mDelete.setText(R.string.delete);
            mDelete.setOnClickListener(this);
        } else {
            mDelete.setVisibility(View.GONE);
        }

        mEnterDetail = (MaterialButton) findViewById(R.id.btn_right);
        mEnterDetail.setText(R.string.enter_details);
        mEnterDetail.setOnClickListener(this);
        // The details button stays hidden until something is selected, which guarantees a non-null
        // selection when it is clicked.
        mEnterDetail.setVisibility(View.GONE);

        // Preselects the existing session's type. If that type is not in the grid, for example
        // type 0, the lookup returns -1, nothing is selected and the details button stays hidden.
        if (mActivitySession != null) {
            int positionToSelect = mAdapter.findPositionByActivityType(
                    mActivitySession.getActivityType());
            if (positionToSelect != -1) {
                mAdapter.select(positionToSelect);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mDelete) {
            // Asks for confirmation; button index 0 is yes and index 1 is no.
            DialogUtils.alert(
                    this,
                    getString(R.string.delete),
                    getString(R.string.editing_activity_delete_warning_message),
                    new String[]{
                            getString(R.string.alert_yes),
                            getString(R.string.alert_no)
                    },
                    new ShineDialogBuilder.OnClickOnShineDialog() {
                        @Override
                        public void onClick(TextView view, int viewIndex, int builderTag) {
                            DialogUtils.dismissAlert();
                            // Only a yes answer starts a delete, and only when no delete is
                            // already running.
                            if (viewIndex == 0 && !mIsDeleting) {
                                if (PrometheusUtils.isNetworkAvailable()) {
                                    mIsDeleting = true;

                                    DialogUtils.alertProgress(SelectActivityTypeActivity.this,
                                            R.string.deleting, false);
                                    // Registration happens before execute so that the result event
                                    // can be received even if it is posted during execute.
                                    Bus uiBus = BusProvider.getUIBusInstance();
                                    uiBus.register(SelectActivityTypeActivity.this);
                                    mIsRegistered = true;
                                    UseCase deleteUseCase = new DeleteActivitySessionUseCaseImpl(
                                            uiBus, mActivitySession);
                                    deleteUseCase.execute();
                                } else {
                                    DialogUtils.alertNetworkError(SelectActivityTypeActivity.this);
                                }
                            }
                        }
                    });
        } else if (v == mEnterDetail) {
            // This is non-null, because the button only becomes visible after a selection.
            ActivityTypeItem activityTypeItem = mAdapter.getSelectedActivityType();
            Intent detailsIntent = new Intent(this, SessionDetailsEditorActivity.class);
            // The original extras, such as the edit type and session, are copied forward, and the
            // chosen type is added to them.
            detailsIntent.putExtras(getIntent());
            detailsIntent.putExtra("prometheus.intent.extra.ACTIVITY_TYPE", activityTypeItem.type);
            startActivityForResult(detailsIntent, REQUEST_DETAILS_EDITOR);
        }
    }

    @Subscribe
    public void onActivitySessionDeleted(DeleteActivitySessionEvent event) {
        // Each result event ends the registration made for that delete.
        BusProvider.getUIBusInstance().unregister(this);
        mIsRegistered = false;
        DialogUtils.dismissProgress(this);
        // On success the caller receives RESULT_OK with the DELETED flag and this screen closes.
        // On failure the flag is cleared so the user can retry after the error.
        if (event.isSuccess()) {
            Intent data = new Intent();
            data.putExtra("prometheus.intent.extra.DELETED", true);
            setResult(RESULT_OK, data);
            finish();
        } else {
            mIsDeleting = false;
            DialogUtils.alertNetworkError(this);
        }
    }

    /**
     * List order sets the grid order. The type codes are assigned per item and are not in
     * ascending order.
     */
    private List<ActivityTypeItem> populateActivityTypes() {
        List<ActivityTypeItem> activityTypes = new ArrayList<ActivityTypeItem>();
        ActivityTypeItem walking;
        ActivityTypeItem running;
        ActivityTypeItem cycling;
        ActivityTypeItem swimming;
        ActivityTypeItem soccer;
        ActivityTypeItem tennis;
        ActivityTypeItem basketball;
        ActivityTypeItem yoga;
        ActivityTypeItem dancing;
        walking = new ActivityTypeItem(
                4,
                R.drawable.ic_tagging_walking,
                R.string.walking
        );
        activityTypes.add(walking);
        running = new ActivityTypeItem(
                1,
                R.drawable.ic_tagging_running,
                R.string.running
        );
        activityTypes.add(running);
        cycling = new ActivityTypeItem(
                2,
                R.drawable.ic_tagging_cycling,
                R.string.cycling
        );
        activityTypes.add(cycling);
        swimming = new ActivityTypeItem(
                3,
                R.drawable.ic_tagging_swimming,
                R.string.swimming
        );
        activityTypes.add(swimming);
        soccer = new ActivityTypeItem(
                7,
                R.drawable.ic_tagging_soccer,
                R.string.soccer
        );
        activityTypes.add(soccer);
        tennis = new ActivityTypeItem(
                5,
                R.drawable.ic_tagging_tennis,
                R.string.tennis
        );
        activityTypes.add(tennis);
        basketball = new ActivityTypeItem(
                6,
                R.drawable.ic_tagging_basketball,
                R.string.basketball
        );
        activityTypes.add(basketball);
        yoga = new ActivityTypeItem(
                8,
                R.drawable.ic_tagging_yoga,
                R.string.yoga
        );
        activityTypes.add(yoga);
        dancing = new ActivityTypeItem(
                9,
                R.drawable.ic_tagging_dancing,
                R.string.dancing
        );
        activityTypes.add(dancing);

        return activityTypes;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK from the editor is passed straight to this screen's caller, and this screen
        // closes. Any other result leaves the user here to choose again.
        if (requestCode == REQUEST_DETAILS_EDITOR) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Single-selection adapter: the selected cell is drawn at 1.2x scale with full opacity, and
     * every other cell at normal size with half opacity.
     */
    private class FlashTaggingAdapter extends BaseAdapter {
        private static final float UNSELECTED_ALPHA = 0.5f;
        private static final float SELECTED_SCALE = 1.2f;
        private List<ActivityTypeItem> mActivityTypes;
        private LayoutInflater mInflater;
        /**
         * -1 means nothing is selected.
         */
        private int mSelectedPosition = -1;

        public FlashTaggingAdapter(Context context, List<ActivityTypeItem> activityTypes) {
            mActivityTypes = activityTypes;
            mInflater = LayoutInflater.from(context);
        }

        public void select(int position) {
            // The grid is redrawn only when the selection actually moves.
            if (mSelectedPosition != position) {
                mSelectedPosition = position;
                notifyDataSetChanged();
            }
            // Show the details button once something is selected
            if (mEnterDetail.getVisibility() != View.VISIBLE) {
                mEnterDetail.setVisibility(View.VISIBLE);
            }
        }

        public ActivityTypeItem getSelectedActivityType() {
            // Returns null while nothing is selected.
            return mSelectedPosition != -1 ? mActivityTypes.get(mSelectedPosition) : null;
        }

        /**
         * Find the first position with the specified activity type.
         *
         * @param activityType The activity type to find
         * @return The first position with activity type that equals {@code activityType}. Or -1 if
         * cannot find the specified one.
         */
        private int findPositionByActivityType(int activityType) {
            int position = -1;
            List<ActivityTypeItem> activityTypes = mActivityTypes;
            for (int i = 0, count = activityTypes.size(); i < count; i++) {
                ActivityTypeItem activityTypeItem = activityTypes.get(i);
                if (activityTypeItem.type == activityType) {
                    position = i;
                    break;
                }
            }
            return position;
        }

        @Override
        public int getCount() {
            return mActivityTypes.size();
        }

        @Override
        public ActivityTypeItem getItem(int position) {
            return mActivityTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A new holder is used only for a freshly inflated view; recycled views reuse the
            // holder stored in their tag.
            ViewHolder holder = new ViewHolder();
            if (v == null) {
                v = mInflater.inflate(R.layout.select_activity_type_grid_item, parent, false);
                holder.iconField = (ImageView) v.findViewById(R.id.activity_type_icon);
                holder.labelField = (TextView) v.findViewById(R.id.activity_type_label);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            ActivityTypeItem currentType = mActivityTypes.get(position);
            holder.iconField.setImageResource(currentType.iconResId);
            holder.labelField.setText(currentType.labelResId);
            // Scale and alpha are set on every bind because recycled views keep the values from
            // their previous position.
            if (position == mSelectedPosition) {
                v.setScaleX(SELECTED_SCALE);
                v.setScaleY(SELECTED_SCALE);
                v.setAlpha(1);
            } else {
                v.setScaleX(1);
                v.setScaleY(1);
                v.setAlpha(UNSELECTED_ALPHA);
            }

            return v;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a registration left by a delete that is still running when the activity is
        // destroyed.
        if (mIsRegistered) {
            BusProvider.getUIBusInstance().unregister(this);
            mIsRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The cancel event is logged after the default back handling.
        UserEventManager.sharedInstance().logEvent("m_evlaria_event_activity_edit_canceled");
    }

    private class ViewHolder {
        public ImageView iconField;
        public TextView labelField;
    }

    /**
     * One grid entry: the activity type code sent to the editor, plus its icon and label
     * resources.
     */
    private class ActivityTypeItem {
        public int type;
        public int iconResId;
        public int labelResId;

        public ActivityTypeItem(int type, int iconResId, int labelResId) {
            this.type = type;
            this.iconResId = iconResId;
            this.labelResId = labelResId;
        }
    }
}

/*
 * Shows the current device's alarms in a list, lets the user flip each alarm's enabled switch
 * locally, and on save writes the change first through AlarmManager and then to the device through
 * CommunicateManager. Each Alarm is wrapped in an AlarmItem that keeps the stored alarm beside a
 * pending switch state. The adapter draws those items and reports row clicks and switch flips back
 * to the activity, which opens the editor or updates the pending state and the save button. The
 * activity listens for alarm changes and reloads the list, keeping pending states. It stops
 * listening while a save runs and listens again if the save fails. mIsSaving blocks a second save
 * while one is under way.
 */
package com.obladex.prometheus.ui.device;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.app.DialogDisplayer;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.communite.CommunicateManager;
import com.obladex.prometheus.communite.Communicator;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.model.Alarm;
import com.obladex.prometheus.service.AlarmManager;
import com.obladex.prometheus.service.DeviceManager;
import com.obladex.prometheus.ui.BaseActionBarActivity;
import com.obladex.prometheus.ui.home.tagging.ResultListener;

import java.util.ArrayList;
import java.util.List;

public class AlarmsListActivity extends BaseActionBarActivity implements AlarmManager.OnAlarmChangedListener {

    private static final String TAG = AlarmsListActivity.class.getSimpleName();
    private static final int ADD_ALARM_ANIMATE_IN_DELAY = 400;
    // only one alarm is supported
    private static final int MAX_ALARMS_ALLOWED = 1;

    /**
     * Set when a save starts and cleared only when it ends without closing the screen (failure, or
     * nothing to save), so extra taps on save are ignored meanwhile.
     */
    private boolean mIsSaving;

    private RecyclerView mAlarmRecyclerView;
    private AlarmsAdapter mAlarmsAdapter;
    /**
     * Null when AlarmManager returns no list; every null check below treats that the same as an
     * empty list.
     */
    private List<AlarmItem> mAlarmItems;
    private Device mDevice;
    /**
     * Server id of the current device, used both to query its alarms and to open the editor for a
     * new one.
     */
    private String mPedometerServerId;
    private AlarmManager mAlarmManager;
    private LinearLayout mAddContainer;
    private RelativeLayout mAdd;

    private MenuItem mSaveMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarms_list);

        mDevice = DeviceManager.getInstance().getCurrentDevice();
        mPedometerServerId = mDevice.getServerId();
        mAlarmManager = AlarmManager.getInstance();
        // Paired with the unregister in onDestroy; saveAlarms also drops it for the length of a
        // save.
        mAlarmManager.registerOnAlarmChangedListener(this);

        setupToolbar();
        setupViews();
        // Must run after setupViews, because loadAlarms hands the list to the adapter created
        // there.
        loadAlarms();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.str_alarm);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    private void setupViews() {
        TextView description = (TextView) findViewById(R.id.alarms_list_desc);
        description.setText(getString(R.string.alarms_list_desc_format, getString(mDevice.getDeviceText())));
        mAlarmRecyclerView = (RecyclerView) findViewById(R.id.alarms);
        mAlarmRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAlarmsAdapter = new AlarmsAdapter(getLayoutInflater());
        mAlarmsAdapter.setOnItemClickListener(new AlarmsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Alarm alarm = mAlarmItems.get(position).originAlarm;
                Intent intent = AlarmEditorActivity.getEditAlarmIntent(AlarmsListActivity.this, alarm);
                startActivity(intent);
            }
        });
        mAlarmsAdapter.setOnItemStateChangedListener(new AlarmsAdapter.OnItemStateChangedListener() {
            @Override
            public void onItemStateChanged(int position, boolean enabled) {
                // Only the pending state changes here; the stored alarm is left as it was until
                // save.
                mAlarmItems.get(position).editingEnabled = enabled;
                mSaveMenuItem.setVisible(true);
                // The save item stays visible from the first flip on but is enabled only while
                // some row differs from its stored state; e.g. stored true, switch now false gives
                // true ^ false = true, and flipping back to true gives false again.
                boolean hasChange = false;
                for (AlarmItem alarmItem : mAlarmItems) {
                    if (alarmItem.originAlarm.enabled ^ alarmItem.editingEnabled) {
                        hasChange = true;
                        break;
                    }
                }
                mSaveMenuItem.setEnabled(hasChange);
            }
        });
        mAlarmRecyclerView.setAdapter(mAlarmsAdapter);

        mAddContainer = (LinearLayout) findViewById(R.id.alarms_add_ll);
        mAdd = (RelativeLayout) findViewById(R.id.alarms_add_rl);
        mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlarmEditor();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        mSaveMenuItem = menu.findItem(R.id.menu_save);
        // Hidden until the first switch flip, and hidden again by onAlarmChanged when the list
        // becomes empty.
        mSaveMenuItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result;
        switch (menuItem.getItemId()) {
            case R.id.menu_save:
                if (!mIsSaving) {
                    if(PrometheusUtils.isNetworkAvailable()){
                        mIsSaving = true;
                        // Every way out of saveAlarms closes this progress dialog, either directly
                        // or through onSaved.
                        DialogDisplayer.alertProgress(R.string.saving, false);
                        saveAlarms();
                    }else{
                        // Nothing is sent and mIsSaving stays false, so the user can tap save
                        // again.
                        DialogDisplayer.alertNetworkError();
                    }
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(menuItem);
                break;
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again when the user returns from the editor, so the add button follows any alarm
        // created there.
        updateAddAlarmButtonVisibility();
    }

    private void updateAddAlarmButtonVisibility() {
        boolean show = true;
        // With the limit at 1, any existing alarm hides the add area; a null list counts as empty
        // and shows it.
        if (mAlarmItems != null && mAlarmItems.size() >= MAX_ALARMS_ALLOWED) {
            show = false;
        }
        if (show) {
            mAddContainer.setVisibility(View.VISIBLE);
        } else {
            mAddContainer.setVisibility(View.GONE);
        }
    }

    private void saveAlarms() {
        if (mAlarmItems != null && mAlarmItems.size() != 0) {
            // While unregistered, the change made by editAlarm cannot trigger onAlarmChanged and
            // reload the list in the middle of the save; onFailed registers again, and on success
            // the screen is closed.
            mAlarmManager.unregisterOnAlarmChangedListener(this);
            // Exactly one row is handled below; more than one stops the save with an exception.
            if (mAlarmItems.size() != 1) {
                throw new IllegalStateException("Do not support multiple alarms.");
            }
            AlarmItem editedAlarmItem = mAlarmItems.get(0);
            // A copy is edited so originAlarm still holds the stored state; only the enabled flag
            // is taken from the switch.
            Alarm editedAlarm = editedAlarmItem.originAlarm.copy();
            editedAlarm.enabled = editedAlarmItem.editingEnabled;
            mAlarmManager.editAlarm(editedAlarm, new ResultListener() {
                @Override
                public void onSuccess() {
                    setConfigToDevice();
                }

                @Override
                public void onFailed() {
                    DialogDisplayer.dismissProgress();
                    mIsSaving = false;
                    DialogDisplayer.alertNetworkError();
                    mAlarmManager.registerOnAlarmChangedListener(AlarmsListActivity.this);
                }
            });
            // Logged as soon as the request is issued, whatever its later result.
            UserEventManager.sharedInstance().logEvent(editedAlarm.enabled ? "m_evlaria_event_alarm_enabled" : "m_evlaria_event_alarm_disabled");
        } else {
            // No rows means nothing to save: close the progress dialog and allow another save.
            DialogDisplayer.dismissProgress();
            mIsSaving = false;
        }
    }

    /**
     * Second stage of a save, run once the alarm record is updated; any non-zero error code from
     * the device call counts as failure.
     */
    void setConfigToDevice() {
        CommunicateManager.getInstance().startSetConfig(mDevice, new Communicator.CommunicationResultCallback() {
            @Override
            public void onResult(int errorCode) {
                if (errorCode != 0) { //failed
                    askForSync();
                } else {
                    onSaved();
                }
            }
        });
    }

    /**
     * "Sync now" calls setConfigToDevice again, so this can repeat until the device accepts; "sync
     * later" ends the save as done even though the device was not updated.
     */
    void askForSync() {
        String message = String.format(getString(R.string.alert_need_sync), getString(mDevice.getDeviceText()));
        String[] buttons;
        buttons = new String[]{getString(R.string.alert_sync_later), getString(R.string.alert_sync_now)};
        DialogDisplayer.displayDialog(getString(R.string.alert_title_need_sync), message, buttons, false, new DialogDisplayer.OnButtonClickListener() {

            @Override
            public void onPositiveButtonClick() {
                setConfigToDevice();
            }

            @Override
            public void onNegativeButtonClick() {
                onSaved();
            }

        });
    }

    /**
     * mIsSaving is not reset here because the activity is finishing.
     */
    void onSaved() {
        DialogDisplayer.dismissProgress();
        finish();
    }

    @Override
    public void onAlarmChanged() {
        // The reload keeps pending switch states of alarms that still exist; an empty result also
        // hides the save item.
        loadAlarms();
        if (mAlarmItems == null || mAlarmItems.size() == 0) {
            mSaveMenuItem.setVisible(false);
        }
        updateAddAlarmButtonVisibility();
    }

    /**
     * Builds a new AlarmItem list from AlarmManager, each item starting with its alarm's stored
     * enabled flag, then copies over pending states from the old items matched by alarm server id.
     */
    private void loadAlarms() {
        List<Alarm> alarms;
        alarms = mAlarmManager.getAlarmsOfSpecifiedPedometer(mPedometerServerId);
        List<AlarmItem> alarmItems = null;
        if (alarms != null) {
            alarmItems = new ArrayList<AlarmItem>(alarms.size());
            for (Alarm a : alarms) {
                alarmItems.add(new AlarmItem(a));
            }
        }
        MLog.i(TAG, "loadAlarms: load alarms " + alarms);

        // keep unsaved switch states of alarms that are still present
        List<AlarmItem> oldAlarmItems = mAlarmItems;
        if (oldAlarmItems != null && alarmItems != null) {
            for (AlarmItem newAlarmItem : alarmItems) {
                for (AlarmItem oldAlarmItem : oldAlarmItems) {
                    if (oldAlarmItem.originAlarm.getServerId().equals(newAlarmItem.originAlarm.getServerId())) {
                        newAlarmItem.editingEnabled = oldAlarmItem.editingEnabled;
                        // The matched old item is removed and the inner loop left at once, so
                        // later searches are shorter and the for-each does not go on over the list
                        // it just changed; e.g. old A(pending false), B and new A, C give A
                        // pending false while C keeps its stored flag.
                        oldAlarmItems.remove(oldAlarmItem);
                        break;
                    }
                }
            }
        }
        mAlarmItems = alarmItems;
        // The adapter shares this same list, so a row position from the adapter indexes
        // mAlarmItems directly.
        mAlarmsAdapter.setAlarms(mAlarmItems);
    }

    private void openAlarmEditor() {
        //新增闹铃时，若已经有闹铃，则不再新增
        if (mAlarmItems == null || mAlarmItems.size() < MAX_ALARMS_ALLOWED) {
            Intent intent = AlarmEditorActivity.getCreateAlarmIntent(this, mPedometerServerId);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops alarm-change callbacks into a destroyed activity.
        mAlarmManager.unregisterOnAlarmChangedListener(this);
    }

    /**
     * Binds AlarmItems to rows showing time, repeat type and an enable switch, and passes clicks
     * and switch flips on through the two listener interfaces.
     */
    static class AlarmsAdapter extends RecyclerView.Adapter<AlarmsAdapter.AlarmViewHolder> {

        interface OnItemStateChangedListener {
            void onItemStateChanged(int position, boolean commend);
        }

        interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        LayoutInflater mInflater;
        List<AlarmItem> mItems;
        OnItemClickListener mOnItemClickListener;
        OnItemStateChangedListener mOnItemStateChangedListener;

        AlarmsAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

        /**
         * Replaces the list reference and redraws every row.
         */
        public void setAlarms(List<AlarmItem> alarmItems) {
            mItems = alarmItems;
            notifyDataSetChanged();
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }

        public void setOnItemStateChangedListener(OnItemStateChangedListener onItemStateChangedListener) {
            mOnItemStateChangedListener = onItemStateChangedListener;
        }

        @Override
        public AlarmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_alarm, parent, false);
            return new AlarmViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AlarmViewHolder holder, int position) {
            AlarmItem alarmItem = mItems.get(position);

            // The alarm time is stored as an offset in seconds and shown as hours and minutes.
            holder.mAlarmTime.setText(DateUtil.convertSecondsToHourAndMinuteFormat(alarmItem.originAlarm.timeOffsetSecs));

            Resources res = holder.mAlarmRepeatType.getResources();
            // A repeatType of 0 shows "never"; any other value shows "everyday", placed into the
            // item format string.
            String repeatType = res.getString(R.string.alarms_item_repeat_type_format, alarmItem.originAlarm.repeatType == 0 ? res.getString(R.string.str_never) : res.getString(R.string.str_everyday));
            holder.mAlarmRepeatType.setText(repeatType);

            // The switch shows the pending state, not the stored one, so a flip survives
            // rebinding; the holder then becomes the switch's listener.
            holder.mEnableSwitch.setChecked(alarmItem.editingEnabled);
            holder.mEnableSwitch.setOnCheckedChangeListener(holder);
        }

        @Override
        public void onViewRecycled(AlarmViewHolder holder) {
            super.onViewRecycled(holder);
            //unbind onCheckChanged listener
            holder.mEnableSwitch.setOnCheckedChangeListener(null);
        }

        @Override
        public int getItemCount() {
            // A null list shows zero rows.
            return mItems == null ? 0 : mItems.size();
        }

        /**
         * Reports clicks and switch flips by adapter position, so the activity can index its own
         * list.
         */
        class AlarmViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
            TextView mAlarmTime;
            TextView mAlarmRepeatType;
            SwitchCompat mEnableSwitch;

            public AlarmViewHolder(View itemView) {
                super(itemView);

                mAlarmTime = (TextView) itemView.findViewById(R.id.alarm_time);
                mAlarmRepeatType = (TextView) itemView.findViewById(R.id.alarm_repeat_type);
                mEnableSwitch = (SwitchCompat) itemView.findViewById(R.id.enable_switch);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, getAdapterPosition());
                }
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mOnItemStateChangedListener != null) {
                    mOnItemStateChangedListener.onItemStateChanged(getAdapterPosition(), isChecked);
                }
            }
        }
    }

    /**
     * Pairs a stored alarm with the switch state the user has not saved yet; the two are equal
     * until the switch is flipped.
     */
    static class AlarmItem {
        public Alarm originAlarm;
        public boolean editingEnabled;

        AlarmItem(Alarm alarm) {
            originAlarm = alarm;
            editingEnabled = alarm.enabled;
        }
    }
}

/*
 * Collects up to three sleep windows, each a start and end time, and reports them as a survey.
 * Adding and editing happen in SleepSurveyEditActivity, started for a result. onActivityResult
 * applies each returned result to mSleepWindows, the list the adapter shows directly. Save
 * serializes a summary of the user, windows and entry to JSON and logs it as a user event. Skip
 * only marks the survey finished. Both return RESULT_OK; leaving any other way leaves
 * RESULT_CANCELED.
 */
package com.obladex.prometheus.ui.sleepsurvey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obladex.prometheus.R;
import com.obladex.prometheus.app.AppConfig;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.common.utils.TimeUtils;
import com.obladex.prometheus.model.SleepSurveySummary;
import com.obladex.prometheus.model.SleepSurveyWindow;
import com.obladex.prometheus.model.User;
import com.obladex.prometheus.ui.BaseActionBarActivity;

import java.util.ArrayList;
import java.util.List;

public class SleepSurveyActivity extends BaseActionBarActivity {

    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.list_sleep_window)
    RecyclerView mSleepWindowLv;
    @Bind(R.id.btn_add)
    View mAddBtn;
    private WindowAdapter mAdapter;

    /**
     * The adapter holds this same list object, so changes here appear after notifyDataSetChanged
     * without handing a new list over.
     */
    private List<SleepSurveyWindow> mSleepWindows = new ArrayList<>();

    private static final String TAG = "SleepSurveyActivity";

    private static final int REQ_ADD = 1;
    private static final int REQ_EDIT = 2;

    private static final String EXTRA_ENTRY = "extra_entry";
    /**
     * When the list reaches this size the add button is hidden. For example, after a third window
     * is added the button goes GONE, and after one is deleted it is VISIBLE again.
     */
    private static final int MAX_NUMBER_OF_WINDOW = 3;

    private String mEntry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_survey);
        ButterKnife.bind(this);

        initActionBar();

        // Set first, so leaving with the back key reports cancellation to the caller.
        setResult(RESULT_CANCELED);

        mEntry = getIntent().getStringExtra(EXTRA_ENTRY);
        mAdapter = new WindowAdapter(mSleepWindows);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL,
                false);
        mSleepWindowLv.setLayoutManager(linearLayoutManager);
        mSleepWindowLv.setAdapter(mAdapter);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sleep_survey, menu);
        MenuItem saveItem = menu.findItem(R.id.menu_save);
        MenuItem skipItem = menu.findItem(R.id.menu_skip);
        boolean haveWindows = mSleepWindows.size() > 0;
        saveItem.setVisible(haveWindows);
        skipItem.setVisible(!haveWindows);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_save:
                // The entry string passed in through getOpenIntent goes into the summary along
                // with the current user ID and all windows.
                SleepSurveySummary summary = new SleepSurveySummary(User.getCurrentUserID(), mSleepWindows, mEntry);
                String content = PrometheusUtils.gson.toJson(summary);
                UserEventManager.sharedInstance().logEvent("sleep_survey", "message", content);
                MLog.i(TAG, "content=" + content);

                AppConfig.finishSleepSurvey();
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.menu_skip:
                setResult(RESULT_OK);
                AppConfig.finishSleepSurvey();
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void initActionBar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(getString(R.string.improve_tracking_title));
    }


    public static Intent getOpenIntent(Context ctx, String entry) {
        Intent intent = new Intent(ctx, SleepSurveyActivity.class);
        intent.putExtra(EXTRA_ENTRY, entry);
        return intent;
    }

    @OnClick(R.id.btn_add)
    void addNewWindow() {
        Intent intent = new Intent(SleepSurveyActivity.this, SleepSurveyEditActivity.class);
        startActivityForResult(intent, REQ_ADD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_ADD && resultCode == RESULT_OK) {
            SleepSurveyWindow window = getWindowFromExtra(data);
            mSleepWindows.add(window);
            mAdapter.notifyDataSetChanged();
            updateViewAfterWindowsChanged();
        } else if (requestCode == REQ_EDIT && data != null && resultCode == RESULT_OK) {
            int index = data.getIntExtra("extra_index", -1);
            if (index >= 0 && index < mSleepWindows.size()) {
                boolean isDelete = data.getBooleanExtra("extra_should_delete", false);
                if (isDelete) {
                    mSleepWindows.remove(index);
                } else {
                    SleepSurveyWindow window = getWindowFromExtra(data);
                    mSleepWindows.set(index, window);
                }
                mAdapter.notifyDataSetChanged();
                updateViewAfterWindowsChanged();
            }
        }
    }

    private SleepSurveyWindow getWindowFromExtra(Intent dataIntent) {
        return dataIntent.getParcelableExtra("extra_sleep_window");
    }

    /**
     * Called after every list change, so both the menu and the add button follow the current
     * window count.
     */
    private void updateViewAfterWindowsChanged() {
        invalidateOptionsMenu();

        if (mSleepWindows.size() < MAX_NUMBER_OF_WINDOW) {
            mAddBtn.setVisibility(View.VISIBLE);
        } else {
            mAddBtn.setVisibility(View.GONE);
        }
    }


    /**
     * Row holder that shows one window and remembers its list position. A tap reopens that window
     * in the edit screen.
     */
    static class SleepWindowViewController extends RecyclerView.ViewHolder implements View.OnClickListener {
        @Bind(R.id.tv_start_time)
        TextView mStartTime;
        @Bind(R.id.tv_start_time_unit)
        TextView mStartTimeUnit;
        @Bind(R.id.tv_end_time)
        TextView mEndTime;
        @Bind(R.id.tv_end_time_unit)
        TextView mEndTimeUnit;
        @Bind(R.id.header)
        View mHeader;
        private SleepSurveyWindow mSleepWindow;
        private int mIndex;

        public SleepWindowViewController(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        public void updateSleepWindow(SleepSurveyWindow window, int position) {
            // Only the first row shows the header, so it appears once above the whole list.
            if (position == 0) {
                mHeader.setVisibility(View.VISIBLE);
            } else {
                mHeader.setVisibility(View.GONE);
            }
            mSleepWindow = window;
            mIndex = position;
            mStartTimeUnit.setText(TimeUtils.getAmPm(mSleepWindow.getStartHourOfDay()));
            mEndTimeUnit.setText(TimeUtils.getAmPm(mSleepWindow.getEndHourOfDay()));
            mStartTime.setText(TimeUtils.get12HourClock(mSleepWindow.getStartHourOfDay(), mSleepWindow.getStartMinuteOfHour()));
            mEndTime.setText(TimeUtils.get12HourClock(mSleepWindow.getEndHourOfDay(), mSleepWindow.getEndMinuteOfHour()));
        }

        @Override
        public void onClick(View v) {
            if (mSleepWindow != null) {
                Intent intent = SleepSurveyEditActivity.getDataIntent(mSleepWindow, mIndex);
                intent.setClass(v.getContext(), SleepSurveyEditActivity.class);
                ((Activity) v.getContext()).startActivityForResult(intent, REQ_EDIT);
            }
        }
    }


    static class WindowAdapter extends RecyclerView.Adapter<SleepWindowViewController> {
        private List<SleepSurveyWindow> mData;

        public WindowAdapter(List<SleepSurveyWindow> data) {
            mData = data;
        }

        @Override
        public SleepWindowViewController onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sleep_survey_window, parent, false);
            return new SleepWindowViewController(itemView);
        }

        @Override
        public void onBindViewHolder(SleepWindowViewController holder, int position) {
            holder.updateSleepWindow(mData.get(position), position);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return mData == null ? 0 : mData.size();
        }
    }

}

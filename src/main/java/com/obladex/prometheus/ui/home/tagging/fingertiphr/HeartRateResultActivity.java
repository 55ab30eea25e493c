/*
 * Screen that shows one finished fingertip heart rate measurement, with its beats per minute and
 * ECG trace, and lets the user save it or measure again. The session and date arrive as intent
 * extras built by getCreateIntent. Saving runs a use case that answers on the UI event bus, so the
 * activity registers on the bus in onCreate and unregisters in onDestroy. The answer reaches
 * handleSaveHeartRateSessionEvent, which closes the progress dialog opened by saveSession.
 */
package com.obladex.prometheus.ui.home.tagging.fingertiphr;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.BusProvider;
import com.obladex.prometheus.common.dialog.HeartRateInfoDialog;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.DialogUtils;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.common.widget.EcgView;
import com.obladex.prometheus.domain.savesession.SaveHeartRateSessionEvent;
import com.obladex.prometheus.domain.savesession.SaveHeartRateSessionUseCaseImp;
import com.obladex.prometheus.model.HeartRateSession;
import com.obladex.prometheus.ui.BaseActionBarActivity;
import com.squareup.otto.Subscribe;

public class HeartRateResultActivity extends BaseActionBarActivity
{
    private static final String TAG = "HeartRateResultActivity";

    private static final String EXTRA_HEART_RATE_SESSION = "extra_heart_rate_session";
    private static final String EXTRA_DATE = "extra_date";
    
    private static final int ACTION_CREATE = 1;
    private static final int ACTION_EDIT = 2;
    
    /**
     * Set only from the intent; null means the screen was opened without a session and closes
     * itself at once.
     */
    private HeartRateSession mSession;
    /**
     * Passed unchanged to the save use case along with the session.
     */
    private String mDate;

    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    @Bind(R.id.tv_heart_rate)
    TextView mHeartRateTv;

    @Bind(R.id.ecg_view)
    EcgView mEcgView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_rate_result);
        ButterKnife.bind(this);
        mSession = (HeartRateSession) getIntent().getSerializableExtra(EXTRA_HEART_RATE_SESSION);
        mDate = getIntent().getStringExtra(EXTRA_DATE);
        // Without a session nothing is drawn and the bus is not joined, which is why onDestroy
        // checks mSession before unregistering.
        if(mSession == null)
        {
            MLog.d(TAG, "WARNING:no session in extras, activity will close");
            finish();
        }
        else
        {
            initActionBar();
            mEcgView.setVisibility(View.INVISIBLE);

            updateView();
            // Registration must happen before saveSession can be called, or the save result event
            // would never reach this activity.
            BusProvider.getUIBusInstance().register(this);
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.heart_rate, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        
        if(item.getItemId() == R.id.menu_info)
        {
            new HeartRateInfoDialog(this, null).show();
            result = true;
        }
        else
        {
            result = super.onOptionsItemSelected(item);
        }
        
        return result;
    }

    private void initActionBar()
    {
        setSupportActionBar(mToolbar);
        setTitle(getString(R.string.estimated_pulse));
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        mToolbar.setBackgroundResource(R.color.transparent);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // SRC_ATOP with opaque white tints the back arrow's opaque pixels white while keeping its
        // shape.
        mToolbar.getNavigationIcon().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Single entry point for opening this screen; the keys used here must match the ones read in
     * onCreate.
     */
    public static Intent getCreateIntent(Context context, String date, HeartRateSession session)
    {
        Intent intent = new Intent(context, HeartRateResultActivity.class);
        intent.putExtra(EXTRA_HEART_RATE_SESSION, session);
        intent.putExtra(EXTRA_DATE, date);
        return intent;
    }

    @OnClick(R.id.btn_save)
    void saveSession()
    {
        // With no network the use case is never started, so no progress dialog is left waiting for
        // an event.
        if(PrometheusUtils.isNetworkAvailable())
        {
            // The dialog stays up until handleSaveHeartRateSessionEvent dismisses it.
            DialogUtils.alertProgress(this, R.string.saving, false);
            new SaveHeartRateSessionUseCaseImp(BusProvider.getUIBusInstance(), mDate, mSession).execute();
        }
        else
        {
            DialogUtils.alertNetworkError(this);
        }
    }

    @OnClick(R.id.btn_redo)
    void redoDetection()
    {
        // The new detection screen is started before this one finishes, so back navigation does
        // not return to the old result.
        startActivity(HeartRateDetectionActivity.getOpenIntent(this));
        finish();
        UserEventManager.sharedInstance().logEvent("m_evlaria_event_heartrate_redo");
    }

    void updateView()
    {
        // The rate is truncated, not rounded: a stored 72.9 shows as "72".
        mHeartRateTv.setText(String.valueOf((int) mSession.getHeartRate()));
        if(mSession.getEcgData() != null && mSession.getEcgData().length > 0)
        {
            // The trace is handed over through the view's message queue, so it runs after the
            // current setup in onCreate instead of inside it; an empty or null array leaves the
            // ECG view untouched.
            mEcgView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mEcgView.inputAndRescale(mSession.getEcgData());
                }
            });
        }
        else
        {
            MLog.d(TAG, "no ecg data");
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(mSession != null)
        {
            BusProvider.getUIBusInstance().unregister(this);
        }
    }

    /**
     * On success the screen closes; on failure the user gets the network error alert and stays
     * here to retry.
     */
    @Subscribe
    public void handleSaveHeartRateSessionEvent(SaveHeartRateSessionEvent event)
    {
        MLog.d(TAG, "handleSaveHeartRateSessionEvent, success=" + event.isSuccess());
        DialogUtils.dismissProgress(this);
        if(event.isSuccess())
        {
            finish();
            UserEventManager.sharedInstance().logEvent("m_evlaria_event_heartrate_saved");
        }
        else
        {
            MLog.d(TAG, "not success");
            DialogUtils.alertNetworkError(this);
        }
    }
}

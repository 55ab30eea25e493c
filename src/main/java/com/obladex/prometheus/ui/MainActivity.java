package com.obladex.prometheus.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.DataLoader;
import com.obladex.prometheus.common.event.GlobleDataLoadFinishedEvent;
import com.obladex.prometheus.common.event.PrometheusBus;
import com.obladex.prometheus.common.utils.CollectionUtils;
import com.obladex.prometheus.service.HomeDataLoader;
import com.squareup.otto.Subscribe;

/**
 * The splash screen: loads the user's data and the latest days of the home screen, then opens the
 * home screen with the extras this screen was started with. When nothing could be loaded, home
 * starts from an empty today.
 */
public class MainActivity extends BaseActionBarActivity {

    public static Intent getSplashIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        PrometheusBus.main.register(this);
        if (!DataLoader.sharedInstance().loadGlobalData()) {
            openHome();
        }
    }

    @Subscribe
    public void handleGlobalDataLoadFinished(GlobleDataLoadFinishedEvent event) {
        if (!isFinishing()) {
            openHome();
        }
    }

    private void openHome() {
        HomeDataLoader homeDataLoader = HomeDataLoader.getInstance();
        if (CollectionUtils.isEmpty(homeDataLoader.getProgessDates())) {
            homeDataLoader.buildCurrentEmptyDay();
        }
        Intent intent = new Intent(this, HomeStoryActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PrometheusBus.main.unregister(this);
    }
}

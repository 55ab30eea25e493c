/*
 * Gives each activity the same lifecycle hooks as ActionBarActivityWrapper: a Calligraphy-wrapped
 * base context, ViewServer registration from create to destroy with focus set on resume, and
 * UserEventManager pause and resume notifications.
 */
package com.obladex.prometheus.common.wrapper;

import android.content.Context;
import android.os.Bundle;

import com.elvishew.okskin.OkSkinActivity;
import com.obladex.prometheus.app.ViewServer;
import com.obladex.prometheus.common.userevent.UserEventManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FragmentActivityWrapper extends OkSkinActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewServer.get().addWindow(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onPause() {
        super.onPause();
        UserEventManager.sharedInstance().onActivityPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus is set on every resume, so returning to this activity makes it ViewServer's
        // focused window again.
        ViewServer.get().setFocusedWindow(this);
        UserEventManager.sharedInstance().onActivityResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ViewServer.get().removeWindow(this);
    }
}

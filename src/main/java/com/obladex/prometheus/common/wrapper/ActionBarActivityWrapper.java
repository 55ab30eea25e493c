/*
 * Hooks each activity into shared app services across its lifecycle. Calligraphy wraps the base
 * context before it is attached. The activity is registered with ViewServer on create, set as its
 * focused window on resume and removed on destroy. UserEventManager is told of every pause and
 * resume.
 */
package com.obladex.prometheus.common.wrapper;

import android.content.Context;
import android.os.Bundle;

import com.elvishew.okskin.OkSkinActivity;
import com.obladex.prometheus.app.ViewServer;
import com.obladex.prometheus.common.userevent.UserEventManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ActionBarActivityWrapper extends OkSkinActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration happens after super.onCreate, and onDestroy undoes it after
        // super.onDestroy, so ViewServer holds the activity only between these two calls.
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
        ViewServer.get().setFocusedWindow(this);
        UserEventManager.sharedInstance().onActivityResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ViewServer.get().removeWindow(this);
    }
}

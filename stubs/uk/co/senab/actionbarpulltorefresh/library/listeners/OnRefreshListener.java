// A stand-in for ActionBar-PullToRefresh's OnRefreshListener (not served): told when a pull to
// refresh starts.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {

    void onRefreshStarted(View view);
}

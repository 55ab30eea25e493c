/*
 * Base for action-bar screens: the Home/Up button acts as Back, and onResume and onPause keep
 * isUIVisible in step with the app-wide activity counters. Preference access is created lazily,
 * and there are helpers for the soft keyboard and for the screen's keep-on flag.
 */
package com.obladex.prometheus.ui;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;

import com.obladex.prometheus.app.PrometheusApplication;
import com.obladex.prometheus.common.preference.PreferenceManager;
import com.obladex.prometheus.common.wrapper.ActionBarActivityWrapper;

public class BaseActionBarActivity extends ActionBarActivityWrapper
{

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean consumed = false;
		switch (item.getItemId())
		{
		// Up is treated the same as the Back key, and the event is reported as consumed so the
		// parent never handles it.
		case android.R.id.home:
			consumed = true;
			onBackPressed();
			break;
		default:
			break;
		}
		if (consumed)
			return true;
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * True only between onResume and onPause, so subclasses can test it before touching the UI.
	 */
	protected boolean isUIVisible = false;
	
	@Override
	protected void onResume()
	{
		super.onResume();
		isUIVisible = true;
		// Each resume is matched by an activityPaused call in onPause, keeping the
		// application-level count balanced.
		PrometheusApplication.activityResumed();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		isUIVisible = false;
		PrometheusApplication.activityPaused();
	}
	
	protected Context getContext()
	{
		return this;
	}
	
	private PreferenceManager mPreferenceManager;
	
	/**
	 * The manager is created on first call and reused afterwards; it is not synchronized, so it is
	 * meant for the UI thread.
	 */
	public PreferenceManager getPreferenceManager()
	{
		if (mPreferenceManager == null)
		{
			mPreferenceManager = new PreferenceManager(this);
		}
		return mPreferenceManager;
	}
	
	public void hideKeyboard()
	{
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public void showKeyboard()
	{
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	  public void keepScreenOn()
	  {
	    // keepScreenOn and allowAutoLockWhileScreenOn add and clear the same window flag, so the
	    // later call wins.
	    this.getWindow().addFlags(
	        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	  }

	  public void allowAutoLockWhileScreenOn()
	  {
	    this.getWindow().clearFlags(
	        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	  }

  /**
   * Returns the ordinary menu inflater for callers that use the support-style name.
   */
  public MenuInflater getSupportMenuInflater() {
    return getMenuInflater();
  }
}

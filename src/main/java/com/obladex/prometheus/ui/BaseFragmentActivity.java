/*
 * Base for fragment screens: Up acts as Back, isUIVisible follows the resume/pause cycle alongside
 * the application's activity counters, and keyboard helpers are provided. An atomic flag acts as a
 * simple event lock that callers take with trylockEvent and release with unlockEvent, and it is
 * also cleared whenever the activity resumes.
 */
package com.obladex.prometheus.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import com.obladex.prometheus.app.PrometheusApplication;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.wrapper.FragmentActivityWrapper;

import java.util.concurrent.atomic.AtomicBoolean;

public class BaseFragmentActivity extends FragmentActivityWrapper
{
	/**
	 * One flag per activity, shared by trylockEvent, unlockEvent and onResume.
	 */
	private AtomicBoolean lockEvent = new AtomicBoolean(false);
	
	public boolean trylockEvent()
	{
		MLog.i("LockEvent", getClass().getName() + " try lock");
		// Only the caller that moves the flag from false to true gets true; for example, two calls
		// without an unlock in between return true and then false.
		return lockEvent.compareAndSet(false, true);
	}
	
	public void unlockEvent()
	{
		MLog.i("LockEvent", getClass().getName() + " unlock");
		// Does nothing if the flag is already false, so calling unlock twice has no effect.
		lockEvent.compareAndSet(true, false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean consumed = false;
		switch (item.getItemId())
		{
		// Up is handled like Back and reported as consumed, so the parent is skipped.
		case android.R.id.home:
			consumed = true;
			
			onBackPressed();
			
			break;
		default:
			break;
		}
		
		if (consumed)
		{
			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}
	
	protected boolean isUIVisible = false;
	
	@Override
	protected void onResume()
	{
		super.onResume();
		isUIVisible = true;
		// Paired with activityPaused in onPause so the application-level count stays balanced.
		PrometheusApplication.activityResumed();
		
		// Release any event lock still held when the activity comes back.
		lockEvent.compareAndSet(true, false);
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
	
}

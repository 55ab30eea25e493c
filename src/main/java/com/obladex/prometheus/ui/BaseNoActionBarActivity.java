/*
 * Screen template with optional back and next image buttons. onCreate inflates a fixed layout and
 * wires whichever buttons exist, and clicks, plus the Back key, go to the empty hooks
 * performPressBackBtn and performPressNextBtn. saveActivityInfo runs on pause and on state save,
 * and restoreActivityInfo runs on resume; both are empty here for subclasses to fill.
 */
package com.obladex.prometheus.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.obladex.prometheus.R;

public class BaseNoActionBarActivity extends BaseFragmentActivity implements View.OnClickListener
{
    protected ImageButton preButton;
    protected ImageButton nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupNavigationBtns, because findViewById only finds views
        // that have been inflated.
        setContentView(R.layout.activity_no_action_bar_template);

        setupNavigationBtns();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs after the parent's resume, which has already released the event lock.
        restoreActivityInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saving runs here and again in onPause, so an override may be called twice in one cycle
        // and should tolerate that.
        saveActivityInfo();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        saveActivityInfo();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    public void setupNavigationBtns()
    {
    	preButton = (ImageButton) findViewById(R.id.activity_back_btn);
    	// Either button may be missing from the layout; a null field then disables its click
    	// routing and setNextButtonState.
    	if (preButton != null)
        {
    		preButton.setOnClickListener(this);
        } 
    	
    	nextButton = (ImageButton) findViewById(R.id.activity_next_btn);
    	if (nextButton != null)
        {
    		nextButton.setOnClickListener(this);
        }  
    }

    public void setNextButtonState(boolean isEnable)
    {
        if (nextButton != null)
        	nextButton.setEnabled(isEnable);
    }

    public void saveActivityInfo()
    {

    }

    public void restoreActivityInfo()
    {

    }

    @Override
	public void onBackPressed()
    {
    	// The parent's default Back handling is not called, so the activity does not finish unless
    	// performPressBackBtn does it.
    	performPressBackBtn();
    }
    
    public void performPressBackBtn()
    {
    }
    
    public void performPressNextBtn()
    {
    }

	@Override
	public void onClick(View v)
	{
		int id = v.getId(); 
		// Buttons are matched by view id; a click from any other view does nothing.
		if (preButton != null && id == preButton.getId())
        {
			performPressBackBtn();
		}
		else if (nextButton != null && id == nextButton.getId())
		{
			performPressNextBtn();
		}
	} 

}

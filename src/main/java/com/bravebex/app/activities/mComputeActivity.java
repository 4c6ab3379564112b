package com.bravebex.app.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.bravebex.appclass.YearsCounterView;
import com.wonders.facetime.R;

import java.util.Calendar;

/**
 * Shows the years counter while the result is computed, then opens the result screen.
 */
public class mComputeActivity extends Activity{

	public mComputeActivity(){super();}

	public void onCreate(final Bundle savedInstanceState){super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.compute_activity);
		// reset and start the counter
		final Calendar calendar = Calendar.getInstance();
		// Assigned before the task is created because ComputeTask reads this field from its
		// background thread.
		yearsCounterView = (YearsCounterView)findViewById(R.id.yearscounterview);
		// The counter starts at the current calendar year.
		yearsCounterView.setValue(calendar.get(Calendar.YEAR),System.currentTimeMillis(),0);
		computeTask = new ComputeTask(this);computeTask.execute(new Void[0]);}

	/**
	 * An AsyncTask runs only once, so the cancelled task is replaced in onResume rather than
	 * restarted.
	 */
	protected void onPause(){if(computeTask != null){computeTask.cancel(true);}super.onPause();}

	// a task cancelled by a pause starts again on return
	protected void onResume(){super.onResume();if(computeTask.isCancelled()){computeTask = new ComputeTask(this);computeTask.execute(new Void[0]);}}
	
	
	/**
	 * Replaced with a new instance after each cancel, since a finished or cancelled AsyncTask
	 * cannot be executed again.
	 */
	private ComputeTask computeTask;
	
	
	/** Years counter shown on the computation screen */
	public YearsCounterView yearsCounterView;}

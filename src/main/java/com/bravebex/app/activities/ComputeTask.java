/*
 * Renders the aging result in the background with the screen size and counter view, keeps the
 * compute screen up for at least three seconds, then stops the counter and opens the result
 * screen.
 */
package com.bravebex.app.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.Display;

import com.bravebex.appclass.AgingBoothRenderer;

final class ComputeTask extends AsyncTask{ComputeTask(final mComputeActivity activity){super();this.activity = activity;}protected final Object doInBackground(final Object[] prms){double startTime = System.currentTimeMillis();
final Display display = activity.getWindowManager().getDefaultDisplay();
// The loop spins until three seconds have passed since start, so a one-second render waits about
// two more seconds, while a longer render skips the wait.
AgingBoothRenderer.renderBooth(activity.getApplicationContext(),display.getWidth(),display.getHeight(),activity.yearsCounterView);while ((System.currentTimeMillis() - startTime) < 3000);
return null;}protected final void onPostExecute(final Object result){double startTime = System.currentTimeMillis();activity.yearsCounterView.setRollingDigits(0);
while ((System.currentTimeMillis() - startTime) < 500);
final Intent newActivity = new Intent(activity,mResultActivity.class);activity.startActivity(newActivity);
// Finishing the compute screen means going back from the result screen does not return to it.
activity.finish();}private final mComputeActivity activity;}

/*
 * A share screen that shows a thumbnail of the latest photo, a message field, and an account name
 * view, with a service title taken from the "facebook" string. The post button shows a spinner
 * that cannot be cancelled and starts FacebookUploadTask. decoButton clears the stored token and
 * expiry in SettingsStore, calls a on the session object and closes the screen. FacebookNameTask
 * and FacebookUploadTask both receive this activity, whose package-visible fields they can reach.
 */
package com.bravebex.boothcore.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.b;
import com.bravebex.appclass.AppConstants;
import com.bravebex.appclass.ResourceIds;
import com.bravebex.boothcore.exceptions.BitmapLoadException;
import com.bravebex.boothcore.util.AppEnvironment;
import com.bravebex.boothcore.util.DialogHelper;
import com.bravebex.boothcore.util.ImageStorage;
import com.bravebex.boothcore.util.SettingsStore;

import java.io.IOException;
import java.net.MalformedURLException;

public class FacebookShareActivity extends Activity implements OnClickListener{
	b session;
	EditText messageEditText;
	Dialog progressDialog;
	private Button decoButton;
	private Button postButton;
	TextView accountNameView;
	@Override
	public void onClick(View v){
		if (v.getId()==this.decoButton.getId()){
			// MalformedURLException is a subclass of IOException, so it must be caught first. It
			// is ignored, while any other IOException shows an error dialog and leaves the screen
			// open.
			try {
				SettingsStore.getInstance(this.getApplicationContext()).setFbAccessExpires(0L);
				SettingsStore.getInstance(this.getApplicationContext()).setFbAccessToken(null);
				this.session.a(this);
				// Reached only when a returns without throwing.
				this.finish();
			} catch (MalformedURLException e) {
			} catch (IOException e) {
				DialogHelper.createErrorDialog(this, e.getMessage()).show();
			}
		}
		else if (v.getId()==this.postButton.getId()){
			CharSequence sendingText=this.getString(ResourceIds.getStringId("sending"));
			ProgressDialog progressDl=new ProgressDialog(this);
			progressDl.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDl.setMessage(sendingText);
			progressDl.setCancelable(false);
			// Kept in a field rather than a local, so it stays reachable after onClick returns.
			this.progressDialog=progressDl;
			this.progressDialog.show();
			FacebookUploadTask task=new FacebookUploadTask(this);
			task.execute();
		}
 	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(
        		WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(ResourceIds.getLayoutId("share_activity"));
        // Taken from the AppEnvironment singleton; decoButton's handler uses it.
        this.session=AppEnvironment.getInstance(this.getApplicationContext()).getCallback();
        this.decoButton=(Button) this.findViewById(ResourceIds.getViewId("decoButton"));
        this.decoButton.setOnClickListener(this);
        this.postButton=(Button) this.findViewById(ResourceIds.getViewId("postButton"));
        this.postButton.setOnClickListener(this);
        this.messageEditText=(EditText) this.findViewById(ResourceIds.getViewId("messageEditText"));
        TextView serviceName=(TextView) this.findViewById(ResourceIds.getViewId("serviceTitle"));
        serviceName.setText(this.getString(ResourceIds.getStringId("facebook")));
        this.accountNameView=(TextView) this.findViewById(ResourceIds.getViewId("accountName"));
        // Started only after accountNameView is assigned, since the task is handed this activity.
        FacebookNameTask task= new FacebookNameTask(this);
        task.execute();
        try{
	        final ImageView thumbImageView=(ImageView)this.findViewById(ResourceIds.getViewId("thumbImageView"));
	        // "rendered" selects the _r thumbnail and any other status selects _o. Both are named
	        // by the processing time stored in SettingsStore; for example, a time of 1234 gives
	        // 1234_r.jpg.
	        if(SettingsStore.getInstance(this.getApplicationContext()).getResultStatus().equals("rendered")){
	        	Bitmap resultBitmap=ImageStorage.loadSampledBitmap(
    				AppConstants.thumbsDir+SettingsStore.getInstance(this.getApplicationContext()).getProcessingTime()+"_r.jpg",
    				0
	    		);
	        	thumbImageView.setImageBitmap(resultBitmap);
	        }else{
	        	Bitmap previewBitmap=ImageStorage.loadSampledBitmap(
	        		AppConstants.thumbsDir+SettingsStore.getInstance(this.getApplicationContext()).getProcessingTime()+"_o.jpg",
	        		0
	    		);
	        	thumbImageView.setImageBitmap(previewBitmap);
	        }
        }catch(BitmapLoadException ex){
        	
        }
    }

}

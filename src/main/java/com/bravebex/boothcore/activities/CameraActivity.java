/*
 * Runs a landscape camera screen. A 4:3 preview surface sits on the left with an overlay view of
 * the same size, a Switch button sits at the top left, and an inflated HUD on the right holds the
 * take, retake and use buttons. Taking a picture hands the capture to PhotoCaptureCallback. Retake
 * frees the held bitmap and restarts the preview, and use starts ExifOrientationTask. The flags
 * canTakePicture and canUsePicture block a second capture or a second task until retake. The
 * display rotation and camera count are read through reflection, and the defaults are kept when
 * that fails.
 */
package com.bravebex.boothcore.activities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravebex.appclass.ResourceIds;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CameraActivity extends Activity implements OnClickListener{
	
	/**
	 * screenWidth and screenHeight are read from the default display after landscape is requested,
	 * and they size the preview and the HUD.
	 */
	int screenWidth;
	int screenHeight;
	private boolean canTakePicture=true;
	int pictureRotation;
	Class cameraClass;
	Camera camera;
	/**
	 * Index of the selected camera; the switch button advances it modulo cameraCount.
	 */
	int cameraIndex=0;
	/**
	 * Stays 1 unless getNumberOfCameras is found and returns a count; it controls whether Switch
	 * is visible and how the index wraps in onClick.
	 */
	int cameraCount=1;
	Bitmap photoBitmap;
	boolean capturing=false;
	Button takeButton;
	Button retakeButton;
	private LinearLayout takeButtonBar;
	private boolean canUsePicture=true;
	Button useButton;
	Button switchButton;
	CameraPreview cameraSurface;
	CameraOverlayView previewView;
	private Class displayClassRef;
	int displayRotation;
	Camera.ErrorCallback errorCallback = new CameraErrorListener(this);
	
	@Override
 	public void onClick(View v){
 		if (v.getId()==takeButton.getId()
 				||v.getId()==takeButtonBar.getId()){
 			if(canTakePicture)camera.takePicture(null, null, new PhotoCaptureCallback(this));	
 			// The flag is cleared even when no picture was taken, so further taps do nothing until
 			// retake sets it again.
 			canTakePicture=false;			
 		}
 		else if (v.getId()==retakeButton.getId()){
 			useButton.setVisibility(Button.INVISIBLE);
 			retakeButton.setVisibility(Button.INVISIBLE);
 			takeButton.setVisibility(Button.VISIBLE);
 			if(this.cameraCount>1) switchButton.setVisibility(Button.VISIBLE);
 			this.canTakePicture=true;
 			this.canUsePicture=true;
 			this.previewView.setBackgroundColor(Color.TRANSPARENT);
 			// Frees the previous capture's pixels before the preview restarts.
 			this.photoBitmap.recycle();
 			this.camera.startPreview();
 		}
 		else if(v.getId()==useButton.getId()){
	 		// canUsePicture is set back to true only by retake, so the task runs at most once per
	 		// captured picture.
	 		if(this.canUsePicture){
	 			ExifOrientationTask task=new ExifOrientationTask(this);
	 			task.execute();
	 			this.canUsePicture=false;
 			}	
 		}
 		else if(v.getId()==switchButton.getId()){
 			// Prefix ++ binds before %, so the index is incremented and then wrapped: with two
 			// cameras, 0 becomes 1 and 1 becomes 0.
 			this.cameraIndex=++this.cameraIndex%cameraCount;
 			// The preview's surface callbacks are called directly, destroyed and then created, on
 			// the same holder after the index changes.
 			cameraSurface.surfaceDestroyed(cameraSurface.holder);
 			cameraSurface.surfaceCreated(this.cameraSurface.holder);
 			if (camera != null) camera.startPreview();
 		}
 	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.displayRotation=Surface.ROTATION_90;
        Display display=getWindowManager().getDefaultDisplay();
        // Any reflection failure is logged and keeps the defaults. Because one try covers both
        // lookups, a failure while reading the rotation also skips the camera count.
        try {
        	this.cameraClass=Class.forName("android.hardware.Camera");
        	this.displayClassRef=Display.class;
        	Method metDisplayOrientation;
        	if(this.displayClassRef !=null){
        		metDisplayOrientation=this.displayClassRef.getMethod("getRotation");
            	if(metDisplayOrientation!=null){
            		this.displayRotation=(Integer) metDisplayOrientation.invoke(display);
            	}	
        	}
        	if(this.cameraClass!=null){
        		Method metCameraCount=this.cameraClass.getMethod("getNumberOfCameras");
        		if(metCameraCount!=null){
        			// getNumberOfCameras is static, so invoke gets a null receiver.
        			this.cameraCount=(Integer) metCameraCount.invoke(null, null);
        		}
        	}
        }catch(ClassNotFoundException e){
        	Log.e("ERROR CAM:", "ClassNotFoundException"+e.getLocalizedMessage());
        }catch(NoSuchMethodException e){
        	Log.e("ERROR CAM:", "NoSuchMethodException"+e.getLocalizedMessage());
        }catch(IllegalAccessException e){
        	Log.e("ERROR CAM:", "IllegalAccessException"+e.getLocalizedMessage());
        }catch(InvocationTargetException e){
        	Log.e("ERROR CAM:", "InvocationTargetException"+e.getLocalizedMessage());
        }catch(SecurityException e){
        	Log.e("ERROR CAM:", "SecurityException"+e.getLocalizedMessage());
        }
        this.getWindow().setFlags(
        		WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        this.screenWidth=display.getWidth();
        this.screenHeight=display.getHeight();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View hud = inflater.inflate(ResourceIds.getLayoutId("camera_hud"), null);        
        this.retakeButton=(Button) hud.findViewById(ResourceIds.getViewId("retakeButton"));
        this.retakeButton.setOnClickListener(this);        
        this.takeButton=(Button) hud.findViewById(ResourceIds.getViewId("takeButton"));
        this.takeButton.setOnClickListener(this);
        this.takeButtonBar=(LinearLayout) hud.findViewById(ResourceIds.getViewId("takeButtonB"));
        this.takeButtonBar.setOnClickListener(this);
        this.useButton=(Button) hud.findViewById(ResourceIds.getViewId("useButton"));
        this.useButton.setOnClickListener(this);        
        this.switchButton=new Button(this);
        this.switchButton.setBackgroundResource(ResourceIds.getDrawableId("camera_bt_switch"));
        this.switchButton.setText("Switch");
        this.switchButton.setGravity(Gravity.RIGHT);
        this.switchButton.setOnClickListener(this);
        this.switchButton.setId(900000);
		if(this.cameraCount<=1)this.switchButton.setVisibility(Button.INVISIBLE);
		this.cameraSurface=new CameraPreview(this,this);
		// preview fills the screen height with a 4:3 ratio
        int imageHeight=this.screenHeight;
        // For example, an 800x480 screen gives a 640x480 preview.
        int imageWidth=this.screenHeight*4/3;
        final Resources res = getResources();
        final Drawable drawableBackground = res.getDrawable(ResourceIds.getDrawableId("camera_bar_background"));
        RelativeLayout hudLayout=new RelativeLayout(this);
        // The HUD takes the width left beside the preview but never less than its background's
        // intrinsic width. With an 800-wide screen and a 640 preview that is 160, unless the
        // background is wider, in which case the HUD overlaps the preview.
        int hudWidth=this.screenWidth-imageWidth > drawableBackground.getIntrinsicWidth() ? screenWidth-imageWidth : drawableBackground.getIntrinsicWidth();
        RelativeLayout.LayoutParams layParams=new RelativeLayout.LayoutParams(hudWidth, imageHeight);
        layParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        hudLayout.addView(hud,layParams);
        // Content is stacked in the order it is added: the preview surface, the overlay of the
        // same size above it, the switch button, and then the HUD on top.
        this.addContentView(this.cameraSurface, new ViewGroup.LayoutParams(imageWidth,imageHeight));
        this.previewView=new CameraOverlayView(this,this);
        this.addContentView(this.previewView, new ViewGroup.LayoutParams(imageWidth,imageHeight));
        final RelativeLayout switchLayout=new RelativeLayout(this);
        switchLayout.addView(this.switchButton);
      switchLayout.setPadding(15, 15, 0, 0);
      this.addContentView(switchLayout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));      
        this.addContentView(hudLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
        
    }   

}

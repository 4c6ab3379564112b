/*
 * Supplies the home screen's list of PhotoEntry thumbnails and opens mResultActivity when one is
 * clicked. Thumbnails are loaded lazily in getView and kept on each entry, so each file is read at
 * most once per successful load. A click stores the entry's id and rendered status in
 * SettingsStore, which the result and share screens read to find the photo.
 */
package com.bravebex.boothcore.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bravebex.app.activities.mResultActivity;
import com.bravebex.appclass.AppConstants;
import com.bravebex.boothcore.exceptions.BitmapLoadException;
import com.bravebex.boothcore.model.PhotoEntry;
import com.bravebex.boothcore.util.ImageStorage;
import com.bravebex.boothcore.util.SettingsStore;
import com.bravebex.boothcore.views.ScaledBitmapView;

import java.util.ArrayList;

final class PhotoListAdapter extends BaseAdapter implements android.view.View.OnClickListener {

	final HomeActivity activity;

	private ArrayList photos;
	private Context context;
	private PhotoEntry clicked;
	private PhotoEntry current;
	private Paint paint;

	public PhotoListAdapter(HomeActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
		this.paint = new Paint();
	}

	private PhotoEntry getRecord(int position) {
		return (PhotoEntry) photos.get(position);
	}

	/**
	 * getCount reads photos directly, so a list must be set here before the adapter is used by a
	 * list view.
	 */
	public final void setPhotos(ArrayList list) {
		photos = list;
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return photos.size();
	}

	@Override
	public final Object getItem(int position) {
		return getRecord(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ScaledBitmapView view;
		// A recycled convertView is reused when present; every view shares the single Paint
		// created in the constructor.
		if (convertView == null) {
			view = new ScaledBitmapView(context, paint, activity.screenWidth, activity.screenHeight);
		}
		else {
			view = (ScaledBitmapView) convertView;
		}
		current = this.getRecord(position);
		view.setTag(current);
		view.setOnClickListener(this);
		// A thumbnail that fails to load leaves the entry's bitmap null, so it is tried again the
		// next time this position is shown and the view is given null meanwhile.
		if (current.getBitmap() == null) {
			try {
				if (current.isRendered()) {
					current.setBitmap(ImageStorage.loadSampledBitmap(AppConstants.thumbsDir + current.getId() + "_r.jpg", 0));
				}
				else {
					current.setBitmap(ImageStorage.loadSampledBitmap(AppConstants.thumbsDir + current.getId() + "_o.jpg", 0));
				}
			} catch (BitmapLoadException e) {
			}
		}
		view.setBitmap(this.getRecord(position).getBitmap());
		return view;
	}

	@Override
	public final void onClick(View v) {
		clicked = (PhotoEntry) v.getTag();
		// Entries with id "-1" are not opened. The id is stored as the processing time, and the
		// status tells FacebookUploadTask whether to load "_r.jpg" or "_o.jpg".
		if (clicked != null && !clicked.getId().equals("-1")) {
			SettingsStore.getInstance(activity.getApplicationContext()).setProcessingTime(clicked.getId());
			if (!clicked.isRendered()) {
				SettingsStore.getInstance(activity.getApplicationContext()).setResultStatus("original");
			}
			else {
				SettingsStore.getInstance(activity.getApplicationContext()).setResultStatus("rendered");
			}
			Intent intent = new Intent(activity, mResultActivity.class);
			activity.startActivityForResult(intent, 0);
		}
	}

}

/*
 * Dialog button handler that asks for a running download to stop by broadcasting its title and id,
 * then finishes the activity.
 */
package com.adsdk;

import android.content.DialogInterface;
import android.content.Intent;

class StopDownloadListener implements DialogInterface.OnClickListener {

    final BaseActivity activity;
    private final String title;
    private final int downloadId;

    StopDownloadListener(BaseActivity baseActivity, String downloadTitle, int mId) {
        activity = baseActivity;
        title = downloadTitle;
        downloadId = mId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 发送广播取消下载
        Intent stopDownLoadintent = new Intent(activity.getPackageName() + "."
                + "android.intent.action.stop_downloading_app");
        stopDownLoadintent.putExtra("title", title);
        stopDownLoadintent.putExtra("mId", downloadId);
        activity.sendBroadcast(stopDownLoadintent);
        activity.finish();
    }

}

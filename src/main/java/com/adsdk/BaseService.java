/*
 * Runs each start command's download on its own thread, streaming the ad's APK URL into
 * download/<package>.apk under the SD card path. The intent's mId ties the download to two sets:
 * the static running set, which the offer wall fills before starting the service, and the stopped
 * set, which a package-scoped broadcast fills. Both sets drop the id when the thread ends, whether
 * it finished, failed or was stopped. A stop request is checked between 4096-byte chunks and
 * deletes the partial file. Only a complete download is appended to the saved downloaded-ad list
 * and passed to AdManager.removeDownedAd.
 */
package com.adsdk;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 下载服务
 * Downloads the apps the offer wall starts, into download/ on the SD card.
 */
public class BaseService extends Service {

    // 正在下载的任务，下载结束或失败后移除
    static final Set<Integer> running = Collections.synchronizedSet(new HashSet<Integer>());

    // 已要求停止的下载，下载结束后移除
    private final Set<Integer> stopped = Collections.synchronizedSet(new HashSet<Integer>());

    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without mId adds -1, which matches no download started by the offer
            // wall, since its ids start at 1.
            stopped.add(intent.getIntExtra("mId", -1));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The action is prefixed with the package name, so only stop requests meant for this app
        // reach the receiver.
        registerReceiver(stopReceiver, new IntentFilter(getPackageName() + "."
                + "android.intent.action.stop_downloading_app"));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(stopReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getStringExtra("app") != null) {
            final AdInfo ad = AdInfo.fromJson(intent.getStringExtra("app"));
            // Falls back to the service's startId when the intent carries no mId.
            final int mId = intent.getIntExtra("mId", startId);
            new Thread(new Runnable() {
                public void run() {
                    download(ad, mId);
                    // Removing the id afterwards means an id stopped earlier can be reused by a
                    // later download, which then runs in full.
                    running.remove(mId);
                    stopped.remove(mId);
                }
            }).start();
        }
        // If the process is killed, the service is not restarted and any pending downloads are
        // lost.
        return START_NOT_STICKY;
    }

    private void download(AdInfo ad, int mId) {
        File dir = new File(StorageUtils.getSdCardPath(), "download");
        // mkdirs fails quietly if the directory exists. An existing APK of the same package is
        // overwritten.
        dir.mkdirs();
        File file = new File(dir, ad.getPackName() + ".apk");
        try {
            InputStream in = new URL(ad.getDownUrl()).openStream();
            OutputStream out;
            try {
                out = new FileOutputStream(file);
            } catch (IOException e) {
                // The input stream is closed before rethrowing, since the finally below does not
                // cover this step.
                in.close();
                throw e;
            }
            try {
                byte[] buffer = new byte[4096];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    // A stop takes effect only between chunks, so up to one more 4096-byte chunk
                    // may be read first.
                    if (stopped.contains(mId)) {
                        out.close();
                        file.delete();
                        return;
                    }
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (IOException e) {
            // Any I/O failure removes the partial file, and nothing is recorded.
            file.delete();
            return;
        }
        // 记录已下载的广告并通知后台
        synchronized (AppUtils.class) {
            AppUtils.setPref(this, "downed_ad_ids_key", AppUtils.getPref(this, "downed_ad_ids_key") + ad.getAdId() + ",");
        }
        AdManager.getInstance(this).removeDownedAd(ad.getAdId());
    }
}

/*
 * Applies progress messages on the thread this Handler was created on, since ProgressTimerTask
 * sends them from a timer thread. Message 0 shows a percentage, 1 hides the bar and resets the
 * text, 7 shows a long toast from the bundle's toast string, and other codes are ignored.
 */
package com.adsdk;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

class ProgressHandler extends Handler {

    final BaseActivity activity;

    ProgressHandler(BaseActivity baseActivity) {
        activity = baseActivity;
    }

    /**
     * 处理进度条消息
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (msg.obj != null) {
                    // obj must be an Integer, as ProgressTimerTask sends; 42 is shown as "42%".
                    Integer progress = (Integer) msg.obj;
                    activity.progressText.setText(progress + "%");
                }
                break;
            case 1:
                activity.progressBar.setVisibility(View.GONE);
                activity.progressText.setText("0%");
                break;

            case 7:
                if (msg.getData() != null) {
                    String toastMsg = msg.getData().getString("toast");
                    // A null or blank toast string shows nothing.
                    if (toastMsg != null && !toastMsg.trim().equals("")) {
                        Toast.makeText(activity, toastMsg, Toast.LENGTH_LONG)
                                .show();
                    }
                }
                break;

            default:
                break;
        }
    }
}

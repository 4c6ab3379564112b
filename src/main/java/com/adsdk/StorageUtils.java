/*
 * Gives the external storage root path, or null whenever external storage is not in the mounted
 * state.
 */
package com.adsdk;

import android.os.Environment;

/**
 * 存储工具
 */
final class StorageUtils {

    /**
     * SD卡路径，未挂载时为null
     */
    static String getSdCardPath() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getPath();
    }
}

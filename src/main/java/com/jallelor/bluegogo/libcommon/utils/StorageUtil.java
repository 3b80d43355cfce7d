package com.jallelor.bluegogo.libcommon.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's download directory: its external downloads folder, or a folder in its cache when there is
 * no external storage. Null if neither can be made.
 */
public class StorageUtil {

    public static File getDownloadDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getCacheDir(), "download");
        }
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }
}

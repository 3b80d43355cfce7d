package com.jallelor.bluegogo.libcommon.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmaps to upload bytes (JPEG), and the drawn width of a drawable resource.
 */
public class BitmapUtil {

    private static final int UPLOAD_MAX_SIDE = 1024;
    private static final int JPEG_QUALITY = 80;

    /** The picture at the path, scaled down to at most 1024 px a side, as JPEG bytes; null if it can't be read. */
    public static byte[] compressImageToBytes(String path) {
        return toByteArray(ImageUtils.decodeScaled(path, UPLOAD_MAX_SIDE));
    }

    /** JPEG bytes of the bitmap; null for a null bitmap. */
    public static byte[] toByteArray(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return out.toByteArray();
    }

    public static int getResourceWidth(Context context, int resId) {
        return context.getResources().getDrawable(resId).getIntrinsicWidth();
    }
}

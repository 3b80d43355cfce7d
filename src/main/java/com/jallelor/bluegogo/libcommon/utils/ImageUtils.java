package com.jallelor.bluegogo.libcommon.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes pictures from files at a reduced size, so large camera photos fit in memory.
 */
public class ImageUtils {

    /** What a picture is for; each kind has the longest side it is loaded at. */
    public enum ImageType {
        PASSPORT(1280);

        final int maxSide;

        ImageType(int maxSide) {
            this.maxSide = maxSide;
        }
    }

    /** The picture sampled down by a power of two to no less than the given size; null if it can't be read. */
    public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The picture scaled to at most the type's longest side; null if it can't be read. */
    public static Bitmap loadScaledBitmap(Context context, String path, ImageType type) {
        return decodeScaled(path, type.maxSide);
    }

    static Bitmap decodeScaled(String path, int maxSide) {
        Bitmap bitmap = decodeBitmap(path, maxSide, maxSide);
        if (bitmap == null) {
            return null;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest <= maxSide) {
            return bitmap;
        }
        float scale = (float) maxSide / longest;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}

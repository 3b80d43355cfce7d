/*
 * Converts dp to pixels and reads the screen and status bar sizes from the context's resources.
 */
package com.jallelor.bluegogo.libcommon.utils;

import android.content.Context;

/**
 * Converts dp to pixels and reports the screen and status bar sizes.
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: 3dp at
        // density 1.5 is 4.5, which becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // An id of 0 means the resource wasn't found, so the height is then reported as 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}

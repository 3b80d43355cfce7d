/*
 * Creates progress dialogs and support-library alert builders themed with
 * R.style.App_Theme_Dialog_Alert. The alert helpers all build on newAlertBuilder, so changing the
 * theme there changes every alert made here.
 */
package com.jallelor.bluegogo.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.jallelor.bluegogo.R;

public class DialogFactory {

    public static ProgressDialog newProgressDialog(Context context) {
        return new ProgressDialog(context, R.style.App_Theme_Dialog_Alert);
    }

    public static AlertDialog.Builder newAlertDialog(Context context, String msg) {
        // An empty title and cancelable false mean the back key and outside taps do not close the
        // dialog; only the "确定" button, whose listener is null, dismisses it.
        return buildAlertDialog(context, "", msg, false);
    }

    public static AlertDialog.Builder buildAlertDialog(Context context, String title,
                                                   String msg, boolean cancelable) {
        return newAlertBuilder(context).setCancelable(cancelable)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("确定", null);
    }

    public static AlertDialog.Builder newAlertBuilder(Context context) {
        return new AlertDialog.Builder(context, R.style.App_Theme_Dialog_Alert);
    }
}

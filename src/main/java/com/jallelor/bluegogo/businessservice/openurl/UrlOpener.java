package com.jallelor.bluegogo.businessservice.openurl;

import android.app.Activity;

/**
 * Opens a URL in the web page screen.
 */
public class UrlOpener {

    public static void open(String url, Activity activity) {
        open(url, activity, false);
    }

    public static void open(String url, Activity activity, boolean sharable) {
        new BGWebOpenUrlContext(url, sharable).jump(activity);
    }
}

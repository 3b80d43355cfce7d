package com.jallelor.bluegogo.businessservice.openurl;

import android.content.Context;
import android.content.Intent;

import com.jallelor.bluegogo.libcommon.CommonApplication;

/**
 * A route for an opened URL: prepares the intent for the screen that shows it; jump starts it.
 */
public class BGOpenUrlContext {

    protected String url;
    protected Intent intent;
    protected boolean isSpecial;

    public BGOpenUrlContext(String url, Class c, boolean isSpecial) {
        this.url = url;
        this.isSpecial = isSpecial;
        this.intent = new Intent(CommonApplication.getInstance(), c);
    }

    protected void jump(Context context) {
        context.startActivity(intent);
    }
}

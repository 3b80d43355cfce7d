/*
 * Launches the target activity using the parent's intent after adding an "entrance" extra of "1";
 * the constructor passes its three arguments to the parent unchanged.
 */
package com.jallelor.bluegogo.businessservice.openurl;

import android.content.Context;

public class BGFeedBackOpenUrlContext extends BGOpenUrlContext {

    public BGFeedBackOpenUrlContext(String url, Class c, boolean isSpecial) {
        super(url, c, isSpecial);
    }

    @Override
    protected void jump(Context context) {
        intent.putExtra("entrance", "1");
        context.startActivity(intent);
    }
}

/*
 * Opens BGWebPageActivity for an address. The constructor fixes the target class and a false third
 * parent argument, and jump sends the inherited url and the share flag as extras.
 */
package com.jallelor.bluegogo.businessservice.openurl;

import android.content.Context;

import com.jallelor.bluegogo.activity.BGWebPageActivity;

public class BGWebOpenUrlContext extends BGOpenUrlContext {
    
    /**
     * Set once in the constructor and sent as the "showShare" extra in jump.
     */
    private boolean sharable;
    
    public BGWebOpenUrlContext(String url,boolean sharable) {
        super(url, BGWebPageActivity.class, false);
        this.sharable = sharable;
    }

    @Override
    protected void jump(Context context) {
        intent.putExtra("url", url);
        intent.putExtra("showShare", sharable);
        context.startActivity(intent);
    }
}

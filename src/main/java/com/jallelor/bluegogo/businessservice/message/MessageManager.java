package com.jallelor.bluegogo.businessservice.message;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.jallelor.bluegogo.ApplicationCn;

/**
 * The home screen's message. refresh tells the screens showing it, through the local broadcast
 * "com.jallelor.bluegogo.businessservice.message", that it may have changed (after a payment or a
 * claimed score), so they load it again; force asks them to load it even when they loaded it
 * lately.
 */
public class MessageManager {
    public static final String ACTION_MESSAGE = "com.jallelor.bluegogo.businessservice.message";

    private static MessageManager instance;

    public static synchronized MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    public void refresh(boolean force) {
        Intent intent = new Intent(ACTION_MESSAGE);
        intent.putExtra("force", force);
        LocalBroadcastManager.getInstance(ApplicationCn.getInstance()).sendBroadcast(intent);
    }
}

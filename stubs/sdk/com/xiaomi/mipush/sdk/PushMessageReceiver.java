// Stand-in for the Xiaomi push receiver base class: dispatches a delivered command or message to the callbacks.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the command in the intent's extras, then the message, to the callbacks; unlike the Xiaomi
 * SDK, this stub has no pass-through message callback.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    static final String EXTRA_COMMAND = "com.xiaomi.mipush.sdk.COMMAND";
    static final String EXTRA_MESSAGE = "com.xiaomi.mipush.sdk.MESSAGE";
    static final String EXTRA_CLICKED = "com.xiaomi.mipush.sdk.CLICKED";

    @Override
    public final void onReceive(Context context, Intent intent) {
        MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra(EXTRA_COMMAND);
        if (command != null) {
            if ("register".equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
            onCommandResult(context, command);
        }
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra(EXTRA_MESSAGE);
        if (message != null) {
            if (intent.getBooleanExtra(EXTRA_CLICKED, false)) {
                onNotificationMessageClicked(context, message);
            } else {
                onNotificationMessageArrived(context, message);
            }
        }
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }
}

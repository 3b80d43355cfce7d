// Stand-in for the Xiaomi push client: records the registration, alias and topics, and delivers messages handed to it.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class MiPushClient {
    private static String regId;
    private static final List<String> aliases = new ArrayList<String>();
    private static final List<String> topics = new ArrayList<String>();

    /** Records the registration (an id derived from the app id and key) and reports it to the app's receiver. */
    public static synchronized void registerPush(Context context, String id, String key) {
        regId = UUID.nameUUIDFromBytes((context.getPackageName() + "/" + id + "/" + key).getBytes()).toString();
        Logger.log("registerPush " + id);
        sendCommand(context, "register", regId);
    }

    /** Sets an alias. */
    public static synchronized void setAlias(Context context, String alias, String category) {
        if (!aliases.contains(alias)) {
            aliases.add(alias);
        }
        sendCommand(context, "set-alias", alias);
    }

    /** Unsets an alias. */
    public static synchronized void unsetAlias(Context context, String alias, String category) {
        aliases.remove(alias);
        sendCommand(context, "unset-alias", alias);
    }

    /** Subscribes to a topic. */
    public static synchronized void subscribe(Context context, String topic, String category) {
        if (!topics.contains(topic)) {
            topics.add(topic);
        }
        sendCommand(context, "subscribe-topic", topic);
    }

    /** Unsubscribes from a topic. */
    public static synchronized void unsubscribe(Context context, String topic, String category) {
        topics.remove(topic);
        sendCommand(context, "unsubscibe-topic", topic);
    }

    public static synchronized String getRegId(Context context) {
        return regId;
    }

    public static synchronized List<String> getAllAlias(Context context) {
        return new ArrayList<String>(aliases);
    }

    public static synchronized List<String> getAllTopic(Context context) {
        return new ArrayList<String>(topics);
    }

    /**
     * Hands a push message to the app's receiver: onNotificationMessageArrived, or
     * onNotificationMessageClicked when clicked is true. Returns false when the app has not
     * registered for push or declares no receiver.
     */
    public static boolean deliverMessage(Context context, String title, String description, String content, boolean clicked) {
        if (getRegId(context) == null) {
            return false;
        }
        Intent intent = new Intent();
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage(content, null, null, description, title));
        intent.putExtra(PushMessageReceiver.EXTRA_CLICKED, clicked);
        return deliver(context, intent);
    }

    private static void sendCommand(Context context, String command, String argument) {
        Logger.log(command + " " + argument);
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final Intent intent = new Intent();
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, new MiPushCommandMessage(command, Collections.singletonList(argument), 0L));
        // Results come back later on the main thread, as from the push service.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(app, intent);
            }
        });
    }

    // Finds the PushMessageReceiver subclass the app's manifest declares and hands it the intent.
    private static boolean deliver(Context context, Intent intent) {
        ActivityInfo[] receivers;
        try {
            receivers = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
        for (ActivityInfo info : receivers == null ? new ActivityInfo[0] : receivers) {
            try {
                Class<?> cls = Class.forName(info.name, false, context.getClassLoader());
                if (PushMessageReceiver.class.isAssignableFrom(cls)) {
                    ((PushMessageReceiver) cls.newInstance()).onReceive(context, intent);
                    return true;
                }
            } catch (ReflectiveOperationException ex) {
                Logger.log("receiver " + info.name + ": " + ex);
            }
        }
        Logger.log("no push receiver declared");
        return false;
    }
}

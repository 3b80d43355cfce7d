/*
 * Receives push SDK callbacks and turns notification payloads into in-app events. On registration
 * it stores the registration id, sets up topics and the login alias, and broadcasts
 * BROADCAST_PushRegister; login and logout swap the alias and topics. A notification that is
 * clicked, or that arrives while the app is in the foreground, is parsed by processPushMsg. That
 * method filters by token, extracts the tm and interface numbers and, depending on alertStatus,
 * calls notifyResult at once or after a dialog. notifyResult may bring up the main activity, sends
 * a local BROADCAST_PushReceive broadcast and calls the newest listener registered for that
 * interface.
 */
package com.jallelor.bluegogo.businessservice.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.jallelor.bluegogo.ApplicationCn;
import com.jallelor.bluegogo.activity.BGMainActivity;
import com.jallelor.bluegogo.libcommon.CommonApplication;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;
import com.jallelor.bluegogo.libcommon.business.user.UserInfoManager;
import com.jallelor.bluegogo.libcommon.utils.StringUtils;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BGPushBroadcastReceiver extends PushMessageReceiver {

    public static final String BROADCAST_PushReceive  = "com.jallelor.bluegogo.push.receive";
    public static final String BROADCAST_PushRegister = "com.jallelor.bluegogo.push.register";
    public static final String BROADCAST_EXTRA_TM   = "tm";
    public static final String BROADCAST_EXTRA_INTERFACE  = "interface";
    public static final String BROADCAST_EXTRA_DATA     = "data";
    public static final String EXTRA_BUNDLE_KEY     = "extra";

    private static final String LOGIN_TOPIC        = "Login";
    private static final String UNLOGIN_TOPIC      = "Unlogin";
    private static final String SP_PUSH            = "Push";
    private final String SP_PUSH_REGID    = "Push_RegID";

    public interface PushListener {
        void onPushResult(HashMap<String, Long> result);
    }

    /**
     * Static registry from bit index (0 to 9) to listeners. A listener added twice under one index
     * is stored twice.
     */
    private static Map<Integer, LinkedList<PushListener>> delegateDict
            = new HashMap<Integer, LinkedList<PushListener>>();
    /**
     * command is a bit mask, and each set bit among the low ten registers the listener under that
     * bit's index. For example, command 5 (binary 101) lands in lists 0 and 2, and higher bits are
     * ignored.
     */
    public static void addListener(PushListener listener, int command) {
        if (null != listener) {
            for (int index: new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}) {
                int interfaceCommand = 1 << index;
                if (0 == (command & interfaceCommand)) {
                    continue;
                }

                LinkedList<PushListener> listeners = delegateDict.get(index);
                if (null == listeners) {
                    listeners = new LinkedList<PushListener>();
                    delegateDict.put(index, listeners);
                }
                listeners.add(listener);
            }
        }
    }
    /**
     * Uses the same bit mask as addListener and removes one occurrence of the listener from each
     * selected index. Indexes that were never registered are skipped.
     */
    public static void removeListener(PushListener listener, int command) {
        if (null != listener) {
            for (int index: new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}) {
                int interfaceCommand = 1 << index;
                if (0 == (command & interfaceCommand)) {
                    continue;
                }

                LinkedList<PushListener> listeners = delegateDict.get(index);
                if (null != listeners) {
                    listeners.remove(listener);
                }
            }
        }
    }

    private static Boolean isDebug = "pp".equals("defaultFlavor");

    /**
     * Instance state filled by the callbacks below. processPushMsg reads mTitle and mDescription
     * when it builds a dialog.
     */
    private String mRegId;
    private String mMessage;
    private String mAlias, mTopic;
    private String mAccount, mStartTime, mEndTime;

    private String mTitle;
    private CharSequence mDescription;

    public static void login() {
        final CommonApplication app = ApplicationCn.getInstance();

        // The alias is the current user's mobile number.
        MiPushClient.setAlias(app, UserInfoManager.getInstance().getUserInfo().getMobile(), null);
        // logout passes the two topics to unsubscribe and subscribe in the opposite positions from login.
        MiPushClient.unsubscribe(app, UNLOGIN_TOPIC, null);
        MiPushClient.subscribe(app, LOGIN_TOPIC, null);
    }

    public static void logout(String token) {
        final CommonApplication app = ApplicationCn.getInstance();

        MiPushClient.unsetAlias(app, token, null);
        MiPushClient.unsubscribe(app, LOGIN_TOPIC, null);
        MiPushClient.subscribe(app, UNLOGIN_TOPIC, null);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage cmdMessage) {
        String command = cmdMessage.getCommand();
        List<String> arguments = cmdMessage.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // Only a successful register with a non-empty id continues. The id is written to
            // private preferences with commit, which writes synchronously before the topics are
            // changed.
            if (cmdMessage.getResultCode() == 0L) {
                mRegId = cmdArg1;
                if (!TextUtils.isEmpty(mRegId)) {
                    SharedPreferences sp = context.getSharedPreferences(SP_PUSH, Context.MODE_PRIVATE);
                    sp.edit().putString(SP_PUSH_REGID, mRegId).commit();

                    if (isDebug) {
                        MiPushClient.subscribe(context, "test", null);
                    } else {
                        MiPushClient.unsubscribe(context, "test", null);
                    }

                    // A user with a token goes through login(); otherwise only the logged-out
                    // topic is passed to subscribe.
                    if (!TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().getToken())) {
                        login();
                    } else {
                        MiPushClient.subscribe(ApplicationCn.getInstance(), UNLOGIN_TOPIC, null);
                    }

                    // The registration broadcast goes out after the topic calls are issued, and
                    // only when the id was stored.
                    Intent intent = new Intent(BROADCAST_PushRegister);
                    LocalBroadcastManager.getInstance(ApplicationCn.getInstance()).sendBroadcast(intent);
                }
            }
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage cmdMessage) {
        String command = cmdMessage.getCommand();
        List<String> arguments = cmdMessage.getCommandArguments();
        // A missing or short argument list leaves the corresponding argument null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Each branch records its arguments only when getResultCode() returns 0. A failed command leaves the
        // previous values in place.
        if ("register".equals(command)) {
            if (cmdMessage.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        } else if ("set-alias".equals(command)) {
            if (cmdMessage.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (cmdMessage.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (cmdMessage.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (cmdMessage.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (cmdMessage.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        // A clicked notification is always processed, whether or not the app is in the foreground.
        // Title and description are captured first because processPushMsg may put them in a
        // dialog.
        mMessage = message.getContent();
        mTitle = message.getTitle();
        mDescription = message.getDescription();
        processPushMsg(mMessage);

        // A topic takes precedence over an alias, so only one of the two fields is updated.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        mMessage = message.getContent();

        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        // In the background an arriving notification is only recorded; it is processed when the
        // user clicks it.
        if (ApplicationCn.isForeground) {
            mTitle = message.getTitle();
            mDescription = message.getDescription();
            processPushMsg(mMessage);
        }

    }

    /**
     * Launches the main activity with FLAG_ACTIVITY_NEW_TASK, which starting from the application
     * context requires. This happens if goBackHome is set, if no main activity instance exists, or
     * if the app is in the background; all three branches start it the same way. The local
     * broadcast always follows, and then only the most recently added listener for interfaceID is
     * called. The lookup uses the bit index, so a push with interface 2 reaches a listener added
     * with command 4 (1 << 2).
     */
    static void notifyResult(Boolean goBackHome, HashMap<String, Long> pushInfo, int interfaceID) {

        if (goBackHome) {
            BGMainActivity.startWithFlags(ApplicationCn.getInstance(), Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (BGMainActivity.getInstance() == null) {
            BGMainActivity.startWithFlags(ApplicationCn.getInstance(), Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (!ApplicationCn.isForeground) {
            BGMainActivity.startWithFlags(ApplicationCn.getInstance(), Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        Intent intent = new Intent(BROADCAST_PushReceive);
        intent.putExtra(EXTRA_BUNDLE_KEY, pushInfo);
        LocalBroadcastManager.getInstance(ApplicationCn.getInstance()).sendBroadcast(intent);

        LinkedList<PushListener> listeners = delegateDict.get(interfaceID);
        if (listeners != null && listeners.size() > 0) {
            listeners.getLast().onPushResult(pushInfo);
        }
    }

    private void processPushMsg(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // a message addressed to a token is only handled when it matches the current user
            Boolean tokenMatch = true;
            if (jsonObject.has("token")) {
                String tokenPushed = jsonObject.getString("token");
                // An absent or empty token field leaves tokenMatch true, so the message is handled
                // for any user. A non-empty one needs a logged-in user with the same token.
                if (!TextUtils.isEmpty(tokenPushed)) {
                    String token = UserInfoManager.getInstance().getUserInfo().getToken();
                    tokenMatch = !TextUtils.isEmpty(token) && tokenPushed.equals(token);
                }
            }
            if (tokenMatch) {
                HashMap<String, Long> data = new HashMap<String, Long>();

                // Both tm and interface are required. A missing or non-numeric value throws, and
                // the catch at the end drops the whole message.
                long cmd = jsonObject.getLong(BROADCAST_EXTRA_TM);
                data.put(BROADCAST_EXTRA_TM, cmd);

                // cmd is reused: from here on it holds the interface number, which selects the
                // case below and the listener index.
                cmd = jsonObject.getLong(BROADCAST_EXTRA_INTERFACE);
                data.put(BROADCAST_EXTRA_INTERFACE, cmd);

                Boolean goBackHome = false;
                Object obj = null;
                if (jsonObject.has("goBackHome")) {
                    goBackHome = 0 != jsonObject.getInt("goBackHome");
                }

                // Interface 1 carries data.errorMsg, which becomes the dialog description after
                // StringUtils.format with 14.
                switch ((int) cmd) {
                    case 1:
                        obj = jsonObject.getJSONObject(BROADCAST_EXTRA_DATA);
                        mDescription = StringUtils.format(((JSONObject) obj).getString("errorMsg"), 14);
                        break;
                    default:break;
                }

                if (ApplicationCn.isForeground) {
                    // alertStatus is read only in the foreground and must then be present. A value
                    // of 0 notifies without a dialog, and 1 notifies and also shows a one-button
                    // dialog. Any other value shows a two-button dialog, and there the deferred
                    // notifyResult runs only from PushNotifyAction.onConfirm.
                    int alertStatus = jsonObject.getInt("alertStatus");

                    if (alertStatus == 0) {
                        notifyResult(goBackHome, data, (int) cmd);
                    } else if (alertStatus == 1) {
                        notifyResult(goBackHome, data, (int) cmd);
                        BGCommonDialogActivity.startDialogWithListener(ApplicationCn.getInstance(), mTitle, mDescription, "知道了", null, null, null, Intent.FLAG_ACTIVITY_NEW_TASK);
                    } else {
                        BGCommonDialogActivity.startDialogWithListener(ApplicationCn.getInstance(), mTitle, mDescription, null, "取消", "去看看", new PushNotifyAction(goBackHome, data, (int) cmd), Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                } else {
                    // In the background the event is delivered without any dialog.
                    notifyResult(goBackHome, data, (int) cmd);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

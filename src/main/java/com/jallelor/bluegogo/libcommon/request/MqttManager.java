/*
 * Keeps one shared MQTT client that carries the pending requests of RequestManager to a broker and
 * hands decrypted replies back through the inherited handler. The send method of the base class
 * calls connect, whose success subscribes to a topic equal to the device id, and a successful
 * subscribe publishes each pending body through flushPending. isConnected and isConnecting read
 * the connecting, subscribing, disconnecting and subscribed flags, so each callback must clear its
 * flag or send would never start another connection. Replies are posted as message 2, connect or
 * subscribe failures as message 0, and a connection lost with a cause as message 1.
 */
package com.jallelor.bluegogo.libcommon.request;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.jallelor.bluegogo.libcommon.CommonApplication;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.utils.DeviceUtils;
import com.jallelor.bluegogo.libcommon.utils.DesHelper;
import com.jallelor.bluegogo.libcommon.utils.Md5Util;

import java.util.Iterator;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttManager extends RequestManager {
    private static final String TAG = MqttManager.class.getName();
    private static final String deviceId = DeviceUtils.getDeviceId(CommonApplication.getInstance());
    private static MqttManager instance;
    private MqttAndroidClient client;
    private MqttConnectOptions options;
    private boolean connectFailed = false;
    private boolean subscribed = false;
    private boolean connecting = false;
    private boolean subscribing = false;
    private boolean disconnecting = false;
    /**
     * The device id serves as the subscribed topic, as the MQTT client id, as the user name after
     * a leading "1", and as the source of the password below.
     */
    private String topic = deviceId;
    // broker password derived from the device id
    private String password = DesHelper.encrypt(Md5Util.md5Hex(topic.getBytes()));

    private MqttManager() {
        options = new MqttConnectOptions();
        // With a session that is not clean, the broker keeps this client id's subscription between
        // connections. With automatic reconnect, the library reconnects by itself and then calls
        // connectComplete with reconnect set to true.
        options.setCleanSession(false);
        options.setAutomaticReconnect(true);
        options.setUserName("1" + topic);
        options.setPassword(password.toCharArray());
        // In the library's constructor the second argument is the broker URI and the third is the
        // client id, so NetConfig.clientId is the server address here.
        client = new MqttAndroidClient(CommonApplication.getInstance(), NetConfig.clientId, deviceId);
        client.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectionLost(Throwable cause) {
                // Clearing subscribed makes isConnected false, so send stops publishing until a
                // resubscribe succeeds; pending requests are failed only when the loss comes with
                // a cause.
                subscribed = false;
                if (cause != null) {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                // The first subscribe is started from the onSuccess of connect; after an automatic
                // reconnect only this callback subscribes again.
                if (reconnect) {
                    subscribe();
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {

            }

            @Override
            public void messageArrived(String topicName, MqttMessage mqttMessage) {
                // The payload is decrypted and posted to the handler, so lookup and listener calls
                // run on the handler's thread and not on the client's callback; empty payloads are
                // dropped.
                String payload = new String(DesHelper.decrypt(mqttMessage.getPayload()));
                if (!TextUtils.isEmpty(payload)) {
                    Message message = handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("response", payload);
                    message.setData(bundle);
                    message.what = 2;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Synchronized lazy creation, so concurrent first calls share one client.
     */
    public synchronized static MqttManager getInstance() {
        if (instance == null) {
            instance = new MqttManager();
        }
        return instance;
    }

    @Override
    public boolean isConnected() {
        // Requires the subscription as well, because publishing before it would send bodies whose
        // replies to the device topic could not yet be received.
        return !disconnecting && client.isConnected() && subscribed;
    }

    @Override
    public boolean isConnecting() {
        // Any phase in progress counts, so send leaves its body pending instead of calling connect
        // a second time.
        return connecting || subscribing || disconnecting;
    }

    @Override
    public void connect() {
        try {
            // Set before the call so that a disconnect issued while connecting returns early and
            // leaves the decision to onSuccess.
            connecting = true;
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    connecting = false;
                    // the last request was cancelled while connecting
                    if (requests.isEmpty()) {
                        disconnect();
                    } else {
                        subscribe();
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    connecting = false;
                    connectFailed = true;
                    // Message 0 fails every pending request with error 3.
                    handler.sendEmptyMessage(0);
                }
            });
        } catch (MqttException e) {
            connecting = false;
            connectFailed = true;
            handler.sendEmptyMessage(0);
            e.printStackTrace();
        }
    }

    /**
     * A connection is closed only once it is made, and a new one is made only once the last is
     * closed: the service tells both under the same client, and a connection left open would take
     * the session of the next.
     */
    @Override
    public void disconnect() {
        // The connect still in progress checks requests in its onSuccess and disconnects there if
        // nothing is left.
        if (connecting) {
            return;
        }
        try {
            disconnecting = true;
            client.disconnect(null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    // Success and failure are handled alike: either way the old connection is
                    // treated as closed and pending requests reconnect.
                    disconnected();
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    disconnected();
                }
            });
        } catch (Exception e) {
            // On a thrown exception only the flag is cleared; no reconnect is attempted for
            // requests sent meanwhile.
            disconnecting = false;
            e.printStackTrace();
        }
    }

    /** Requests sent while the connection was closing connect again. */
    private void disconnected() {
        disconnecting = false;
        subscribing = false;
        if (!requests.isEmpty()) {
            connect();
        }
    }

    @Override
    public void flushPending() {
        // Every processor is visited, but a body that was already published is null, so it is
        // skipped and never sent twice.
        Iterator<RequestProcessor> iterator = requests.values().iterator();
        while (iterator.hasNext()) {
            RequestProcessor processor = iterator.next();
            String body = processor.getRequest().getBody();
            if (!TextUtils.isEmpty(body)) {
                try {
                    MqttMessage message = new MqttMessage();
                    message.setQos(0);
                    message.setPayload(DesHelper.encryptToBytes(body));
                    // All requests go to one fixed topic at QoS 0; the reply's type and uuid, not
                    // the topic, link it back to its request.
                    client.publish("phone/android", message);
                    // The body is cleared only after publish returns, so a publish that throws
                    // keeps it for the next flush.
                    processor.getRequest().setBody(null);
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void subscribe() {
        try {
            subscribing = true;
            // Subscribes to the device id topic at QoS 0; onSuccess is the point from which
            // pending bodies are first sent.
            client.subscribe(topic, 0, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    subscribing = false;
                    subscribed = true;
                    flushPending();
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    subscribing = false;
                    handler.sendEmptyMessage(0);
                }
            });
        } catch (MqttException e) {
            // A thrown exception only clears the flag and posts no failure, so pending listeners
            // hear nothing.
            subscribing = false;
            e.printStackTrace();
        }
    }
}

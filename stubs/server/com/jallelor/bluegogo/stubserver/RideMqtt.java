// Stand-in for the app's back end: its MQTT side, an in-process Moquette broker that answers the app's MQTT requests.
package com.jallelor.bluegogo.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jallelor.bluegogo.libcommon.utils.DesHelper;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

/**
 * The protocol of the app's MqttManager: the app connects with its device id as client id,
 * subscribes to the topic named by that id and publishes each request to "phone/android" as DES
 * bytes (DesHelper) of {clientInfo, token, type, uuid, data:{params}}. The answer goes to the
 * sender's topic, DES bytes of {type, uuid, errorCode, errorMsg, data}. The broker tells which
 * client published a request; a Paho client of the stand-in publishes the answer. Request types
 * are answered by the Api endpoint registered under the type (e.g. "UnlockBike").
 * The app reaches it with NetConfig.clientId = getUri().
 */
public class RideMqtt {

    public static final String REQUEST_TOPIC = "phone/android";

    private final Api api;
    private Server broker;
    private int port;
    private MqttClient publisher;

    public RideMqtt(Api api) {
        this.api = api;
    }

    public synchronized void start() throws IOException {
        if (broker != null) {
            return;
        }
        // a free port, taken before the broker starts: the broker tells its bound port only by
        // writing a map while its accept thread may be writing it too
        try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getByName(StubServer.HOST))) {
            port = socket.getLocalPort();
        }
        Properties properties = new Properties();
        properties.setProperty("host", StubServer.HOST);
        properties.setProperty("port", String.valueOf(port));
        properties.setProperty("websocket_port", "disabled");
        properties.setProperty("persistence_enabled", "false");
        properties.setProperty("allow_anonymous", "true");
        broker = new Server();
        broker.startServer(new MemoryConfig(properties), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "stub-server";
            }

            @Override
            public void onPublish(InterceptPublishMessage message) {
                if (REQUEST_TOPIC.equals(message.getTopicName())) {
                    byte[] payload = new byte[message.getPayload().readableBytes()];
                    message.getPayload().getBytes(message.getPayload().readerIndex(), payload);
                    answer(message.getClientID(), payload);
                }
                super.onPublish(message);
            }

            @Override
            public void onSessionLoopError(Throwable error) {
                error.printStackTrace();
            }
        }));
        try {
            publisher = new MqttClient(getUri(), "stub-server", new MemoryPersistence());
            publisher.connect();
        } catch (MqttException e) {
            throw new IOException(e);
        }
    }

    public synchronized void stop() {
        if (broker != null) {
            try {
                publisher.disconnect();
                publisher.close();
            } catch (MqttException e) {
                // the broker goes down anyway
            }
            broker.stopServer();
            broker = null;
        }
    }

    /** "tcp://127.0.0.1:PORT", what NetConfig.clientId is set to. */
    public synchronized String getUri() {
        return "tcp://" + StubServer.HOST + ":" + port;
    }

    /** Answers one request of a client on the client's own topic; unknown types get no answer. */
    private void answer(String clientId, byte[] payload) {
        byte[] plain = DesHelper.decrypt(payload);
        JsonObject request;
        try {
            request = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String type = request.has("type") ? request.get("type").getAsString() : "";
        if (!api.has(type)) {
            return;
        }
        JsonObject answer = api.answer(type, new Api.Call(request, new ArrayList<byte[]>()));
        answer.addProperty("type", type);
        answer.add("uuid", request.get("uuid"));
        try {
            MqttMessage message = new MqttMessage(DesHelper.encryptToBytes(answer.toString()));
            message.setQos(0);
            publisher.publish(clientId, message);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }
}

// Stand-in for the Xiaomi push message; accessors keep the obfuscated names the app calls.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private final String content;
    private final String alias;
    private final String topic;
    private final String description;
    private final String title;

    MiPushMessage(String content, String alias, String topic, String description, String title) {
        this.content = content;
        this.alias = alias;
        this.topic = topic;
        this.description = description;
        this.title = title;
    }

    /** Content (payload). */
    public String c() {
        return content;
    }

    /** Alias the message was sent to. */
    public String d() {
        return alias;
    }

    /** Topic the message was sent to. */
    public String e() {
        return topic;
    }

    /** Notification description. */
    public String g() {
        return description;
    }

    /** Notification title. */
    public String h() {
        return title;
    }
}

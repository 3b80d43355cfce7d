// Stand-in for the Xiaomi push message.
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
    public String getContent() {
        return content;
    }

    /** Alias the message was sent to. */
    public String getAlias() {
        return alias;
    }

    /** Topic the message was sent to. */
    public String getTopic() {
        return topic;
    }

    /** Notification description. */
    public String getDescription() {
        return description;
    }

    /** Notification title. */
    public String getTitle() {
        return title;
    }
}

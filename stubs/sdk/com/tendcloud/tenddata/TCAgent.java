// Stand-in for the TalkingData analytics agent: records the events it is given in a list.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TCAgent {
    public static boolean LOG_ON = false;

    /** Every event passed to onEvent, oldest first. */
    public static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<Event>());

    public static class Event {
        public final String id;
        public final String label;
        public final Map<String, Object> params;

        Event(String id, String label, Map<String, ?> params) {
            this.id = id;
            this.label = label;
            this.params = params == null ? Collections.<String, Object>emptyMap() : new HashMap<String, Object>(params);
        }
    }

    public static void init(Context context, String appId, String channelId) {
        if (LOG_ON) {
            Log.d("TCAgent", "init " + appId + " " + channelId);
        }
    }

    /** Crash reports have no service to go to here, so this only accepts the setting. */
    public static void setReportUncaughtExceptions(boolean report) {
    }

    public static void onEvent(Context context, String id, String label) {
        onEvent(context, id, label, null);
    }

    public static void onEvent(Context context, String id, String label, Map<String, ?> params) {
        EVENTS.add(new Event(id, label, params));
        if (LOG_ON) {
            Log.d("TCAgent", "event " + id + " " + label + (params == null ? "" : " " + params));
        }
    }
}

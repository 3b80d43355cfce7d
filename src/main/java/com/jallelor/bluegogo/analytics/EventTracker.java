package com.jallelor.bluegogo.analytics;

import com.jallelor.bluegogo.libcommon.CommonApplication;
import com.tendcloud.tenddata.TCAgent;

import java.util.Map;

/**
 * Sends usage events (id, label and optional parameters) to the TalkingData agent.
 */
public class EventTracker {

    public static void trackEvent(String eventId, String label) {
        TCAgent.onEvent(CommonApplication.getInstance(), eventId, label);
    }

    public static void trackEvent(String eventId, String label, Map<String, ?> params) {
        TCAgent.onEvent(CommonApplication.getInstance(), eventId, label, params);
    }
}

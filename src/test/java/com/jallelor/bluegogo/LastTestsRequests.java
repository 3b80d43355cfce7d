package com.jallelor.bluegogo;

import com.android.volley.RequestQueue;
import com.jallelor.bluegogo.libcommon.network.request.RequestManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Cancels the last test's requests in flight before Robolectric sets up the next test: the
 * requests end with its process, and an answer that came in meanwhile would otherwise be handled
 * while the next test's application is made.
 */
public class LastTestsRequests implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        if (RequestManager.instance != null) {
            ((RequestQueue) ReflectionHelpers.getField(RequestManager.instance, "requestQueue")).cancelAll(request -> true);
        }
    }
}

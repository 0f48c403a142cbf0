// Stand-in for the AppsFlyer SDK (com.appsflyer), ad attribution, which no package registry
// serves. It keeps what the app sets and the events it tracks; it reaches no server, so no
// conversion data ever arrives at the listener.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private final List<Map<String, Object>> trackedEvents = new ArrayList<>();
    private boolean collectIMEI = true;
    private boolean collectAndroidID = true;
    private String devKey;
    private String customerUserId;
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public synchronized void setCollectIMEI(boolean collect) {
        collectIMEI = collect;
    }

    public synchronized void setCollectAndroidID(boolean collect) {
        collectAndroidID = collect;
    }

    public synchronized void startTracking(Context context, String key) {
        devKey = key;
    }

    public synchronized void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public synchronized void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        conversionListener = listener;
    }

    /**
     * Events are kept only once tracking has started, as the SDK sends none before.
     */
    public synchronized void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (devKey == null) {
            return;
        }
        Map<String, Object> event = new HashMap<>();
        if (eventValues != null) {
            event.putAll(eventValues);
        }
        event.put("eventName", eventName);
        trackedEvents.add(event);
    }
}

package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for Google Analytics' Tracker (see GoogleAnalytics). A sent hit, merged with the
 * tracker's own fields (tracking id, screen name), is written to the log under the tag "GAv4" and
 * sent nowhere.
 */
public class Tracker {

    private final Map<String, String> fields = new HashMap<String, String>();

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    public void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(fields);
        hit.putAll(params);
        Log.i("GAv4", "hit " + hit);
    }
}

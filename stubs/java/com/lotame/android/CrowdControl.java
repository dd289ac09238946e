package com.lotame.android;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for Lotame's CrowdControl SDK (an audience/ad data service that no registry here
 * serves). Only the members the project calls: added behaviours are collected, and bcp() "sends"
 * them by writing "bcp client=<id> <type>=<value>" lines to the log under the tag "CrowdControl".
 */
public class CrowdControl {

    private static final String TAG = "CrowdControl";
    private static boolean debug;

    private final int clientId;
    private final boolean debugging;
    private final List<String> behaviors = new ArrayList<String>();

    public CrowdControl(Context context, int clientId) {
        this.clientId = clientId;
        this.debugging = debug;
    }

    /** Applies to the instances created afterwards. */
    public static void enableDebug(boolean enabled) {
        debug = enabled;
    }

    public void add(String type, String value) {
        behaviors.add(type + "=" + value);
        if (debugging) {
            Log.d(TAG, "added " + type + "=" + value);
        }
    }

    public boolean isInitialized() {
        return true;
    }

    public void bcp() throws IOException {
        for (String behavior : behaviors) {
            Log.i(TAG, "bcp client=" + clientId + " " + behavior);
        }
        behaviors.clear();
    }
}

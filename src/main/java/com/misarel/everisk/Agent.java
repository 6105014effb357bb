package com.misarel.everisk;

import android.content.Context;

import com.misarel.everisk.checkers.CheckerManager;
import com.misarel.everisk.transport.flowcontrol.FlowControlManager;
import com.misarel.everisk.transport.retry.SendScheduler;
import com.misarel.everisk.util.LogPrinter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's state: the host's context, its site info and whether the SDK runs. init starts it.
 */
public final class Agent {
    private static Context context = null;
    private static JSONObject siteInfo = null;
    private static volatile boolean running = false;

    /**
     * Site info is JSON: {"hosts": ["http://host:port"], "retry": [init, step, max, count]}, where
     * "retry" may be left out. Without valid site info nothing is started.
     */
    public static synchronized void init(Context context, String siteInfo) {
        JSONObject info;
        try {
            info = new JSONObject(siteInfo);
        } catch (JSONException | NullPointerException e) {
            LogPrinter.log(new StringBuilder("site info is not JSON, not started: ").append(e));
            return;
        }
        JSONArray hosts = info.optJSONArray("hosts");
        // Receivers build every URL from these hosts, so at least one is required.
        if (hosts == null || hosts.length() == 0) {
            LogPrinter.log("site info has no hosts, not started");
            return;
        }
        // Only the application context is kept, so the static field never holds on to an activity.
        Agent.context = context.getApplicationContext();
        Agent.siteInfo = info;
        // Set before the sender starts: Transport.isAvailable needs it, and connect waits until it
        // holds.
        running = true;
        // The keepalive answers move the mode on from here, as StopTest and StartTest show.
        FlowControlManager.getInstance().setFlowMode(FlowControlManager.FlowMode.ONLY_KEEPALIVE);
        SendScheduler.getInstance().start();
        // Builds the checkers and fills checkerMap, which the next line reads.
        CheckerManager.getInstance();
        CheckerManager.checkerMap.get("keepalive").start();
    }

    public static Context getContext() {
        return context;
    }

    public static JSONObject getSiteInfo() {
        return siteInfo;
    }

    public static boolean isRunning() {
        return running;
    }

    public static void setRunning(boolean running) {
        Agent.running = running;
    }
}

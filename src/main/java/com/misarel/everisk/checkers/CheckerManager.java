package com.misarel.everisk.checkers;

import com.misarel.everisk.checkers.scheduling.Scheduler;
import com.misarel.everisk.transport.Transport;
import com.misarel.everisk.transport.flowcontrol.FlowControlManager;
import com.misarel.everisk.util.CommonUtils;
import com.misarel.everisk.util.RootChecker;

import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the SDK's checkers: "keepalive" and "root", each run every minute once started.
 */
public final class CheckerManager {
    /**
     * 60000 ms. Both checkers run once at start and then every minute.
     */
    private static final long PERIOD_MILLIS = 60 * 1000;
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/su", "/system/sd/xbin/su", "/data/local/su", "/data/local/bin/su",
            "/data/local/xbin/su", "/su/bin/su"};

    private static volatile CheckerManager instance = null;

    /**
     * Set once by the constructor. It is null until getInstance has run, so Agent.init calls that
     * first.
     */
    public static Map<String, Scheduler> checkerMap = null;

    private CheckerManager() {
        // LinkedHashMap keeps insertion order, so enable visits keepalive before root.
        Map<String, Scheduler> checkers = new LinkedHashMap<>();
        checkers.put("keepalive", new Scheduler(PERIOD_MILLIS, new Runnable() {
            @Override
            public void run() {
                // String.valueOf turns a null mode into "null" rather than throwing.
                String mode = String.valueOf(FlowControlManager.getInstance().getFlowMode());
                String body = new JSONObject(Collections.singletonMap("flow_mode", mode)).toString();
                // Not persisted: a keepalive that cannot be sent is not written to the database.
                Transport.dispatch(new CheckerMsg("keepalive", "keepalive", body, false));
            }
        }));
        checkers.put("root", new Scheduler(PERIOD_MILLIS, new Runnable() {
            @Override
            public void run() {
                // Counts how many SU_PATHS exist; 0 when none do.
                int rooted = RootChecker.countRooted(SU_PATHS);
                String body = new JSONObject(Collections.singletonMap("rooted", rooted)).toString();
                // Persisted, so a root result is kept until the server has it.
                Transport.dispatch(new CheckerMsg("root", "upload", body, true));
            }
        }));
        checkerMap = checkers;
    }

    public static CheckerManager getInstance() {
        if (instance == null) {
            synchronized (CheckerManager.class) {
                // Checked again under the lock. The volatile field lets the first, unlocked check
                // see a fully built instance.
                if (instance == null) {
                    instance = new CheckerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts or stops every checker.
     */
    public final void enable(boolean enabled) {
        for (Scheduler checker : checkerMap.values()) {
            if (enabled) {
                checker.start();
            } else {
                CommonUtils.stopChecker(checker);
            }
        }
    }
}

/*
 * Tracks the agent's flow mode and changes it according to the "keep_running" flag in the header
 * of each message reported as a success. The singleton is built once. If StatusCheck reports the
 * agent running at that moment, it registers a listener whose onSuccess passes each message to
 * dealFlowControl; failures are ignored. A true or absent flag moves the mode from ONLY_KEEPALIVE
 * to FULL_START and enables the CheckerManager. A false flag switches to STOP_RUNNING and stops
 * the agent, the transport and every checker in CheckerManager.checkerMap. flowMode starts as
 * null, so the upgrade path fires only after a caller has set ONLY_KEEPALIVE through setFlowMode.
 */
package com.misarel.everisk.transport.flowcontrol;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.CheckerManager;
import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.transport.Transport;
import com.misarel.everisk.transport.listener.ListenerRegistry;
import com.misarel.everisk.transport.listener.MessageListener;
import com.misarel.everisk.util.CommonUtils;
import com.misarel.everisk.util.StatusCheck;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class FlowControlManager {
    /**
     * Volatile so that the double-checked lock in getInstance never hands out a reference to a
     * half-built instance.
     */
    private volatile static FlowControlManager instance = null;

    private FlowMode flowMode = null;

    public enum FlowMode {
        /**
         * 只开启keepalive
         */
        ONLY_KEEPALIVE,

        /**
         * 开启全部功能
         */
        FULL_START,

        /**
         * 停止工作
         */
        STOP_RUNNING;
    }

    /**
     * loaded and enabled memoize isAvailable: the StatusCheck result seen on the first call is
     * returned on every later call.
     */
    private static boolean loaded = false;
    private static boolean enabled = false;
    private static JSONObject cachedConfig = null;

    /**
     * Registration is tried only here, and the constructor runs once, so an agent that is not
     * running at first use never gets the listener.
     */
    private FlowControlManager() {
        if (isAvailable()) {
            ListenerRegistry.register(listener, null);
        }
    }

    /**
     * Instance field initializers run before the constructor body, so this listener already exists
     * when the constructor registers it.
     */
    private MessageListener listener = new MessageListener() {
        @Override
        public final void onSuccess(CheckerMsg checkerMsg) {
            dealFlowControl(checkerMsg);
        }

        @Override
        public final void onFailure(CheckerMsg checkerMsg) {
        }
    };

    /**
     * 单例模式
     *
     * @return FlowControlManager
     */
    public static FlowControlManager getInstance() {
        if (instance == null) {
            synchronized (FlowControlManager.class) {
                if (instance == null) {
                    instance = new FlowControlManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取flowMode
     *
     * @return FlowMode
     */
    public final FlowMode getFlowMode() {
        return flowMode;
    }

    public final void setFlowMode(FlowMode flowMode) {
        this.flowMode = flowMode;
    }

    /**
     * 检查keep_run状态,进行流控逻辑
     *
     * @param message 消息
     */
    public final void dealFlowControl(CheckerMsg message) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("dealFlowControl method called checkerName = ").append(message.name);
        JSONObject respJson;
        try {
            String header = message.getHeader();
            // A missing header is treated as an empty object, which lacks keep_running and so
            // takes the same path as an explicit true.
            respJson = header != null ? new JSONObject(header) : new JSONObject();
            if (respJson.has("keep_running")) {
                // A value that cannot be read as a boolean throws JSONException, which the catch
                // below swallows, leaving the mode unchanged.
                if (respJson.getBoolean("keep_running")) {
                    // Only ONLY_KEEPALIVE is upgraded; a null, FULL_START or STOP_RUNNING mode
                    // stays as it is, so a stopped agent is not restarted here.
                    if (flowMode == FlowMode.ONLY_KEEPALIVE) {
                        flowMode = FlowMode.FULL_START;
                        CheckerManager.getInstance().enable(true);
                    }
                } else {
                    // The mode is set before the shutdown calls, so isStarted already reports
                    // false while the agent, transport and checkers are being stopped.
                    flowMode = FlowMode.STOP_RUNNING;
                    Agent.setRunning(false);
                    Transport.stop();
                    // Guards against a null or empty checker map; each registered checker is
                    // stopped in key order of the map's iterator.
                    if (CheckerManager.checkerMap != null && CheckerManager.checkerMap.size() > 0) {
                        Iterator<String> iterator = CheckerManager.checkerMap.keySet().iterator();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            CommonUtils.stopChecker(CheckerManager.checkerMap.get(key));
                        }
                    }
                }
            } else {
                if (flowMode == FlowMode.ONLY_KEEPALIVE) {
                    flowMode = FlowMode.FULL_START;
                    CheckerManager.getInstance().enable(true);
                }
            }
        } catch (JSONException ex) {
            // A malformed header leaves all state unchanged.
            return;
        }
    }

    public static boolean isAvailable() {
        if (!loaded) {
            enabled = StatusCheck.isEnabled();
            loaded = true;
        }
        return enabled;
    }

    public final boolean isStarted() {
        return flowMode == FlowMode.FULL_START;
    }
}

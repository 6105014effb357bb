package com.misarel.everisk.util;

import com.misarel.everisk.Agent;

public final class StatusCheck {

    /**
     * True while the Agent is running.
     */
    public static boolean isEnabled() {
        return Agent.isRunning();
    }
}

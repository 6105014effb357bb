package com.misarel.everisk.util;

import com.misarel.everisk.checkers.scheduling.Scheduler;

public final class CommonUtils {

    /**
     * Accepts null, so a checkerMap lookup can be passed without checking it first.
     */
    public static void stopChecker(Scheduler checker) {
        if (checker != null) {
            checker.stop();
        }
    }
}

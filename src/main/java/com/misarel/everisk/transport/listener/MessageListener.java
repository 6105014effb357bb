package com.misarel.everisk.transport.listener;

import com.misarel.everisk.checkers.CheckerMsg;

/**
 * Told of each send's outcome.
 */
public interface MessageListener {
    /**
     * For each notification, notifyResult calls exactly one of these two methods.
     */
    void onSuccess(CheckerMsg message);

    void onFailure(CheckerMsg message);
}

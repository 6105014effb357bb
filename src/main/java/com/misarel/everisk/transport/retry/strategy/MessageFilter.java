package com.misarel.everisk.transport.retry.strategy;

import com.misarel.everisk.checkers.CheckerMsg;

/**
 * A filter may also hand back a different message from the one it got.
 */
public interface MessageFilter {
    /**
     * @return the message to send, or null to skip it
     */
    CheckerMsg filter(CheckerMsg message);
}

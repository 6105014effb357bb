package com.misarel.everisk.transport.retry.strategy;

import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.transport.Transport;

/**
 * Sends each message straight through the transport.
 */
public final class DefaultFlowControl implements FlowControl {

    @Override
    public final boolean send(CheckerMsg message) {
        // No retry or throttling here. The result is Transport.send's, true only on an HTTP 200.
        return Transport.send(message);
    }
}

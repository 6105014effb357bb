package com.misarel.everisk.transport.retry.strategy;

import com.misarel.everisk.checkers.CheckerMsg;

/**
 * Sends one message and returns true when the server took it.
 */
public interface FlowControl {
    boolean send(CheckerMsg message);
}

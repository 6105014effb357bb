package com.misarel.everisk.transport.retry.strategy;

/**
 * Declares no methods, so implementing it adds no behaviour.
 */
public interface KeepAliveHandler {
}

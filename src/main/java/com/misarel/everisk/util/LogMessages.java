package com.misarel.everisk.util;

/**
 * Fixed log texts for the two outcomes of a send.
 */
public final class LogMessages {
    public static final String sendSucceeded = "send message succeeded";
    public static final String sendFailed = "send message failed";
}

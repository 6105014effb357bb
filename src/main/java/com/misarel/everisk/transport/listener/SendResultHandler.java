package com.misarel.everisk.transport.listener;

import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.util.LogPrinter;

/**
 * Logs the outcome of every send.
 */
public final class SendResultHandler {
    private static volatile SendResultHandler instance = null;

    private SendResultHandler() {
        // Registered with a null name, so every message is logged. The singleton keeps it to one
        // registration.
        ListenerRegistry.register(new MessageListener() {
            @Override
            public void onSuccess(CheckerMsg message) {
                log(message, "sent");
            }

            @Override
            public void onFailure(CheckerMsg message) {
                log(message, "failed");
            }
        }, null);
    }

    private static void log(CheckerMsg message, String outcome) {
        LogPrinter.log(new StringBuilder("message ").append(message.id).append(' ')
                .append(message.name).append(' ').append(outcome));
    }

    public static SendResultHandler getInstance() {
        // Checked again under the lock; the volatile field makes the unlocked check safe to read.
        if (instance == null) {
            synchronized (SendResultHandler.class) {
                if (instance == null) {
                    instance = new SendResultHandler();
                }
            }
        }
        return instance;
    }
}

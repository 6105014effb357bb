package com.misarel.everisk.transport.listener;

import android.util.Pair;

import com.misarel.everisk.checkers.CheckerMsg;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners of send outcomes, each for the messages of one name, or of every name.
 */
public final class ListenerRegistry {
    private static final ListenerRegistry instance = new ListenerRegistry();

    /**
     * Copy-on-write, so notifyResult can iterate while another thread registers, without locking.
     */
    private final List<Pair<MessageListener, String>> listeners = new CopyOnWriteArrayList<>();

    private ListenerRegistry() {
    }

    public static ListenerRegistry getInstance() {
        return instance;
    }

    /**
     * @param name only messages of this name reach the listener; null for all
     */
    public static void register(MessageListener listener, String name) {
        // Adds to the single instance. A listener registered twice is called twice.
        instance.listeners.add(new Pair<>(listener, name));
    }

    public final void notifyResult(CheckerMsg message, boolean success) {
        for (Pair<MessageListener, String> entry : listeners) {
            // A null name matches every message; otherwise the name must equal message.name
            // exactly.
            if (entry.second == null || entry.second.equals(message.name)) {
                if (success) {
                    entry.first.onSuccess(message);
                } else {
                    entry.first.onFailure(message);
                }
            }
        }
    }
}

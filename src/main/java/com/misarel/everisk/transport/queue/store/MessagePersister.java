/*
 * Batches messages that need saving and writes them to MessageStore on a single background thread,
 * then deletes their rows once delivery succeeds. persist() adds to the pending set and schedules
 * flushTask five seconds later, and each call pushes the shared deadline back, so a burst is
 * written together. The pending set is the shared state: every change to it, or to a message's
 * stored flag, happens while holding its lock.
 */
package com.misarel.everisk.transport.queue.store;

import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.transport.listener.ListenerRegistry;
import com.misarel.everisk.transport.listener.MessageListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class MessagePersister {
    private static MessagePersister instance = null;

    private final Set<CheckerMsg> pending = Collections.synchronizedSet(new HashSet<>());
    ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Milliseconds since the epoch after which a scheduled flush may write; 0 until the first
     * persist.
     */
    private volatile long flushDeadline = 0;

    private MessagePersister() {
        // Instance field initializers run before this body, so listener is already set here.
        ListenerRegistry.register(listener, null);
    }

    public final void persist(CheckerMsg message) {
        if (message.needsPersist && !message.isStored()) {
            synchronized (pending) {
                new StringBuilder("receive message to persist ").append(message.id);
                pending.add(message);
                flushDeadline = System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(5, TimeUnit.SECONDS);
                // Example: messages at t=0 s and t=2 s schedule runs at 5 s and 7 s; the 5 s run
                // sees a 7 s deadline and only two pending, so only the 7 s run writes.
                scheduler.schedule(flushTask, 5, TimeUnit.SECONDS);
            }
        }
    }

    public static MessagePersister getInstance() {
        synchronized (MessagePersister.class) {
            if (instance == null) {
                instance = new MessagePersister();
            }
            return instance;
        }
    }

    // Writes pending messages to the database once the deadline passed or more than five are waiting.
    private Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() >= flushDeadline || pending.size() > 5) {
                synchronized (pending) {
                    if (pending.size() == 0) {
                        return;
                    }
                    // The set itself is passed; if the save fails, messages keep stored false and
                    // stay pending for a later run.
                    if (MessageStore.getInstance().saveMessages(pending)) {
                        for (CheckerMsg message : pending) {
                            new StringBuilder("flush to db ").append(message.id);
                            message.setStored(true);
                        }
                        pending.clear();
                    }
                }
            }
        }
    };

    private MessageListener listener = new MessageListener() {
        @Override
        public void onSuccess(CheckerMsg message) {
            if (message.needsPersist) {
                synchronized (pending) {
                    if (pending.contains(message)) {
                        pending.remove(message);
                    }
                    if (message.isStored() && MessageStore.getInstance().deleteMessage(message)) {
                        message.setStored(false);
                    }
                }
            }
        }

        @Override
        public void onFailure(CheckerMsg message) {
        }
    };
}

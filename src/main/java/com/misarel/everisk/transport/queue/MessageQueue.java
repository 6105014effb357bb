/*
 * Holds check messages in memory for consumers that pull them with next(), and push() hands each
 * message to MessagePersister before queueing it. When the in-memory queue is empty, next() asks
 * MessageStore for saved messages and passes each to Transport.dispatch before waiting.
 */
package com.misarel.everisk.transport.queue;

import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.transport.Transport;
import com.misarel.everisk.transport.queue.store.MessagePersister;
import com.misarel.everisk.transport.queue.store.MessageStore;

import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class MessageQueue {
    private static MessageQueue instance = null;
    /**
     * Unbounded and ordered by CheckerMsg's compareTo, so next() returns the least element rather
     * than the oldest.
     */
    private PriorityBlockingQueue<CheckerMsg> messages = new PriorityBlockingQueue<>();

    private MessageQueue() {
    }

    public final CheckerMsg next(Integer timeoutSeconds) throws InterruptedException {
        // Once the in-memory queue runs dry, refill it from the database.
        if (messages.size() == 0) {
            // Called only for its side effect: creating the persister registers its success
            // listener, which deletes the database rows of delivered messages.
            MessagePersister.getInstance();
            if (Transport.isAvailable()) {
                // Returns at most ten rows, or null when there is no context, no rows, or a
                // database error.
                List<CheckerMsg> stored = MessageStore.getInstance().loadMessages();
                if (stored != null) {
                    for (CheckerMsg msg : stored) {
                        Transport.dispatch(msg);
                    }
                }
            }
        }
        // null or negative waits forever, 0 does not wait, otherwise waits the given seconds
        return timeoutSeconds != null && timeoutSeconds >= 0
                ? timeoutSeconds == 0 ? messages.poll() : messages.poll(timeoutSeconds, TimeUnit.SECONDS)
                : messages.take();
    }

    public static MessageQueue getInstance() {
        synchronized (MessageQueue.class) {
            if (instance == null) {
                instance = new MessageQueue();
            }
            return instance;
        }
    }

    public final boolean push(CheckerMsg msg) {
        MessagePersister.getInstance().persist(msg);
        // The message is handed to the persister before it is queued; offer on this unbounded
        // queue never returns false.
        return messages.offer(msg);
    }
}

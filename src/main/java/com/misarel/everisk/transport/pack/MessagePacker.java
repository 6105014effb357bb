package com.misarel.everisk.transport.pack;

import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.transport.queue.MessageQueue;

/**
 * Hands the sender the next message of the queue.
 */
public final class MessagePacker {
    private static final MessagePacker instance = new MessagePacker();

    private MessagePacker() {
    }

    public static MessagePacker getInstance() {
        return instance;
    }

    /**
     * @param seconds how long to wait; null waits until a message comes
     */
    public final CheckerMsg nextPack(Integer seconds) throws InterruptedException {
        // Only delegates. The order of messages and the meaning of a null wait both come from
        // MessageQueue.next.
        return MessageQueue.getInstance().next(seconds);
    }
}

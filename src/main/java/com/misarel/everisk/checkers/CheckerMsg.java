package com.misarel.everisk.checkers;

import com.misarel.everisk.util.SystemInfo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One message for the server. Ids sort by creation time as text, so the queue sends oldest first.
 */
public class CheckerMsg implements Comparable<CheckerMsg> {
    /**
     * Shared by all messages, so two made in the same millisecond still get distinct, ordered ids.
     */
    private static final AtomicLong counter = new AtomicLong();

    public final String id;
    public final String name;
    public final String tag;
    public final String body;
    public final String extra;
    /**
     * Kept in the database until the server has it.
     */
    public final boolean needsPersist;

    /**
     * True for messages loaded from the store, as MessageStoreTest checks.
     */
    private volatile boolean stored = false;
    /**
     * The server's answer to this message.
     */
    private volatile String header = null;

    public CheckerMsg(String name, String tag, String body, boolean needsPersist) {
        long now = System.currentTimeMillis();
        // 13 digits of millis, then 6 of the counter, all zero-padded so text order equals numeric
        // order. For example, now = 5 and count 42 give "0000000000005000042".
        this.id = String.format(Locale.US, "%013d%06d", now, counter.incrementAndGet() % 1000000);
        this.name = name;
        this.tag = tag;
        this.body = body;
        Map<String, Object> extra = new HashMap<>();
        extra.put("time", now);
        extra.put("device_id", SystemInfo.getDeviceId());
        this.extra = new JSONObject(extra).toString();
        this.needsPersist = needsPersist;
    }

    /**
     * Rebuilds a message that was stored.
     */
    public CheckerMsg(String id, String name, String tag, String body, String extra) {
        this.id = id;
        this.name = name;
        this.tag = tag;
        this.body = body;
        this.extra = extra;
        // Only messages that needed persisting are stored, so a rebuilt one keeps that flag.
        this.needsPersist = true;
    }

    public final boolean isStored() {
        return stored;
    }

    public final void setStored(boolean stored) {
        this.stored = stored;
    }

    public final String getHeader() {
        return header;
    }

    public final void setHeader(String header) {
        this.header = header;
    }

    @Override
    public final int compareTo(CheckerMsg other) {
        // Plain string order, which matches creation order because every id has the same 19-digit
        // width.
        return id.compareTo(other.id);
    }

    @Override
    public String toString() {
        return new StringBuilder("CheckerMsg{id=").append(id).append(", name=").append(name)
                .append(", tag=").append(tag).append(", body=").append(body).append('}').toString();
    }
}

/*
 * Converts a CheckerMsg to and from the string form written in the events table. Name and tag pass
 * through SystemInfo.getPropertyValue, and their results stay in encodeCache, which decode
 * searches by value. Body and extra use a short list, decodeCache, whose entries are consumed by
 * the first matching decode. When no cached pair matches, decode falls back to
 * SystemInfo.getCachedValue.
 */
package com.misarel.everisk.transport.queue.store;

import android.util.Pair;

import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.util.SystemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class StoredMessage {
    public final String encodedName;
    public final String encodedBody;
    public final String encodedExtra;
    public final String encodedTag;
    public final String id;

    /**
     * Takes columns already in stored form, as read by MessageStore.loadMessages.
     */
    public StoredMessage(String id, String name, String tag, String body, String extra) {
        this.id = id;
        this.encodedName = name;
        this.encodedTag = tag;
        this.encodedBody = body;
        this.encodedExtra = extra;
    }


    /**
     * Maps each name or tag to its stored form; never evicted, and shared across threads under its
     * own lock.
     */
    private static final Map<String, String> encodeCache = new HashMap<>();
    private static final List<Pair<String, String>> decodeCache = new ArrayList<>();
    /**
     * The list is trimmed before adding once it exceeds this, so it holds at most six pairs.
     */
    private static int cacheSize = 5;

    public StoredMessage(CheckerMsg msg) {
        id = msg.id;
        encodedName = encode(msg.name, true);
        encodedTag = encode(msg.tag, true);
        encodedBody = encode(msg.body, false);
        encodedExtra = encode(msg.extra, false);
    }


    private static String encode(String plainText, boolean shouldBeCached) {
        if (shouldBeCached) {
            String encodeValue;
            synchronized (encodeCache) {
                // A name whose lookup returns null is not cached and encodes to null.
                if (!encodeCache.containsKey(plainText)) {
                    String value = SystemInfo.getPropertyValue(plainText);
                    if (value != null) {
                        encodeCache.put(plainText, value);
                    }
                }
                encodeValue = encodeCache.get(plainText);
            }
            return encodeValue;
        } else {
            String value = SystemInfo.getPropertyValue(plainText);
            synchronized (decodeCache) {
                if (decodeCache.size() > cacheSize) {
                    decodeCache.remove(0);
                }
                // A null result is not cached, as decode compares each cached value.
                if (value != null) {
                    decodeCache.add(new Pair<>(plainText, value));
                }
            }
            return value;
        }
    }

    private static String decode(String encodeText, boolean cached) {
        if (cached) {
            String value = null;
            synchronized (encodeCache) {
                for (Map.Entry<String, String> entry : encodeCache.entrySet()) {
                    // Linear scan over all entries; the first key whose stored form matches wins.
                    if (entry.getValue().equals(encodeText)) {
                        value = entry.getKey();
                        break;
                    }
                }
                if (value == null) {
                    value = SystemInfo.getCachedValue(encodeText);
                    encodeCache.put(value, encodeText);
                }
            }
            return value;
        } else {
            String value = null;
            synchronized (decodeCache) {
                for (Iterator<Pair<String, String>> it = decodeCache.iterator(); it.hasNext(); ) {
                    Pair<String, String> pair = it.next();
                    if (pair.second.equals(encodeText)) {
                        value = pair.first;
                        // A matched pair is removed, so each cached body or extra decodes from the
                        // cache once.
                        it.remove();
                        break;
                    }
                }
                if (value == null) {
                    value = SystemInfo.getCachedValue(encodeText);
                }
            }
            return value;
        }
    }

    public final CheckerMsg toMessage() {
       // Name and tag use the lasting cache, body and extra the short list.
       return new CheckerMsg(id, decode(encodedName, true), decode(encodedTag, true),
               decode(encodedBody, false), decode(encodedExtra, false));
    }
}

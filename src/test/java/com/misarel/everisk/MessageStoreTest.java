package com.misarel.everisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.transport.queue.store.MessageStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class MessageStoreTest {

    @Test
    public void storeRules() throws Exception {
        // Sets only the context, which the store needs; no sender runs to drain the store.
        TestSupport.setContext();
        MessageStore store = MessageStore.getInstance();

        // Round trip, oldest first; a row with an empty field is left out and deleted on load.
        CheckerMsg first = new CheckerMsg("example", "upload", "first ü", true);
        CheckerMsg invalid = new CheckerMsg("example", "upload", "", true);
        CheckerMsg second = new CheckerMsg("example", "upload", "second", true);
        // Saved out of order, to show that load sorts by id.
        assertTrue(store.saveMessages(Arrays.asList(second, invalid, first)));
        List<CheckerMsg> loaded = store.loadMessages();
        assertEquals(2, loaded.size());
        CheckerMsg back = loaded.get(0);
        assertEquals(Arrays.asList(first.id, first.name, first.tag, first.body, first.extra),
                Arrays.asList(back.id, back.name, back.tag, back.body, back.extra));
        assertTrue(back.isStored());
        assertEquals(second.id, loaded.get(1).id);
        // False, because the invalid row was already deleted during the load.
        assertFalse(store.deleteMessage(invalid));

        // Delete.
        assertTrue(store.deleteMessage(first));
        assertFalse(store.deleteMessage(first));
        assertTrue(store.deleteMessage(second));
        // An empty store loads as null, not as an empty list.
        assertNull(store.loadMessages());

        // Past the cap the oldest rows go, ten at a time, before new ones are written.
        Field maxSize = MessageStore.class.getDeclaredField("maxSize");
        maxSize.setAccessible(true);
        // Lowered so that two batches pass the cap. The field is static, hence the null target.
        maxSize.setLong(null, 64 * 1024);
        List<CheckerMsg> older = batch();
        List<CheckerMsg> newer = batch();
        assertTrue(store.saveMessages(older));
        assertTrue(store.saveMessages(newer));
        loaded = store.loadMessages();
        assertEquals(10, loaded.size());
        // The whole older batch was dropped, and the newer batch now leads.
        assertEquals(newer.get(0).id, loaded.get(0).id);
    }

    /** Ten messages of 4000 hex characters each, which deflate to about half. */
    private static List<CheckerMsg> batch() {
        // Fixed seed, so both batches get the same bodies but different ids. 16000 random bits
        // give at most 4000 hex digits.
        Random random = new Random(1);
        List<CheckerMsg> messages = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            messages.add(new CheckerMsg("example", "upload", new BigInteger(16000, random).toString(16), true));
        }
        return messages;
    }
}

package com.misarel.everisk;

import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import com.misarel.everisk.transport.queue.store.MessageStoreHelper;
import com.misarel.everisk.util.FR;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import stubs.ReceiverServer;

@RunWith(RobolectricTestRunner.class)
public class PersistenceTest {

    @Test
    public void reportMadeWhileServerIsDownIsKeptThenSent() throws Exception {
        // Nothing listens on this port yet, so the first send fails.
        int port = TestSupport.freePort();
        FR.init(RuntimeEnvironment.getApplication(), TestSupport.siteInfo(port, null));
        FR.send("example", "kept".getBytes(StandardCharsets.UTF_8));
        MessageStoreHelper helper = new MessageStoreHelper(RuntimeEnvironment.getApplication());
        try {
            // The failed report is written to the database.
            assertTrue(TestSupport.await(() -> rows(helper) == 1));

            // Same port, so the unchanged site info now reaches this server.
            ReceiverServer server = new ReceiverServer(port, true);
            try {
                FR.send("example", "next".getBytes(StandardCharsets.UTF_8));
                // Both the new report and the kept one arrive, and the kept row is deleted.
                assertTrue(TestSupport.await(() -> TestSupport.count(server, "\"body\":\"next\"") == 1
                        && TestSupport.count(server, "\"body\":\"kept\"") == 1 && rows(helper) == 0));
            } finally {
                server.stop();
            }
        } finally {
            helper.close();
        }
    }

    private static long rows(MessageStoreHelper helper) {
        return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "events");
    }
}

package com.misarel.everisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.transport.listener.ListenerRegistry;
import com.misarel.everisk.transport.listener.MessageListener;
import com.misarel.everisk.util.FR;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.ReceiverServer;

@RunWith(RobolectricTestRunner.class)
public class RetryTest {
    private final List<String> failed = new CopyOnWriteArrayList<>();
    private final List<String> succeeded = new CopyOnWriteArrayList<>();

    @Test
    public void failedSendsAreRetriedAsSiteInfoSays() throws Exception {
        // Registered for all names before init, so no outcome is missed.
        ListenerRegistry.register(new MessageListener() {
            @Override
            public void onSuccess(CheckerMsg message) {
                succeeded.add(message.name);
            }

            @Override
            public void onFailure(CheckerMsg message) {
                failed.add(message.name);
            }
        }, null);
        int port = TestSupport.freePort();
        // Tries after 1 s, then 2 s (the cap), two retries at most.
        FR.init(RuntimeEnvironment.getApplication(), TestSupport.siteInfo(port, "[1, 1, 2, 2]"));
        // With no server, the keepalive failures reach two.
        assertTrue(TestSupport.await(() -> count(failed, "keepalive") == 2));

        ReceiverServer server = new ReceiverServer(port, true);
        try {
            // Root goes out once the server is up.
            assertTrue(TestSupport.await(() -> count(succeeded, "root") == 1));
            assertEquals(1, count(succeeded, "keepalive"));
            assertEquals(2, count(failed, "keepalive"));
            // Exactly one keepalive reached the server.
            assertEquals(1, TestSupport.count(server, "keepalive {"));
        } finally {
            server.stop();
        }

        FR.send("lost", "x".getBytes(StandardCharsets.UTF_8));
        // One try plus the two retries allowed by [1, 1, 2, 2] gives three failures.
        assertTrue(TestSupport.await(() -> count(failed, "lost") == 3));
        Thread.sleep(3000);
        // No further tries once the retry count is used up.
        assertEquals(3, count(failed, "lost"));
    }

    private static long count(List<String> names, String name) {
        return names.stream().filter(name::equals).count();
    }
}

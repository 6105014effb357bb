package com.misarel.everisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.misarel.everisk.transport.flowcontrol.FlowControlManager;
import com.misarel.everisk.util.FR;
import com.misarel.everisk.util.SystemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import stubs.ReceiverServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void initSendsKeepaliveStartsFullyAndDeliversReports() throws Exception {
        // Port 0 lets the server pick a port; getPort passes it into the site info.
        ReceiverServer server = new ReceiverServer(0, true);
        try {
            // Invalid site info leaves the SDK stopped.
            FR.init(RuntimeEnvironment.getApplication(), "not json");
            assertFalse(Agent.isRunning());

            FR.init(RuntimeEnvironment.getApplication(), TestSupport.siteInfo(server.getPort(), null));
            // An empty item is not delivered: only two item messages arrive, and none with an
            // empty body.
            FR.send("item", new byte[0]);
            FR.send("item", "first ü".getBytes(StandardCharsets.UTF_8));
            FR.send("item", "second".getBytes(StandardCharsets.UTF_8));
            SystemInfo.reportEvent("an event");

            assertTrue(TestSupport.await(() -> TestSupport.count(server, "keepalive {") == 1
                    && TestSupport.count(server, "\"name\":\"root\"") == 1
                    && TestSupport.count(server, "\"name\":\"event\"") == 1
                    && TestSupport.count(server, "\"name\":\"item\"") == 2));
            // The keepalive answers have moved the mode on from ONLY_KEEPALIVE to FULL_START.
            assertEquals(FlowControlManager.FlowMode.FULL_START, FlowControlManager.getInstance().getFlowMode());
            assertEquals(1, TestSupport.count(server, "\"body\":\"first ü\""));
            assertEquals(1, TestSupport.count(server, "\"body\":\"second\""));
            assertEquals(0, TestSupport.count(server, "\"body\":\"\""));
        } finally {
            server.stop();
        }
    }
}

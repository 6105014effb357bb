package com.misarel.everisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.transport.Transport;
import com.misarel.everisk.transport.flowcontrol.FlowControlManager;
import com.misarel.everisk.transport.flowcontrol.FlowControlManager.FlowMode;
import com.misarel.everisk.util.FR;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import stubs.ReceiverServer;

@RunWith(RobolectricTestRunner.class)
public class StopTest {

    @Test
    public void keepRunningFalseStopsTheSdk() throws Exception {
        // With false, this server's answers lead to STOP_RUNNING, as asserted below.
        ReceiverServer server = new ReceiverServer(0, false);
        try {
            FR.init(RuntimeEnvironment.getApplication(), TestSupport.siteInfo(server.getPort(), null));
            FlowControlManager manager = FlowControlManager.getInstance();
            assertTrue(TestSupport.await(() -> manager.getFlowMode() == FlowMode.STOP_RUNNING));
            assertFalse(Agent.isRunning());
            assertFalse(Transport.isAvailable());

            FR.send("example", "unsent".getBytes(StandardCharsets.UTF_8));
            Thread.sleep(2000);
            // Only the first keepalive reached the server. Nothing is sent after the stop, not
            // even this report.
            assertEquals(1, server.received.size());

            // A later keep_running true does not undo STOP_RUNNING.
            CheckerMsg answered = new CheckerMsg("keepalive", "keepalive", "{}", false);
            answered.setHeader("{\"keep_running\": true}");
            manager.dealFlowControl(answered);
            assertEquals(FlowMode.STOP_RUNNING, manager.getFlowMode());

            // An answer without keep_running counts as keep running.
            manager.setFlowMode(FlowMode.ONLY_KEEPALIVE);
            answered.setHeader(null);
            manager.dealFlowControl(answered);
            assertEquals(FlowMode.FULL_START, manager.getFlowMode());
        } finally {
            server.stop();
        }
    }
}

package com.misarel.everisk;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import stubs.ReceiverServer;

final class TestSupport {

    /** Polls the condition for up to 20 seconds; false when it never held. */
    static boolean await(Callable<Boolean> condition) throws Exception {
        // 20 s deadline, polled every 100 ms. The condition is checked once more after the
        // deadline passes.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            Thread.sleep(100);
        }
        return true;
    }

    /** How many of the lines the stand-in received contain this part. */
    static long count(ReceiverServer server, String part) {
        return server.received.stream().filter(line -> line.contains(part)).count();
    }

    static int freePort() throws Exception {
        // Port 0 asks the system for a free port. The socket is closed again, so nothing listens
        // on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static String siteInfo(int port, String retry) {
        return "{\"hosts\": [\"http://127.0.0.1:" + port + "\"]" + (retry == null ? "" : ", \"retry\": " + retry) + "}";
    }

    /** Gives the SDK the test's context without starting it, as the utilities and the store need. */
    static void setContext() throws Exception {
        setAgentField("context", RuntimeEnvironment.getApplication());
    }

    static void setAgentField(String name, Object value) throws Exception {
        Field field = Agent.class.getDeclaredField(name);
        field.setAccessible(true);
        // Null target, because Agent's fields are static.
        field.set(null, value);
    }
}

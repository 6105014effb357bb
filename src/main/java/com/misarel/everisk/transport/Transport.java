package com.misarel.everisk.transport;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.transport.queue.MessageQueue;
import com.misarel.everisk.transport.receiver.ReceiverEndpoint;
import com.misarel.everisk.transport.receiver.ReceiverRegistry;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * Queues messages, and posts each one to the paths of the receiver named by its tag.
 */
public final class Transport {
    private static final int TIMEOUT_MILLIS = 10 * 1000;

    /**
     * Once set, isAvailable stays false; nothing here sets it back.
     */
    private static volatile boolean stopped = false;

    public static void dispatch(CheckerMsg msg) {
        MessageQueue.getInstance().push(msg);
    }

    public static boolean isAvailable() {
        // Sending needs both this flag and the SDK's running flag.
        return !stopped && Agent.isRunning();
    }

    public static void stop() {
        stopped = true;
    }

    /**
     * Waits until the transport is available.
     */
    public static void connect() throws InterruptedException {
        // Polls once a second. It throws InterruptedException if the waiting thread is
        // interrupted.
        while (!isAvailable()) {
            TimeUnit.SECONDS.sleep(1);
        }
    }

    /**
     * POSTs the message as JSON; the first path that answers 200 wins, and its answer becomes the
     * message's header. False when none does.
     */
    public static boolean send(CheckerMsg msg) {
        // The tag picks the receiver. An unknown tag, for which getReceiver gives null, fails
        // without any request.
        ReceiverEndpoint receiver = ReceiverRegistry.getInstance().getReceiver(msg.tag);
        if (receiver == null) {
            return false;
        }
        byte[] payload;
        try {
            // Built once and reused for every path. extra goes in as a JSON string, not as a
            // nested object.
            payload = new JSONObject().put("id", msg.id).put("name", msg.name).put("body", msg.body)
                    .put("extra", msg.extra).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            return false;
        }
        for (String path : receiver.getPaths()) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(path).openConnection();
                // 10 s each for connect and read, so one unreachable host cannot hold the sender
                // for long.
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);
                OutputStream output = connection.getOutputStream();
                output.write(payload);
                output.close();
                // Only 200 counts. Any other status moves on to the next path.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    ByteArrayOutputStream answer = new ByteArrayOutputStream();
                    InputStream input = connection.getInputStream();
                    byte[] buffer = new byte[1024];
                    for (int read; (read = input.read(buffer)) != -1; ) {
                        answer.write(buffer, 0, read);
                    }
                    input.close();
                    // Decoded as UTF-8 and kept on the message, which
                    // FlowControlManager.dealFlowControl reads.
                    msg.setHeader(new String(answer.toByteArray(), StandardCharsets.UTF_8));
                    return true;
                }
            } catch (IOException e) {
                new StringBuilder("send to ").append(path).append(" failed : ").append(e);
            } finally {
                if (connection != null) {
                    // Runs after every try, whether it succeeded, failed or threw.
                    connection.disconnect();
                }
            }
        }
        return false;
    }
}

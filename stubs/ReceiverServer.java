/*
 * Stand-in for the SDK's server, which can't be had here: it serves the three receivers
 * (upload, download, keepalive) on 127.0.0.1, prints one line per message (receiver and body),
 * keeps those lines, and answers every POST 200 with {"keep_running": true}, or false when
 * started with "stop" or switched so.
 *
 * Run alone:  java stubs/ReceiverServer.java PORT [stop]
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ReceiverServer {
    public static final String ROUTE = "/everisk/api/v4/receiver/";

    /** One "receiver body" line per message received. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    public volatile boolean keepRunning;
    private final HttpServer server;

    public ReceiverServer(int port, boolean keepRunning) throws IOException {
        this.keepRunning = keepRunning;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        for (String receiver : new String[]{"upload", "download", "keepalive"}) {
            server.createContext(ROUTE + receiver, exchange -> {
                String line = receiver + " "
                        + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                System.out.println(line);
                received.add(line);
                byte[] answer = ("{\"keep_running\": " + this.keepRunning + "}").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            });
        }
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        boolean keepRunning = !(args.length > 1 && "stop".equals(args[1]));
        ReceiverServer server = new ReceiverServer(Integer.parseInt(args[0]), keepRunning);
        System.out.println("receiver server on 127.0.0.1:" + server.getPort() + ", keep_running " + keepRunning);
    }
}

package com.misarel.everisk.transport.receiver;

import com.misarel.everisk.Agent;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public abstract class Receiver implements ReceiverEndpoint {

    /**
     * Each host of the site info followed by the route.
     */
    protected final List<String> resolvePaths(String route) {
        // Read on each call, so the paths follow whatever site info Agent holds now.
        JSONArray hosts = Agent.getSiteInfo().optJSONArray("hosts");
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < hosts.length(); i++) {
            paths.add(hosts.optString(i) + route);
        }
        return paths;
    }
}

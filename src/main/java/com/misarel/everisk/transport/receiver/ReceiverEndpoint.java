package com.misarel.everisk.transport.receiver;

import java.util.List;

/**
 * A server endpoint: the URLs that a message with this key as its tag is posted to.
 */
public interface ReceiverEndpoint {
    List<String> getPaths();

    /**
     * The tag value that selects this endpoint, such as "upload" or "keepalive".
     */
    String getKey();
}

/*
 * Receiver for the download path: passes its API path to the inherited resolvePaths and registers
 * under the key download.
 */
package com.misarel.everisk.transport.receiver;

import java.util.List;

public final class DownloadReceiver extends Receiver {

    @Override
    public final List<String> getPaths() {
        return resolvePaths("/everisk/api/v4/receiver/download");
    }

    @Override
    public final String getKey() {
        return "download";
    }

}

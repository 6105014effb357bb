/*
 * Looks up receiver endpoints by key for callers of getReceiver.
 */
package com.misarel.everisk.transport.receiver;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton map of receiver endpoints, keyed by getKey(); the instance registers the upload,
 * download and keepalive receivers.
 */
public final class ReceiverRegistry {
	private static ReceiverRegistry instance = null;
    private Map<String, ReceiverEndpoint> receivers = new HashMap<>();

	private ReceiverRegistry() {
	}

	public static ReceiverRegistry getInstance() {
		synchronized (ReceiverRegistry.class) {
			if (instance == null) {
				// All three are registered while the class lock is held, so the map is full before
				// any caller gets the instance.
				instance = new ReceiverRegistry();
				instance.register(new UploadReceiver());
				instance.register(new DownloadReceiver());
				instance.register(new KeepaliveReceiver());
			}
			return instance;
		}
	}

	public final ReceiverEndpoint getReceiver(String key) {
		// Returns null for an unknown key.
		return receivers.get(key);
	}

	private void register(ReceiverEndpoint receiver) {
        // A second receiver with the same key replaces the first.
        receivers.put(receiver.getKey(), receiver);
	}

}

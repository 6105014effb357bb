package com.misarel.everisk.transport.receiver;

import com.fkp.andjni.JniLib;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton map of receiver endpoints; the instance, lookup and registration are handled through
 * JniLib calls.
 */
public final class ReceiverRegistry {
	private static ReceiverRegistry instance = null;
    private Map<String, ReceiverEndpoint> receivers = new HashMap<>();

	private ReceiverRegistry() {
	}

	public static ReceiverRegistry getInstance() {
		return (com.misarel.everisk.transport.receiver.ReceiverRegistry)JniLib.cL(181);
	}

	public final ReceiverEndpoint getReceiver(String key) {
		return (com.misarel.everisk.transport.receiver.ReceiverEndpoint)JniLib.cL(this,key,180);
	}

	private void register(ReceiverEndpoint receiver) {
        JniLib.cV(this,receiver,182);
	}

}

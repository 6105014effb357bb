/*
 * Holds the send pipeline's pluggable parts in one lazily built singleton: a message filter, a
 * provider of retry settings read from the agent's site info, a keep-alive handler and a
 * DefaultFlowControl. SendScheduler reads the filter and flow control for every message and the
 * strategy values once, when it is built.
 */
package com.misarel.everisk.transport.retry.strategy;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.CheckerMsg;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public final class StrategyHolder {
    private static StrategyHolder instance;

    private MessageFilter messageFilter = new MessageFilter() {
        @Override
        public final CheckerMsg filter(CheckerMsg message) {
            // Passes each message through unchanged, so SendScheduler skips a send only when the
            // pack itself is null.
            return message;
        }
    };

    private StrategyProvider strategyProvider = new StrategyProvider() {
        @Override
        public final List<Integer> getStrategyValues() {
            // Reads the site info again on every call; SendScheduler calls it only once, so later
            // site-info changes do not affect an existing scheduler.
            return loadStrategy();
        }

        private static List<Integer> loadStrategy() {
            // "retry": [init, step, max, count] of the site info.
            JSONArray retry = Agent.getSiteInfo().optJSONArray("retry");
            // Anything other than exactly four entries disables retry: [2, 3, 10] returns null.
            if (retry == null || retry.length() != 4) {
                return null;
            }
            List<Integer> values = new ArrayList<>(4);
            for (int i = 0; i < 4; i++) {
                // optInt gives 0 for an entry that is not a number, so ["a", 3, 10, 5] becomes [0,
                // 3, 10, 5].
                values.add(retry.optInt(i));
            }
            return values;
        }
    };

    private KeepAliveHandler keepAliveHandler = new KeepAliveHandler() {
    };

    private FlowControl flowControl = new DefaultFlowControl();

    private StrategyHolder() {
    }

    public static StrategyHolder getInstance() {
        synchronized (StrategyHolder.class) {
            if (instance == null) {
                instance = new StrategyHolder();
            }
            return instance;
        }
    }

    public final MessageFilter getMessageFilter() {
        return messageFilter;
    }

    public final StrategyProvider getStrategyProvider() {
        return strategyProvider;
    }

    public final FlowControl getFlowControl() {
        return flowControl;
    }

}

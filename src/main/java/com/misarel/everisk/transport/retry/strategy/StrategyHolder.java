package com.misarel.everisk.transport.retry.strategy;

import com.misarel.everisk.checkers.CheckerMsg;
import com.fkp.andjni.JniLib;

import java.util.List;

public final class StrategyHolder {
    private static StrategyHolder instance;

    private MessageFilter messageFilter = new MessageFilter() {
        @Override
        public final CheckerMsg filter(CheckerMsg message) {
            return message;
        }
    };

    /**
     * Supplies the retry values that SendScheduler reads. A null list turns retrying off.
     */
    private StrategyProvider strategyProvider = new StrategyProvider() {
        @Override
        public final List<Integer> getStrategyValues() {
            return (List) JniLib.cL(this, 198);
        }

        // Not called by anything in this class.
        private static List<Integer> loadStrategy() {
            return (List) JniLib.cL(199);
        }
    };

    private KeepAliveHandler keepAliveHandler = new KeepAliveHandler() {
    };

    /**
     * SendScheduler sends every message through this object.
     */
    private FlowControl flowControl = new DefaultFlowControl();

    private StrategyHolder() {
    }

    public static StrategyHolder getInstance() {
        return (StrategyHolder) JniLib.cL(200);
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

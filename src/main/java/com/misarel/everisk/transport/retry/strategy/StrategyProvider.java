package com.misarel.everisk.transport.retry.strategy;

import java.util.List;

/**
 * Four values in the order of the site info "retry" array, e.g. [1, 1, 2, 2].
 */
public interface StrategyProvider {
    /**
     * @return init, step, max and count of the retries, or null for no retries
     */
    List<Integer> getStrategyValues();
}

/*
 * Runs one daemon worker that loops forever. On each pass it connects the transport, takes the
 * next packed message, passes it through the StrategyHolder filter and sends it through the
 * StrategyHolder flow control. Each attempt's result goes to ListenerRegistry. Failed sends are
 * retried with a linearly growing delay capped at a maximum, using four retry values read once
 * from the strategy provider when the singleton is built. getInstance builds that singleton under
 * a class lock, and start must be called to launch the worker; later start calls return at once.
 */
package com.misarel.everisk.transport.retry;

import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.transport.Transport;
import com.misarel.everisk.transport.listener.ListenerRegistry;
import com.misarel.everisk.transport.listener.SendResultHandler;
import com.misarel.everisk.transport.pack.MessagePacker;
import com.misarel.everisk.transport.retry.strategy.StrategyHolder;
import com.misarel.everisk.util.LogMessages;
import com.misarel.everisk.util.LogPrinter;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Make strategy to schedule send message.
 */
public final class SendScheduler {

    //how many seconds wait for pack message together
    Integer packWaitSeconds;

    //advanced params
    int initWaitSeconds;
    /**
     * These retry settings are filled only when the provider returns values; otherwise they stay 0
     * and needRetry is false.
     */
    int stepSeconds;
    int maxWaitSeconds;
    int maxRetryCount;

    //send message at least ? milliseconds after last send
    long sendIntervalMillis;
    boolean needRetry;

    /**
     * Created and read only under the SendScheduler class lock in getInstance.
     */
    static SendScheduler instance;

    /**
     * Non-null once start has run; guarded by this object's monitor.
     */
    private Thread worker;

    private SendScheduler() {
        // A null list switches retry off; a list is expected to hold init, step, max and count in
        // that order.
        List<Integer> values = StrategyHolder.getInstance().getStrategyProvider().getStrategyValues();
        if (values == null) {
            needRetry = false;
        } else {
            needRetry = true;
            initWaitSeconds = values.get(0);
            stepSeconds = values.get(1);
            maxWaitSeconds = values.get(2);
            // A count of zero or less means no limit, e.g. [2, 3, 10, 0] gives maxRetryCount
            // Integer.MAX_VALUE.
            maxRetryCount = values.get(3) > 0 ? values.get(3) : Integer.MAX_VALUE;
        }
        // packWaitSeconds stays null and is passed as is to every nextPack call; a
        // sendIntervalMillis of 0 disables the pause after a successful send.
        packWaitSeconds = null;
        sendIntervalMillis = 0L;
        String tips = "Switch strategy: pack wait second [%ds] send frequency [%fs], need retry [%s](init:%ds, step:%ds, max:%ds, count:%d).";
        String.format(Locale.CHINA, tips,
                packWaitSeconds, sendIntervalMillis / 1000.0, needRetry, initWaitSeconds, stepSeconds, maxWaitSeconds, maxRetryCount);
    }

    // Takes packed messages and sends them, retrying failed sends with a growing delay.
    static void runForever(SendScheduler scheduler) {
        // The outer loop restarts the work after any exception, so one failed connect, pack or
        // send never ends the worker.
        while (true) {
            try {
                while (true) {
                    Transport.connect();
                    CheckerMsg packed = MessagePacker.getInstance().nextPack(scheduler.packWaitSeconds);
                    CheckerMsg message = StrategyHolder.getInstance().getMessageFilter().filter(packed);
                    // A null result from the filter drops the pack without a send attempt.
                    if (message != null) {
                        // The counter is per message and restarts at 0 for the next pack.
                        int retry = 0;
                        while (true) {
                            if (StrategyHolder.getInstance().getFlowControl().send(message)) {
                                SendResultHandler.getInstance();
                                ListenerRegistry.getInstance().notifyResult(message, true);
                                // The pause happens before the success log and before the next
                                // pack is taken, which spaces sends at least this far apart.
                                if (scheduler.sendIntervalMillis > 0L) {
                                    TimeUnit.MILLISECONDS.sleep(scheduler.sendIntervalMillis);
                                }
                                LogPrinter.log(LogMessages.sendSucceeded);
                                break;
                            }
                            SendResultHandler.getInstance();
                            ListenerRegistry.getInstance().notifyResult(message, false);
                            LogPrinter.log(LogMessages.sendFailed);
                            // Allows maxRetryCount retries after the first attempt: with count 3,
                            // sends at retry 0, 1, 2 and 3 fail, and the fourth failure breaks
                            // out, so the message is tried four times in all.
                            if (!scheduler.needRetry || retry >= scheduler.maxRetryCount) {
                                break;
                            }
                            // The delay grows by stepSeconds per retry and then holds at the cap:
                            // with init 2, step 3, max 10 the waits are 2, 5, 8, 10, 10 seconds.
                            int waitSeconds = scheduler.initWaitSeconds + scheduler.stepSeconds * retry;
                            if (waitSeconds > scheduler.maxWaitSeconds) {
                                waitSeconds = scheduler.maxWaitSeconds;
                            }
                            // An interrupt during this sleep lands in the outer catch, which drops
                            // the current message and restarts the loop.
                            TimeUnit.SECONDS.sleep(waitSeconds);
                            retry++;
                        }
                    }
                }
            } catch (Exception e) {
                new StringBuilder("error in runForever : ").append(e);
            }
        }
    }

    public static SendScheduler getInstance() {
        synchronized (SendScheduler.class) {
            if (instance == null) {
                instance = new SendScheduler();
            }
            return instance;
        }
    }

    public final void start() {
        // Holding the monitor makes two concurrent start calls create only one worker.
        synchronized (this) {
            if (worker != null) {
                return;
            }
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    runForever(SendScheduler.this);
                }
            }, "SendScheduler");
            // A daemon thread does not keep the process alive once all other threads have
            // finished.
            worker.setDaemon(true);
            worker.start();
        }
    }

}

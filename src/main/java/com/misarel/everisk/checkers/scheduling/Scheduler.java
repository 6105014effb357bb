package com.misarel.everisk.checkers.scheduling;

import java.util.Timer;

/**
 * Runs a job at once and then every period on its own Timer, until stopped.
 */
public class Scheduler {
    private final long periodMillis;
    private final Runnable job;
    private Timer timer = null;

    public Scheduler(long periodMillis, Runnable job) {
        this.periodMillis = periodMillis;
        this.job = job;
    }

    /**
     * Does nothing while already started.
     */
    public final synchronized void start() {
        if (timer == null) {
            // A daemon timer, so it never keeps the process alive on its own.
            timer = new Timer(true);
            // Delay 0: the first run happens at once, then every periodMillis.
            timer.schedule(new SchedulerTask(this), 0, periodMillis);
        }
    }

    public final synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            // Cleared so a later start makes a new Timer; a cancelled Timer cannot be scheduled
            // again.
            timer = null;
        }
    }

    final void onTimerFired() {
        job.run();
    }
}

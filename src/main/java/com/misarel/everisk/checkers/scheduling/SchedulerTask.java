package com.misarel.everisk.checkers.scheduling;

import java.util.TimerTask;

/**
 * TimerTask that holds its Scheduler and delegates every run to it.
 */
final class SchedulerTask extends TimerTask {
	final Scheduler scheduler;

	SchedulerTask(Scheduler scheduler) {
		this.scheduler = scheduler;
	}

	// Hands each timer tick back to the owning scheduler.
	@Override
	public final void run() {
		// Runs on the Timer thread, so onTimerFired executes off the caller's thread.
		scheduler.onTimerFired();
	}
}

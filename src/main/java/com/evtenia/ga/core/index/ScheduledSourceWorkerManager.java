package com.evtenia.ga.core.index;

import com.evtenia.commons.CustomThreadFactory;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A scheduled executor that periodically runs the global log index workers.
 */
public class ScheduledSourceWorkerManager extends ScheduledThreadPoolExecutor
{
	/**
	 * Single-threaded scheduler that runs the shared SourceWorkerRunnable for every log source.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(ScheduledSourceWorkerManager.class);
	
	private ScheduledFuture<?> future = null;
	private boolean started = false;
	private SourceWorkerRunnable runner = null;
	
	/**
	 * Constructor to create a new {@link ScheduledSourceWorkerManager} instance.
	 * 
	 * @param manager the {@link GlobalLogIndexManager}.
	 */
	public ScheduledSourceWorkerManager(GlobalLogIndexManager manager)
	{
		// One core thread, so scheduled runs of the runner never overlap each other.
		super(1, new CustomThreadFactory("goanywhere-GlobalLog", true));
		this.runner = new SourceWorkerRunnable(manager);
	}

	/**
	 * Starts the scheduled index worker manager.
	 */
	public void start()
	{
		if (LOGGER.isDebugEnabled()) LOGGER.debug("Scheduling the global log index workers.");
		// First run after 30 seconds, then 60 seconds after each run finishes; calling start again
		// schedules another task alongside any earlier one, as only the latest future is kept.
		this.future = this.scheduleWithFixedDelay(this.runner, 30, 60, TimeUnit.SECONDS);
		this.started = true;
	}

	/**
	 * Stops the scheduled index worker manager.
	 */
	public void stop()
	{
		if (LOGGER.isDebugEnabled()) LOGGER.debug("Stopping all scheduled futures.");
		if (this.future != null) {
			// Passing true interrupts a running pass; SourceWorkerRunnable checks the interrupt
			// between workers and before flushing.
			if (!this.future.cancel(true) && LOGGER.isDebugEnabled()) {
				LOGGER.debug("Unable to cancel the scheduled future '" + this.future + "'");
			}
		}
		// Cleared even when the cancel failed, so this reflects the request rather than the task
		// state.
		this.started = false;
	}

	/**
	 * Returns the flag indicating whether the scheduler has started.
	 *
	 * @return the flag indicating whether the scheduler has started.
	 */
	public boolean isStarted()
	{
		return this.started;
	}
	
	/**
	 * Returns the {@link SourceWorkerRunnable} instance.
	 *
	 * @return the {@link SourceWorkerRunnable} instance.
	 */
	public SourceWorkerRunnable getSourceWorkerRunner()
	{
		return this.runner;
	}
	
}

package com.evtenia.ga.core.index;

/**
 * Runs one index rebuild on its own daemon thread, then hands periodic indexing back to the
 * scheduler whether the rebuild succeeded or failed.
 */
public class RebuildWorkerThread extends Thread
{

	private SourceWorkerRunnable runnable = null;
	private GlobalLogIndexManager manager = null;
	private ScheduledSourceWorkerManager scheduledSourceWorkerManager = null;
	
	/**
	 * Constructor to create a new {@link RebuildWorkerThread} instance.
	 * 
	 * @param manager the {@link GlobalLogIndexManager} instance.
	 * @param runnable the worker runnable.
	 * @param scheduledSourceWorkerManager the source worker manager.
	 */
	public RebuildWorkerThread(GlobalLogIndexManager manager, SourceWorkerRunnable runnable, ScheduledSourceWorkerManager scheduledSourceWorkerManager)
	{
		super("goanywhere-GlobalLogRebuild");
		// Daemon, so an unfinished rebuild never keeps the JVM alive at shutdown.
		this.setDaemon(true);
		this.runnable = runnable;
		this.manager = manager;
		this.scheduledSourceWorkerManager = scheduledSourceWorkerManager;
	}
	
	/**
	 * Executes the rebuild procedure.
	 */
	@Override public void run()
	{
		try
		{
			this.runnable.execute();
			this.manager.finalizeRebuild();
		}
		catch(Exception e)
		{
			this.manager.failRebuild();
		}
		finally
		{
			// In finally so scheduled indexing resumes even after a failed rebuild; each call
			// schedules a new periodic task.
			this.scheduledSourceWorkerManager.start();
		}
	}

}

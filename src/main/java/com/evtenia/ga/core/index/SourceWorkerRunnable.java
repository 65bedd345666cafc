package com.evtenia.ga.core.index;

import com.evtenia.ga.core.index.worker.SourceWorker;
import com.evtenia.ga.core.index.worker.SourceWorkerFactory;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * A Runnable that indexes the audit logs of every source worker.
 * </p>
 */
public class SourceWorkerRunnable implements Runnable
{
	/**
	 * Indexes every source worker in turn and then flushes the index manager.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(SourceWorkerRunnable.class);
	
	private GlobalLogIndexManager manager = null;
	private Object lock = null;
	
	/**
	 * Constructor to create a new {@link SourceWorkerRunnable} instance.
	 * 
	 * @param manager the {@link GlobalLogIndexManager}.
	 */
	public SourceWorkerRunnable(GlobalLogIndexManager manager) 
	{
		this.manager = manager;
		this.lock = new Object();
	}
	
	/**
	 * Catches every Throwable so one failed pass is only logged; an escaping exception would stop
	 * later runs of this fixed-delay task.
	 */
	@Override public void run()
	{
		try 
		{
			this.execute();
		} 
		catch (Throwable e)
		{
			LOGGER.error(e.getMessage(), e);
		} 
	}

	/**
	 * Creates some workers and iterates them.
	 * 
	 * @throws Exception if there's an internal error.
	 */
	public void execute() throws Exception
	{
		// Serialises scheduled runs and direct calls such as a rebuild on the same instance.
		synchronized (this.lock) 
		{
			// Workers are created fresh on each pass.
			SourceWorkerFactory factory = new SourceWorkerFactory(this.manager);
			List<SourceWorker> workers = factory.getSourceWorkers();

			for (SourceWorker worker : workers) {
				// Stops between workers after a cancel with interrupt; the worker already running
				// is not stopped by this check.
				if (Thread.currentThread().isInterrupted()) throw new Exception("Worker Thread interrupted");
				GlobalLogAPI.indexLogs(worker);
			}
			
			// Checked again so an interrupted pass does not flush.
			if (Thread.currentThread().isInterrupted()) throw new Exception("Worker Thread interrupted");
			this.manager.flush();
		}
	}

}

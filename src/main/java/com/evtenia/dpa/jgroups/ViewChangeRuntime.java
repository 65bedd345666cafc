/*
 * Keeps one view-change pool for the process behind a lazily built singleton and passes each
 * membership change, old view to new, to it as a numbered worker. start and shutdown are
 * synchronized and toggle started; submitViewChangeAction needs start to have run, as the pool
 * field is null until then.
 */
package com.evtenia.dpa.jgroups;

import java.util.concurrent.atomic.AtomicLong;

import org.jgroups.View;

public class ViewChangeRuntime {
	
	private ViewChangeService viewChangeThreadPoolExecutor;
	private boolean started;
	/**
	 * Shared by every submission; incrementAndGet makes the first id 1.
	 */
	public static AtomicLong uniqueId = new AtomicLong();	
	
	private static class ViewChangeRuntimeHolder {
		public final static ViewChangeRuntime INSTANCE = new ViewChangeRuntime();
	}
		
	public final static ViewChangeRuntime getInstance() {
		return ViewChangeRuntimeHolder.INSTANCE;
	}		
	
	private ViewChangeRuntime() {
		viewChangeThreadPoolExecutor=null;
		started=false;
	}
			
	public synchronized void start() {
		if (started) {
			return;
		}
		initializeExecutorService();
		started=true;
	}
	
	private synchronized void initializeExecutorService() {
		// A pool that an earlier shutdown stopped takes no more work, so a start after it makes a new one.
		viewChangeThreadPoolExecutor=(viewChangeThreadPoolExecutor==null) ? ViewChangeService.getInstance() : new ViewChangeService();
	}		
	
	public synchronized void shutdown() {
		if (!started) {
			return;
		}
		viewChangeThreadPoolExecutor.shutdownNow();
		started=false;
	}
	
	public boolean submitViewChangeAction(View oldView, View newView) {
		ViewChangeWorker worker=new ViewChangeWorker(oldView, newView);
		worker.setUniqueId(uniqueId.incrementAndGet());
		// Listed as queued before execute, so beforeExecute has an entry to move.
		viewChangeThreadPoolExecutor.addWorkerToQueue(worker);
		viewChangeThreadPoolExecutor.execute(worker);
		return true;
	}
	
	public boolean isStarted() {
		return started;
	}		
}

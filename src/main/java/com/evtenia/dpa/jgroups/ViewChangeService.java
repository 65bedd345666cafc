/*
 * Runs view-change workers one at a time and tracks each by its unique id: addWorkerToQueue
 * records it as queued before execute, beforeExecute moves it to the active map, and afterExecute
 * removes it. Both maps are sorted by id and handed out live.
 */
package com.evtenia.dpa.jgroups;

import com.evtenia.commons.CustomThreadFactory;
import com.evtenia.commons.thread.ThreadPoolExecutor;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ViewChangeService extends ThreadPoolExecutor {
	
	private Map<Long,ViewChangeWorker> activeWorkers;
	private Map<Long,ViewChangeWorker> queuedWorkers;
	
	
	private static class ViewChangeServiceHolder {
		public final static ViewChangeService INSTANCE = new ViewChangeService();
	}
		
	public final static ViewChangeService getInstance() {
		return ViewChangeServiceHolder.INSTANCE;
	}		
	
	ViewChangeService() {
		// Keep-alive is 15 * 60 = 900 seconds; the 1 given to PriorityBlockingQueue is just its
		// starting capacity, as that queue is unbounded.
		super(1,//int corePoolSize, 
				1,//int maximumPoolSize, 
				15 * 60,//long keepAliveTime, 
				TimeUnit.SECONDS, //TimeUnit unit, 
				new PriorityBlockingQueue<Runnable>(1), //BlockingQueue<Runnable> workQueue, 
				new CustomThreadFactory("ga-viewchange",true)	//ThreadFactory threadFactory.
		);
		this.allowCoreThreadTimeOut(true);
		activeWorkers = Collections.synchronizedMap(new TreeMap<Long,ViewChangeWorker>());
		queuedWorkers = Collections.synchronizedMap(new TreeMap<Long,ViewChangeWorker>());		
	}

	@Override
	protected void beforeExecute(Thread thread, Runnable runnable) {
		// Only ViewChangeWorker instances may reach this pool, or the cast fails; removing before
		// putting keeps a worker out of both maps at once.
		ViewChangeWorker worker=(ViewChangeWorker)runnable;
		queuedWorkers.remove(Long.valueOf(worker.getUniqueId()));
		activeWorkers.put(worker.getUniqueId(), worker);
		super.beforeExecute(thread, runnable);
	}

	@Override
	protected void afterExecute(Runnable runnable, Throwable throwable) {
		super.afterExecute(runnable, throwable);
		ViewChangeWorker worker=(ViewChangeWorker)runnable;
		activeWorkers.remove(worker.getUniqueId());
	}
	
	/**
	 * Callers iterating this live map must hold its lock.
	 */
	public Map<Long,ViewChangeWorker> getActiveWorkers(){
		return activeWorkers;
	}
	
	public void addWorkerToQueue(ViewChangeWorker worker) {
		 queuedWorkers.put((Long)worker.getUniqueId(), worker);
	}
	
	public Map<Long,ViewChangeWorker> getQueuedWorkers(){
		return queuedWorkers;
	}	
}

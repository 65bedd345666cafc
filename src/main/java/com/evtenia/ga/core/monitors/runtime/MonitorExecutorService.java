/*
 * Singleton thread pool that runs monitor tasks and tracks them by unique id in two synchronized
 * maps. addMonitorToQueue records a task as queued. beforeExecute moves it to the active map, and
 * afterExecute removes it. For MonitorWorker tasks, the hooks also store RUNNING before the run
 * and NOT_RUNNING after it. Because the work queue is a PriorityBlockingQueue, waiting tasks are
 * taken in priority order rather than in submission order.
 */
package com.evtenia.ga.core.monitors.runtime;

import com.evtenia.commons.CustomThreadFactory;
import com.evtenia.commons.thread.ThreadPoolExecutor;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.monitors.MonitorAPI;
import com.evtenia.ga.core.monitors.MonitorRunningStatus;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MonitorExecutorService extends ThreadPoolExecutor {
	private static Logger LOGGER = LoggerFactory.getLogger(MonitorExecutorService.class);

	private Map<Long, MonitorRunnable> activeWorkers = null;
	private Map<Long, MonitorRunnable> queuedWorkers = null;

	/**
	 * Holder idiom: the instance is created the first time getInstance runs, and class
	 * initialization makes that thread-safe.
	 */
	private static class MonitorExecutorServiceHolder {
		public static final MonitorExecutorService INSTANCE = new MonitorExecutorService(); 
	}

	public final static MonitorExecutorService getInstance() {
		return MonitorExecutorServiceHolder.INSTANCE;
	}
	
	private MonitorExecutorService() {
		// Core and maximum sizes are equal, so the pool never grows past that count. The priority
		// queue is unbounded, and 5 is only its initial capacity. With allowCoreThreadTimeOut,
		// even core threads exit after the keep-alive seconds pass idle.
		super(DPASettings.getCurrentSettings().getMonitorRuntimeMaxPoolSize(),
				DPASettings.getCurrentSettings().getMonitorRuntimeMaxPoolSize(),
				DPASettings.getCurrentSettings().getMonitorRuntimeThreadKeepAliveTime(),
				TimeUnit.SECONDS,
				new PriorityBlockingQueue<Runnable>(5),
				new CustomThreadFactory("gad-monitor", true));

		allowCoreThreadTimeOut(true);
		// TreeMaps keep ids sorted; the synchronized wrappers cover single calls, but iterating
		// them still needs a lock on the map.
		activeWorkers = Collections.synchronizedMap(new TreeMap<Long, MonitorRunnable>());
		queuedWorkers = Collections.synchronizedMap(new TreeMap<Long, MonitorRunnable>());
	}

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		// Every submitted task must be a MonitorRunnable, or this cast fails.
		MonitorRunnable monitorRunnable = (MonitorRunnable)r;
		try {
			queuedWorkers.remove(monitorRunnable.getUniqueId());
			if (monitorRunnable instanceof MonitorWorker) {
				monitorRunnable.getSubmittedMonitor().setRunningStatus(MonitorRunningStatus.RUNNING);
				MonitorAPI.updateRunningStatus(new SystemSession(), monitorRunnable.getSubmittedMonitor());
			}
			
			activeWorkers.put(monitorRunnable.getUniqueId(), monitorRunnable);
		}
		catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
		}
		
		super.beforeExecute(t, r);
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		// The active entry is removed after every run; the status update is limited to
		// MonitorWorker tasks, as in beforeExecute.
		super.afterExecute(r, t);
		MonitorRunnable monitorRunnable = (MonitorRunnable)r;
		try {
			if (monitorRunnable instanceof MonitorWorker) {
				monitorRunnable.getSubmittedMonitor().setRunningStatus(MonitorRunningStatus.NOT_RUNNING);
				MonitorAPI.updateRunningStatus(new SystemSession(), monitorRunnable.getSubmittedMonitor());
			}
			
			activeWorkers.remove(monitorRunnable.getUniqueId());
		}
		catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Returns the live synchronized map; changes made through it affect the pool's tracking.
	 */
	public Map<Long, MonitorRunnable> getActiveWorkers() {
		return activeWorkers;
	}

	public void addMonitorToQueue(MonitorRunnable monitorRunnable) {
		queuedWorkers.put(monitorRunnable.getUniqueId(), monitorRunnable);
	}

	public Map<Long, MonitorRunnable> getQueuedWorkers() {
		return queuedWorkers;
	}
}

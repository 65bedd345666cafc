/*
 * Process-wide entry point that turns monitor definitions into worker runs on the shared monitor
 * executor. start() must come before any submission, because the executor is fetched only there.
 * After startShutdown() every submission returns false, and shutdown() calls the executor's
 * shutdownNow(). Each accepted run gets the next value of one shared counter and its queue time,
 * is recorded in the executor's queue, and is then handed to the executor to run.
 */
package com.evtenia.ga.core.monitors.runtime;

import com.evtenia.ga.core.monitors.MonitorType;
import com.evtenia.ga.core.sla.ServiceLevelAgreementCategory;
import com.evtenia.ga.core.sla.runtime.ServiceLevelAgreementEngine;
import com.evtenia.ga.data.db.monitors.MonitorVO;

import java.util.concurrent.atomic.AtomicLong;

public class MonitorRuntime {

	private static MonitorRuntime instance = null;
	
	private MonitorExecutorService monitorThreadPoolExecutor = null;
	
	private boolean started = false;
	
	public static AtomicLong uniqueId = new AtomicLong();
	
	private boolean shuttingDown = false;
	
	private MonitorRuntime() {
		super();
	}
	
	/**
	 * Repeat calls return early, so the executor is fetched once per start; after shutdown() a new
	 * start() fetches it again.
	 */
	public synchronized void start() {
		if (started) {
			return;
		}
		initializeExecutorService();
		started = true;
	}

    private synchronized void initializeExecutorService() {
        monitorThreadPoolExecutor = MonitorExecutorService.getInstance();
    }	
	
	public static synchronized MonitorRuntime getInstance() {
		if (MonitorRuntime.instance == null) {
			if (MonitorRuntime.instance == null) {
				MonitorRuntime.instance = new MonitorRuntime();
			}
		}
		
		return MonitorRuntime.instance;	
	}
	
	public synchronized void startShutdown() {
		shuttingDown = true;
	}
	
	public synchronized void shutdown() {
		if (!started) {
			return;
		}
		
		started = false;
		this.monitorThreadPoolExecutor.shutdownNow();
	}
	
	/**
	 * Picks a worker by monitor type; any type other than FILE, FTP, FTPS or SFTP is refused with
	 * false before any service level agreement events are added.
	 */
	public boolean submitMonitor(MonitorVO monitorToProcess) {		
		if (shuttingDown) {
			return false;
		}
		
		MonitorWorker worker = null;
		if (MonitorType.FILE.equals(monitorToProcess.getMonitorType())) {
			worker = new FileMonitorWorker(monitorToProcess);
		} else if (MonitorType.FTP.equals(monitorToProcess.getMonitorType())) {
			worker = new FTPMonitorWorker(monitorToProcess);
		} else if (MonitorType.FTPS.equals(monitorToProcess.getMonitorType())) {
			worker = new FTPSMonitorWorker(monitorToProcess);
		} else if (MonitorType.SFTP.equals(monitorToProcess.getMonitorType())) {
			worker = new SFTPMonitorWorker(monitorToProcess);
		}	
		
		if (worker == null) {
			return false;
		}
		
        ServiceLevelAgreementEngine.getInstance().addServiceLevelAgreementEvents(
        	monitorToProcess.getId(),
            monitorToProcess.getDomainId(),
            ServiceLevelAgreementCategory.MONITOR
        );			
		
		// Id and queue time are set before queueing, since runs order by the id and report the
		// queue time.
		worker.setUniqueId(MonitorRuntime.uniqueId.incrementAndGet());
		worker.setQueueStartTime(System.currentTimeMillis());
		monitorThreadPoolExecutor.addMonitorToQueue(worker);
		monitorThreadPoolExecutor.execute(worker);
		
		return true;
	}

	public boolean submitAgentMonitor(MonitorRunnable worker) {		
		if (shuttingDown) {
			return false;
		}
		
		worker.setUniqueId(MonitorRuntime.uniqueId.incrementAndGet());
		worker.setQueueStartTime(System.currentTimeMillis());
		monitorThreadPoolExecutor.addMonitorToQueue(worker);
		monitorThreadPoolExecutor.execute(worker);
		
		return true;
	}

	public boolean isShuttingDown() {
		return shuttingDown;
	}
	
}

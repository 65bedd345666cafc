/*
 * Base for system workers: stores the name getWorkerName returns and a per-instance lock object
 * that subclasses can synchronize on.
 */
package com.evtenia.dpa.system.workers;

public abstract class AbstractSystemWorker implements SystemWorkerInterface {

	protected Object lock = null;
	protected String workerName = null;
	
	public AbstractSystemWorker(String workerName) {
		this.workerName = workerName;
		this.lock = new Object();
	}

	@Override
	public String getWorkerName() {
		return workerName;
	}
}

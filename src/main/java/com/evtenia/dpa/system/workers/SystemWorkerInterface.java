/*
 * Contract for a named cluster task: execute does the work locally, and processResponse folds the
 * cluster replies into one result.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.system.messages.SystemMessage;

import org.jgroups.util.RspList;

public interface SystemWorkerInterface {
	
	public String getWorkerName();
	
	public WorkerResponse execute(SystemMessage message);
	
	public WorkerResponse processResponse(RspList<Object> responses);


}

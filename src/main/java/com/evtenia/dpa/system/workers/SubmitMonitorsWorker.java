/*
 * Hands a batch of monitors from a SubmitMonitorsMessage to the MonitorRuntime singleton one at a
 * time, unless the runtime reports it is shutting down. The returned WorkerResponse is empty on
 * success, and processResponse reduces the cluster replies to one response.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.system.messages.SubmitMonitorsMessage;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.ga.core.monitors.runtime.MonitorRuntime;
import com.evtenia.ga.data.db.monitors.MonitorVO;

import org.jgroups.util.RspList;

public class SubmitMonitorsWorker extends AbstractSystemWorker {
    private SubmitMonitorsWorker() {
        super("Submit Monitors");
    }

    private static class SubmitMonitorsWorkerHolder {
        public static final SubmitMonitorsWorker INSTANCE = new SubmitMonitorsWorker();
    }

    public static final SubmitMonitorsWorker getInstance() {
        return SubmitMonitorsWorkerHolder.INSTANCE;
    }

	@Override
	public WorkerResponse execute(SystemMessage message) {
		SubmitMonitorsMessage monitorsMessage = (SubmitMonitorsMessage)message;
		WorkerResponse response = new WorkerResponse();
		// During shutdown the whole batch is refused with a fixed, unlocalized error message, and
		// no monitor is submitted.
		if(MonitorRuntime.getInstance().isShuttingDown()) {
            response.setMessage(new Message(Message.Severity.ERROR, "Monitor Service is shutting down"));
            return response;
        }

		// Monitors are submitted in list order. An exception from submitMonitor escapes execute
		// and skips the rest of the batch.
		for(MonitorVO monitor : monitorsMessage.getMonitors())
        	MonitorRuntime.getInstance().submitMonitor(monitor);

		return response;
	}


    @Override
    public WorkerResponse processResponse(RspList<Object> responses) {
        return SystemWorkerUtilities.processSingleResponse(responses, getWorkerName());
    }

}

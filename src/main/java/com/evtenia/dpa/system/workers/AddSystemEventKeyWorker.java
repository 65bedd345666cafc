/*
 * Handles an add-system-event-key message by calling SystemAPI.addSystemEventKey for the message's
 * system name while holding the instance lock, and wraps its return value in a WorkerResponse.
 * processResponse reduces the cluster replies through SystemWorkerUtilities.processSingleResponse.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.system.messages.AddSystemEventKeyMessage;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.ga.core.system.SystemAPI;

import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddSystemEventKeyWorker extends AbstractSystemWorker {

	private static final Logger LOGGER = LoggerFactory.getLogger(AddSystemEventKeyWorker.class);
	
	private AddSystemEventKeyWorker() {
		super("Add System Event Key");
	}
	
	/**
	 * The holder class defers building the single instance until getInstance first touches it, and
	 * class initialization makes that lazy creation thread-safe.
	 */
	private static class AddSystemEventKeyWorkerHolder {
		public static final AddSystemEventKeyWorker INSTANCE = new AddSystemEventKeyWorker();
	}
	
	public static AddSystemEventKeyWorker getInstance() {
		return AddSystemEventKeyWorkerHolder.INSTANCE;
	}
	
	@Override
	public WorkerResponse execute(SystemMessage message) {
		AddSystemEventKeyMessage msg = (AddSystemEventKeyMessage)message;
		WorkerResponse response = new WorkerResponse();
		try {
			synchronized(lock) {
				response.setValue(SystemAPI.addSystemEventKey(msg.getSystemName()));
			}
		}
		catch(DAOException e) {
			// On a DAOException the error is logged and the response is returned with no value
			// set.
			LOGGER.error("Unable to add system event key for ''" + msg.getSystemName() + "'' : " + e.getMessage(), e);
		}
		
		return response;
	}

	@Override
	public WorkerResponse processResponse(RspList<Object> list) {
		return SystemWorkerUtilities.processSingleResponse(list, this.getWorkerName());
	}
}

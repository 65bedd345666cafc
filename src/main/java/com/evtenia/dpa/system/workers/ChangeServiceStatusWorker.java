/*
 * Carries out a start, stop or restart request for one service on the node that receives it, and
 * reports the outcome in a WorkerResponse. execute casts the message, looks the service up by its
 * code, then dispatches on the action type to one of three helpers. Each helper logs before and
 * after the call, sets an INFO display message on success, and attaches the exception on failure.
 * A single shared instance is created lazily through a nested holder class, and processResponse
 * reduces the cluster replies to one result.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Service;
import com.evtenia.dpa.services.ServiceMessages;
import com.evtenia.dpa.system.SystemUtilities;
import com.evtenia.dpa.system.messages.ChangeServiceStatusMessage;
import com.evtenia.dpa.system.messages.SystemMessage;

import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangeServiceStatusWorker extends AbstractSystemWorker {

	private static Logger LOGGER = LoggerFactory.getLogger(ChangeServiceStatusWorker.class);	

	/**
	 * Private, so instances come only from the holder below; the label is handed to the base
	 * class.
	 */
	private ChangeServiceStatusWorker() {
		super("Change Service Status");
	}
	
	/**
	 * The JVM initialises this nested class only on the first getInstance call, which gives lazy,
	 * thread-safe creation of the single instance without locking.
	 */
	private static class ChangeServiceStatusWorkerHolder {
		public static final ChangeServiceStatusWorker INSTANCE = new ChangeServiceStatusWorker();
	}

	public static final ChangeServiceStatusWorker getInstance() {
		return ChangeServiceStatusWorkerHolder.INSTANCE;
	}

	@Override
	public WorkerResponse execute(SystemMessage message) {
		// Only ChangeServiceStatusMessage may be routed here; any other SystemMessage subtype
		// throws ClassCastException.
		ChangeServiceStatusMessage serviceMessage = (ChangeServiceStatusMessage)message;
		WorkerResponse response = new WorkerResponse();
		
		//Get the service
		Service service = null;
		// A lookup failure is logged and returned at once with the exception set, so no action is
		// tried on a service that could not be found.
		try {
			service = SystemUtilities.getService(serviceMessage.getSystemService().getServiceCode());
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			response.setException(e);
			return response;
		}
			
		//Execute the specified action
		switch(serviceMessage.getActionType()) {
			case START:
				startService(response, serviceMessage, service);
				break;
			case STOP:
				stopService(response, serviceMessage, service);
				break;
			case RESTART:
				restartService(response, serviceMessage, service);
				break;
			// Any action other than the three above becomes an exception on the response instead
			// of being thrown.
			default:
				response.setException(new Exception("Unknown action type: " + serviceMessage.getActionType()));
		}
		
		return response;
	}
	
	/**
	 * The "starting" line is logged before service.start(), so the attempt shows in the log even
	 * if start throws. The success line and the display message are set only after start returns;
	 * on failure the response carries the exception and no message.
	 */
	private void startService(WorkerResponse response, ChangeServiceStatusMessage message, Service service) {
		try {
			LOGGER.info(ServiceMessages.getServiceStartingMessage(service.getLabel(), message.getUser()));
			service.start();
			LOGGER.info(ServiceMessages.getServiceStartedMessage(service.getLabel(), message.getUser()));
			response.setMessage(new Message(Message.Severity.INFO, ServiceMessages.getServiceStartedDisplayMessage(service.getLabel())));
		} catch (Exception e) {
			String errorMessage = ServiceMessages.getErrorStartingDisplayMessage(service.getLabel(), e.getMessage());
			LOGGER.error(errorMessage, e);
			response.setException(e);
		}
	}
	
	/**
	 * Same pattern as startService, wrapped around service.stop().
	 */
	private void stopService(WorkerResponse response, ChangeServiceStatusMessage message, Service service) {
		try {
			LOGGER.info(ServiceMessages.getServiceStoppingMessage(service.getLabel(), message.getUser()));
			service.stop();
			LOGGER.info(ServiceMessages.getServiceStoppedMessage(service.getLabel(), message.getUser()));
			response.setMessage(new Message(Message.Severity.INFO, ServiceMessages.getServiceStoppedDisplayMessage(service.getLabel())));
		} catch (Exception e) {
			String errorMessage = ServiceMessages.getErrorStoppingDisplayMessage(service.getLabel(), e.getMessage());
			LOGGER.error(errorMessage, e);
			response.setException(e);
		}
	}
	
	/**
	 * Same pattern as startService, wrapped around service.restart().
	 */
	private void restartService(WorkerResponse response, ChangeServiceStatusMessage message, Service service) {
		try {
			LOGGER.info(ServiceMessages.getServiceRestartingMessage(service.getLabel(), message.getUser()));
			service.restart();
			LOGGER.info(ServiceMessages.getServiceRestartedMessage(service.getLabel(), message.getUser()));
			response.setMessage(new Message(Message.Severity.INFO, ServiceMessages.getServiceRestartedDisplayMessage(service.getLabel())));
		} catch (Exception e) {
			String errorMessage = ServiceMessages.getErrorRestartingDisplayMessage(service.getLabel(), e.getMessage());
			LOGGER.error(errorMessage, e);
			response.setException(e);
		}
	}
	
	/**
	 * Delegates to SystemWorkerUtilities.processSingleResponse with this worker's name.
	 */
	@Override
	public WorkerResponse processResponse(RspList<Object> responseList) {
		return SystemWorkerUtilities.processSingleResponse(responseList, getWorkerName());
	}


}

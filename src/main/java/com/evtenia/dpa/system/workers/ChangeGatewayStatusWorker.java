/*
 * Starts or stops the gateway carried in the message through GatewayAPI while holding the instance
 * lock, so calls on this worker run one at a time. The outcome travels back in a WorkerResponse,
 * and processResponse reduces the cluster replies via SystemWorkerUtilities.processSingleResponse.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.system.messages.ChangeGatewayStatusMessage;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.ga.core.gateway.GatewayAPI;
import com.evtenia.ga.core.gateway.SystemGateway;

import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangeGatewayStatusWorker extends AbstractSystemWorker {

	private static Logger LOGGER = LoggerFactory.getLogger(ChangeGatewayStatusWorker.class);
	
	private ChangeGatewayStatusWorker() {
		super("Change Gateway Status");
	}
	
	private static class ChangeGatewayStatusWorkerHolder {
		public static final ChangeGatewayStatusWorker INSTANCE = new ChangeGatewayStatusWorker();
	}
	
	public static final ChangeGatewayStatusWorker getInstance() {
		return ChangeGatewayStatusWorkerHolder.INSTANCE;
	}
	
	@Override
	public WorkerResponse execute(SystemMessage message) {
		ChangeGatewayStatusMessage gatewaymessage = (ChangeGatewayStatusMessage)message;
		WorkerResponse response = new WorkerResponse();
		SystemGateway gateway = gatewaymessage.getSystemGateway();
		
		try {			
			// Holding the lock serializes the start and stop requests handled by this single
			// worker instance.
			synchronized(lock) {
				switch(gatewaymessage.getActionType()) {
				case START:
					GatewayAPI.startGateway(gatewaymessage.getUserSession(), gateway);
					break;
				case STOP:
					GatewayAPI.stopGateway(gateway);
					break;
				// RESTART performs no gateway action and returns only a WARN message.
				case RESTART:
					response.setMessage(new Message(Message.Severity.WARN, 
							"Unimplemented action type: " + gatewaymessage.getActionType()));
					break;
				// Any other action type comes back as an exception on the response and is not
				// thrown.
				default:
					response.setException(new Exception("Unknown action type: " + gatewaymessage.getActionType()));
				}
			}
		}
		catch(Exception e) {
			// Exceptions from GatewayAPI are logged and placed on the response, so execute returns
			// normally.
			LOGGER.error(e.getMessage(), e);
			response.setException(e);
		}
		
		return response;
	}
	
	private void restartService(WorkerResponse response, ChangeGatewayStatusMessage message, SystemGateway gateway) {
	}
	
	@Override
	public WorkerResponse processResponse(RspList<Object> list) {
		return SystemWorkerUtilities.processSingleResponse(list, this.getWorkerName());
	}
}

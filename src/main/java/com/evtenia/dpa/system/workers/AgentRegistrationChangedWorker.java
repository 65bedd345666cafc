/*
 * Pushes one agent's new registration status, taken from the message, into the
 * AgentConnectionManager singleton via updateAgentRegistrationStatus. execute and processResponse
 * both return null, since nothing is sent back.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.system.messages.AgentRegistrationChangedMessage;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.ga.agent.server.AgentConnectionManager;

import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentRegistrationChangedWorker extends AbstractSystemWorker {

	private static Logger LOGGER = LoggerFactory.getLogger(AgentRegistrationChangedWorker.class);
	
	private AgentRegistrationChangedWorker() {
		super("Agent Registration Changed");
	}
	
	private static class AgentRegistrationChangedWorkerHolder {
		public static final AgentRegistrationChangedWorker INSTANCE = new AgentRegistrationChangedWorker();
	}
	
	public static final AgentRegistrationChangedWorker getInstance() {
		return AgentRegistrationChangedWorkerHolder.INSTANCE;
	}
	
	@Override
	public WorkerResponse execute(SystemMessage message) {
		AgentRegistrationChangedMessage msg = (AgentRegistrationChangedMessage)message;
		// The agent ID and status are passed straight through without any checks here; the manager
		// decides how an unknown agent ID is handled.
		AgentConnectionManager.getInstance().updateAgentRegistrationStatus(msg.getAgentId(), msg.getRegistrationStatus());
		
		return null;
	}

	@Override
	public WorkerResponse processResponse(RspList<Object> list) {
		return null;
	}
}

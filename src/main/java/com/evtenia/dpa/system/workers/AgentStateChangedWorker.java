/*
 * Updates one agent's enabled flag in the AgentConnectionManager singleton from an
 * agent-state-changed message. There is no reply, so execute and processResponse both return null.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.system.messages.AgentStateChangedMessage;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.ga.agent.server.AgentConnectionManager;

import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentStateChangedWorker extends AbstractSystemWorker {

	private static Logger LOGGER = LoggerFactory.getLogger(AgentStateChangedWorker.class);
	
	private AgentStateChangedWorker() {
		super("Agent State Changed");
	}
	
	private static class AgentStateChangedWorkerHolder {
		public static final AgentStateChangedWorker INSTANCE = new AgentStateChangedWorker();
	}
	
	public static final AgentStateChangedWorker getInstance() {
		return AgentStateChangedWorkerHolder.INSTANCE;
	}
	
	@Override
	public WorkerResponse execute(SystemMessage message) {
		AgentStateChangedMessage msg = (AgentStateChangedMessage)message;
		// Only the enabled flag changes here; registration, upgrade and auto-resume state go
		// through their own workers and manager methods.
		AgentConnectionManager.getInstance().updateAgentEnabled(msg.getAgentId(), msg.isEnabled());
		
		return null;
	}

	@Override
	public WorkerResponse processResponse(RspList<Object> list) {
		return null;
	}
}

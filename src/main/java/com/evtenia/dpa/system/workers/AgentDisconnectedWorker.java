/*
 * Removes a single agent, identified by the message's agent ID, from the AgentConnectionManager
 * singleton. There is no reply, so execute and processResponse both return null.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.system.messages.AgentDisconnectedMessage;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.ga.agent.server.AgentConnectionManager;

import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentDisconnectedWorker extends AbstractSystemWorker {

	private static Logger LOGGER = LoggerFactory.getLogger(AgentDisconnectedWorker.class);
	
	private AgentDisconnectedWorker() {
		super("Agent Disconnected");
	}
	
	/**
	 * The lazy holder keeps one shared instance, created on the first getInstance call.
	 */
	private static class AgentDisconnectedWorkerHolder {
		public static final AgentDisconnectedWorker INSTANCE = new AgentDisconnectedWorker();
	}
	
	public static final AgentDisconnectedWorker getInstance() {
		return AgentDisconnectedWorkerHolder.INSTANCE;
	}
	
	@Override
	public WorkerResponse execute(SystemMessage message) {
		AgentDisconnectedMessage msg = (AgentDisconnectedMessage)message;
		// Only this one agent ID is passed; AgentsDisconnectedWorker instead passes a system to
		// removeConnectedAgents.
		AgentConnectionManager.getInstance().removeConnectedAgent(msg.getAgentId());
		
		return null;
	}

	@Override
	public WorkerResponse processResponse(RspList<Object> list) {
		return null;
	}
}

/*
 * Records an agent's new upgrade status by passing the message's agent ID and status to
 * AgentConnectionManager.updateAgentUpgradeStatus. No reply is produced, so execute and
 * processResponse both return null.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.system.messages.AgentUpgradeStatusChangedMessage;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.ga.agent.server.AgentConnectionManager;

import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentUpgradeStatusChangedWorker extends AbstractSystemWorker {

	private static Logger LOGGER = LoggerFactory.getLogger(AgentUpgradeStatusChangedWorker.class);
	
	private AgentUpgradeStatusChangedWorker() {
		super("Agent Upgrade Status Changed");
	}
	
	/**
	 * The nested holder gives lazy, thread-safe creation of the single instance.
	 */
	private static class AgentUpgradeStatusChangedWorkerHolder {
		public static final AgentUpgradeStatusChangedWorker INSTANCE = new AgentUpgradeStatusChangedWorker();
	}
	
	public static final AgentUpgradeStatusChangedWorker getInstance() {
		return AgentUpgradeStatusChangedWorkerHolder.INSTANCE;
	}
	
	@Override
	public WorkerResponse execute(SystemMessage message) {
		AgentUpgradeStatusChangedMessage msg = (AgentUpgradeStatusChangedMessage)message;
		// Unlike AddSystemEventKeyWorker, this worker takes no lock, so concurrent messages reach
		// the manager directly.
		AgentConnectionManager.getInstance().updateAgentUpgradeStatus(msg.getAgentId(), msg.getUpgradeStatus());
		
		return null;
	}

	@Override
	public WorkerResponse processResponse(RspList<Object> list) {
		return null;
	}
}

/*
 * Removes the connected agents of the system given in the message by calling
 * AgentConnectionManager.removeConnectedAgents. execute and processResponse both return null
 * because nothing is reported back.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.system.messages.AgentsDisconnectedMessage;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.ga.agent.server.AgentConnectionManager;

import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentsDisconnectedWorker extends AbstractSystemWorker {

	private static Logger LOGGER = LoggerFactory.getLogger(AgentsDisconnectedWorker.class);
	
	private AgentsDisconnectedWorker() {
		super("Agents Disconnected");
	}
	
	private static class AgentsDisconnectedWorkerHolder {
		public static final AgentsDisconnectedWorker INSTANCE = new AgentsDisconnectedWorker();
	}
	
	public static final AgentsDisconnectedWorker getInstance() {
		return AgentsDisconnectedWorkerHolder.INSTANCE;
	}
	
	@Override
	public WorkerResponse execute(SystemMessage message) {
		AgentsDisconnectedMessage msg = (AgentsDisconnectedMessage)message;
		// The key here is the system from the message, not an agent ID as in
		// AgentDisconnectedWorker.
		AgentConnectionManager.getInstance().removeConnectedAgents(msg.getSystem());
		
		return null;
	}

	@Override
	public WorkerResponse processResponse(RspList<Object> list) {
		return null;
	}
}

/*
 * Builds a ConnectedAgent from the fields of an agent-connected message and hands it to
 * AgentConnectionManager.addConnectedAgent. execute and processResponse both return null, so no
 * reply data is produced.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.system.messages.AgentConnectedMessage;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.ga.agent.server.AgentConnectionManager;
import com.evtenia.ga.agent.server.ConnectedAgent;

import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentConnectedWorker extends AbstractSystemWorker {

	private static Logger LOGGER = LoggerFactory.getLogger(AgentConnectedWorker.class);
	
	private AgentConnectedWorker() {
		super("Agent Connected");
	}
	
	private static class AgentConnectedWorkerHolder {
		public static final AgentConnectedWorker INSTANCE = new AgentConnectedWorker();
	}
	
	public static final AgentConnectedWorker getInstance() {
		return AgentConnectedWorkerHolder.INSTANCE;
	}
	
	@Override
	public WorkerResponse execute(SystemMessage message) {
		AgentConnectedMessage msg = (AgentConnectedMessage)message;
		// A fresh object is built for each message, so any field the message does not carry keeps
		// ConnectedAgent's default.
		ConnectedAgent agent = new ConnectedAgent();
		
		agent.setAgentId(msg.getAgentId());
		agent.setSystemName(msg.getSystem());
		agent.setIp(msg.getIp_address());
		agent.setPort(msg.getPort());
		agent.setEnabled(msg.isEnabled());
		agent.setRegistrationStatus(msg.getRegistrationStatus());
		agent.setProtocolVersion(msg.getProtocolVersion());
		
		// Auto-resume settings are copied too; AgentAutoResumeChangedWorker later updates these
		// same three fields.
		agent.setAutoResumeEnabled(msg.getAutoResumeEnabled());
		agent.setAutoResumeRetries(msg.getAutoResumeRetries());
		agent.setAutoResumeInterval(msg.getAutoResumeInterval());
		
		// Registration happens only after every field is set, so the manager never receives a
		// partly filled agent.
		AgentConnectionManager.getInstance().addConnectedAgent(agent);
		
		return null;
	}

	@Override
	public WorkerResponse processResponse(RspList<Object> list) {
		return null;
	}
}

/*
 * Applies an agent's auto-resume settings (enabled flag, retry count, interval) from the message
 * to the AgentConnectionManager singleton. No reply is produced, so execute and processResponse
 * both return null.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.system.messages.AgentAutoResumeChangedMessage;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.ga.agent.server.AgentConnectionManager;

import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentAutoResumeChangedWorker extends AbstractSystemWorker {

	private static Logger LOGGER = LoggerFactory.getLogger(AgentAutoResumeChangedWorker.class);

	private AgentAutoResumeChangedWorker() {
		super("Agent Auto Resume Changed");
	}

	private static class AgentAutoResumeChangedWorkerHolder {
		public static final AgentAutoResumeChangedWorker INSTANCE = new AgentAutoResumeChangedWorker();
	}

	public static final AgentAutoResumeChangedWorker getInstance() {
		return AgentAutoResumeChangedWorkerHolder.INSTANCE;
	}

	@Override
	public WorkerResponse execute(SystemMessage message) {
		// The cast throws ClassCastException if a different message type is routed here.
		AgentAutoResumeChangedMessage msg = (AgentAutoResumeChangedMessage)message;
		AgentConnectionManager.getInstance().updateAgentAutoResume(msg.getAgentId(), msg.getAutoResumeEnabled(), 
				msg.getAutoResumeRetries(), msg.getAutoResumeInterval());
		
		// Nothing is returned to the sender, not even an empty WorkerResponse.
		return null;
	}

	@Override
	public WorkerResponse processResponse(RspList<Object> list) {
		return null;
	}
}

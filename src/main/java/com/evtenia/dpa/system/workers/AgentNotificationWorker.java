/*
 * Reacts to an agent-notification message by calling
 * AgentNotificationRuntime.addWorkerToCheckQueue. The message's contents are never read, so the
 * message acts only as a trigger.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.ga.agent.notification.AgentNotificationRuntime;

import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentNotificationWorker extends AbstractSystemWorker {

	private static Logger LOGGER = LoggerFactory.getLogger(AgentNotificationWorker.class);
	
	private AgentNotificationWorker() {
		super("Agent Notification");
	}
	
	private static class AgentNotificationWorkerHolder {
		public static final AgentNotificationWorker INSTANCE = new AgentNotificationWorker();
	}
	
	public static final AgentNotificationWorker getInstance() {
		return AgentNotificationWorkerHolder.INSTANCE;
	}
	
	@Override
	public WorkerResponse execute(SystemMessage message) {
		// No cast to a specific message type is made, so any SystemMessage routed here triggers
		// the same call.
		AgentNotificationRuntime.getInstance().addWorkerToCheckQueue();
		
		return null;
	}

	@Override
	public WorkerResponse processResponse(RspList<Object> list) {
		return null;
	}
}

/*
 * Runs when an agent's channel goes inactive and reports that agent's disconnect, first to the
 * system worker dispatcher and then to the disconnect event service.
 */
package com.evtenia.ga.agent.worker.control;

import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.ga.agent.worker.AbstractServerRequestWorker;
import com.evtenia.ga.service.shared.pool.agent.AgentDisconnectEventService;

import io.netty.channel.Channel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChannelInactiveWorker extends AbstractServerRequestWorker {

	private final static Logger LOGGER = LoggerFactory.getLogger(ChannelInactiveWorker.class);
	
	public ChannelInactiveWorker(Channel requestChannel) {
		super(requestChannel);
	}

	@Override
	public void run() {
		try  {
			// A channel with no agent session has no agent id to report, so nothing happens. If
			// the dispatcher call throws, the event service is not notified and the error is only
			// logged.
			if  (this.agentSession != null)  {
				SystemWorkerDispatcher.agentDisconnected(this.agentSession.getAgentId());
				AgentDisconnectEventService.getInstance().agentDisconnected(this.agentSession.getAgentId());
			}
		} catch (Exception e) {
			LOGGER.error("Error during ChannelInactiveWorker", e);
		}
	}
}

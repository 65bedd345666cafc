/*
 * Handles an upgrader-ready report from an agent. It looks the agent up by fingerprint and has
 * AgentConnectionManager tell that agent to perform the upgrade.
 */
package com.evtenia.ga.agent.worker.upgrade;

import com.evtenia.agent.common.messages.PerformUpgradeRequest;
import com.evtenia.agent.common.messages.UpgraderReadyRequest;
import com.evtenia.ga.agent.server.AgentConnectionManager;
import com.evtenia.ga.agent.worker.AbstractServerRequestWorker;
import com.evtenia.ga.data.agent.AgentVO;

import io.netty.channel.Channel;

public class UpgraderReadyRequestWorkerV1 extends AbstractServerRequestWorker {

	private UpgraderReadyRequest request=null;
	
	public UpgraderReadyRequestWorkerV1(Channel channel, UpgraderReadyRequest request) {
		
		super(channel);
		this.request=request;
	}

	@Override
	public void run() {

		try {
			
			AgentVO agent=getAgentByFingerprint();
			
			// A new, empty PerformUpgradeRequest is built here and addressed by agent id rather
			// than by this channel. Errors are only logged, with no reply.
			PerformUpgradeRequest request=new PerformUpgradeRequest();
			
			AgentConnectionManager.getInstance().sendRequest(request, agent.getId(), true);
			
		}catch(Exception e) {
			
			LOGGER.error("Error processing upgrader ready request",e);
		}
	}
}

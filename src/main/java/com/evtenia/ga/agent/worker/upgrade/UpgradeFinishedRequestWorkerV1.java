/*
 * Records the final upgrade outcome an agent reports. It looks the agent up by the connection's
 * fingerprint and stores the status through AgentAPI. No reply is sent, and failures are only
 * logged.
 */
package com.evtenia.ga.agent.worker.upgrade;

import com.evtenia.agent.common.messages.UpgradeFinishedRequest;
import com.evtenia.ga.agent.worker.AbstractServerRequestWorker;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.data.agent.AgentUpgradeStatus;
import com.evtenia.ga.data.agent.AgentVO;

import io.netty.channel.Channel;

public class UpgradeFinishedRequestWorkerV1 extends AbstractServerRequestWorker {

	private UpgradeFinishedRequest request=null;
	
	public UpgradeFinishedRequestWorkerV1(Channel channel, UpgradeFinishedRequest request) {
		
		super(channel);
		this.request=request;
	}

	@Override
	public void run() {

		try {
			
			AgentVO agent=getAgentByFingerprint();
			// A successful upgrade is stored as NOT_APPLICABLE, and an unsuccessful one is stored
			// as FAILED.
			AgentUpgradeStatus status=AgentUpgradeStatus.NOT_APPLICABLE;
			
			if(!request.isUpgradeSuccessful()) {
				
				status=AgentUpgradeStatus.FAILED;
			}
			
			AgentAPI.updateAgentUpgradeStatus(agent.getId(), status);
			
		}catch(Exception e) {
			
			LOGGER.error("Error logging upgrade final status",e);
		}
	}
}

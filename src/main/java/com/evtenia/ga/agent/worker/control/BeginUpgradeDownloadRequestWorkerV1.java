/*
 * Handles an agent's request to start an upgrade download. run first looks up the calling agent
 * and the latest upgrader package for the agent product, and replies at once. Only when both
 * lookups and that reply succeed does it queue the package with the transfer manager. Otherwise it
 * records the agent's upgrade status as failed.
 */
package com.evtenia.ga.agent.worker.control;

import com.evtenia.agent.common.messages.BasicReply;
import com.evtenia.agent.common.messages.BeginUpgradeDownloadRequest;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.ga.agent.transfer.AgentTransferManager;
import com.evtenia.ga.agent.worker.AbstractServerRequestWorker;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.core.software.PackageType;
import com.evtenia.ga.core.software.ProductType;
import com.evtenia.ga.core.software.SoftwareAPI;
import com.evtenia.ga.data.agent.AgentUpgradeStatus;
import com.evtenia.ga.data.agent.AgentVO;

import io.netty.channel.Channel;

public class BeginUpgradeDownloadRequestWorkerV1 extends AbstractServerRequestWorker {

	private BeginUpgradeDownloadRequest request = null;
	
	public BeginUpgradeDownloadRequestWorkerV1(Channel requestChannel, BeginUpgradeDownloadRequest request) {
		super(requestChannel);
		this.request = request;
	}

	@Override
	public void run() {
		AgentVO agent = null;
		BaseFile file = null;
		// Set only after the agent, the file and the acknowledgement have all succeeded. It
		// decides between queuing the download and marking the upgrade failed.
		boolean success = false;
		try {
			agent = AgentAPI.getAgent(getSession().getAgentId(), false);
			file = SoftwareAPI.getLatestSoftwareFile(ProductType.AGENT, PackageType.UPGRADER);
			BasicReply reply = new BasicReply(this.request, (byte) 0, "Initiating download");
			this.sendMessage(reply);
			success = true;
		} catch (Exception e) {
			LOGGER.error("Error retrieving software file for upgrading an agent", e);			
			// Any failure in the block above is reported with this negative status and a fixed
			// message, whether or not an upgrader package exists.
			BasicReply reply = new BasicReply(this.request, (byte) -41, "No upgrade found");
			this.sendMessage(reply);
		}
		if  (success)  {
			try {
				// The package is queued under the "bundles" target with the file's own name and
				// stream. A failure here is only logged, after the agent has already been told the
				// download is starting.
				AgentTransferManager.getInstance().addDownloadUpgradeToAgentRequest(agent.getId(), 
						"bundles", file.getName(), file.getInputStream());
			} catch (Exception e) {
				LOGGER.error("Error beginning download of an upgrade file for agent", e);
			}
		} else {
			try {
				AgentAPI.updateAgentUpgradeStatus(agent.getId(), AgentUpgradeStatus.FAILED);
			}  catch (Exception e) {
				LOGGER.error("Error changing agent status to failed", e);
			}
		}
	}
}

/*
 * Carries the plain InputStream whose bytes are sent to the agent, next to the request id,
 * channel, agent id, path and filename passed to AbstractTransferRequest.
 */
package com.evtenia.ga.agent.transfer;

import io.netty.channel.Channel;

import java.io.InputStream;

public class DownloadUpgradeRequest extends AbstractTransferRequest {

    // Non-final fields
	private InputStream inputStream = null;
	
    public DownloadUpgradeRequest(int transferRequestId,  Channel agentChannel, int agentId, InputStream inputStream, String path, String filename)
    {
        super(transferRequestId, agentChannel, agentId, path, filename);
        this.inputStream = inputStream;
    }

    public InputStream getInputStream()
    {
    	return inputStream;
    }

}

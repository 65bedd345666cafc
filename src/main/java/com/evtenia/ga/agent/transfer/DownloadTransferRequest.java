/*
 * Binds a download's request id and agent channel to its DownloadTransferManager, copying the
 * agent id, path and filename from the manager so that both describe the same file. When an
 * AgentOutputStream is given, its synchronizer is kept and the stream is tagged with this request
 * id. The input stream is read through the manager on each call.
 */
package com.evtenia.ga.agent.transfer;

import com.evtenia.commons.Synchronizer;
import com.evtenia.ga.core.filesystem.AgentChannelInputStream;
import com.evtenia.ga.core.filesystem.AgentOutputStream;

import io.netty.channel.Channel;

import java.io.IOException;

public class DownloadTransferRequest extends AbstractTransferRequest {

    // Non-final fields
	private DownloadTransferManager downloadTransferManager = null;
	private Synchronizer synchronizer = null;
	
    public DownloadTransferRequest(int transferRequestId, Channel agentChannel, DownloadTransferManager downloadTransferManager, AgentOutputStream outputStream) throws IOException
    {
        super(transferRequestId, agentChannel, downloadTransferManager.getAgentId(), downloadTransferManager.getPath(), downloadTransferManager.getFilename());
        
        this.downloadTransferManager = downloadTransferManager;
        
        /**
         * The output stream may be null.
         */
        if (outputStream != null)
        {
	        // Stays null when no output stream is passed, so getSynchronizer() then returns null.
	        this.synchronizer = outputStream.getSynchronizer();
	        outputStream.setTransferRequestId(transferRequestId);
        }
    }

    public DownloadTransferManager getDownloadTransferManager()
    {
    	return downloadTransferManager;
    }
    
    public AgentChannelInputStream getInputStream()
    {
    	return downloadTransferManager.getInputStream();
    }

    public Synchronizer getSynchronizer()
    {
    	return synchronizer;
    }
}

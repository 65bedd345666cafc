/*
 * Binds an upload's request id and agent channel to its UploadTransferManager. The agent id, path
 * and filename are copied from the manager at construction, while the output stream and file size
 * are read from it on each call.
 */
package com.evtenia.ga.agent.transfer;

import com.evtenia.ga.core.filesystem.AgentChannelOutputStream;

import io.netty.channel.Channel;

import java.io.IOException;

public class UploadTransferRequest extends AbstractTransferRequest {

    // Non-final fields
	private UploadTransferManager uploadTransferManager = null;
	
    public UploadTransferRequest(int transferRequestId, Channel agentChannel, UploadTransferManager uploadTransferManager)  throws IOException
    {
        super(transferRequestId, agentChannel, uploadTransferManager.getAgentId(), uploadTransferManager.getPath(), uploadTransferManager.getFilename());
        this.uploadTransferManager = uploadTransferManager;
    }

    public AgentChannelOutputStream getOutputStream()
    {
    	return uploadTransferManager.getOutputStream();
    }

    /**
     * The manager's long remote file size is autoboxed into a Long.
     */
    public Long getFileSize()
    {
    	return uploadTransferManager.getRemoteFileSize();
    }

    public UploadTransferManager getUploadTransferManager()
    {
    	return uploadTransferManager;
    }
}

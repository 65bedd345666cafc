/*
 * Describes a proxied download. Besides the common request fields, it holds the socket address
 * given at construction, the id of the download request it relates to, and a data channel that is
 * set later.
 */
package com.evtenia.ga.agent.transfer;

import io.netty.channel.Channel;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

public class ProxyDownloadTransferRequest extends AbstractTransferRequest {

    // Non-final fields
	private Channel dataChannel = null;
	private SocketAddress socketAddress = null;
    private int originalDownloadRequestId = 0;
	
    public ProxyDownloadTransferRequest(int transferRequestId, Channel agentChannel, int agentId, String path, String filename, InetSocketAddress socketAddress, int originalDownloadRequestId)
    {
        super(transferRequestId, agentChannel, agentId, path, filename);
        this.socketAddress = socketAddress;
        this.originalDownloadRequestId = originalDownloadRequestId;
    }

    public Channel getDataChannel()
    {
    	return dataChannel;
    }

    /**
     * Until this is called, getDataChannel() returns null.
     */
    public void setDataChannel(Channel dataChannel)
    {
    	this.dataChannel = dataChannel;
    }

    public SocketAddress getSocketAddress()
    {
    	return socketAddress;
    }
    
    public int getOriginalDownloadRequestId()
    {
    	return originalDownloadRequestId;
    }
}

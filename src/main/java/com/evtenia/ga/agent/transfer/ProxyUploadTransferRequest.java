/*
 * Describes a proxied upload, holding the proxy channel passed at construction and a data channel
 * that stays null until setDataChannel() is called.
 */
package com.evtenia.ga.agent.transfer;

import io.netty.channel.Channel;

public class ProxyUploadTransferRequest extends AbstractTransferRequest {

    // Non-final fields
	private Channel proxyChannel = null;
	private Channel dataChannel = null;
    
    public ProxyUploadTransferRequest(int transferRequestId, Channel agentChannel, int agentId, String path, String filename, Channel proxyChannel)
    {
        super(transferRequestId, agentChannel, agentId, path, filename);
        this.proxyChannel = proxyChannel;
    }

    public Channel getProxyChannel()
    {
    	return proxyChannel;
    }

    public Channel getDataChannel()
    {
    	return dataChannel;
    }
    
    public void setDataChannel(Channel dataChannel)
    {
    	this.dataChannel = dataChannel;
    }
}
